/*
 * Extends sensitivity output storage for tornado runs: after the base class records a result,
 * addInValues derives extra values into the same raw-data matrix, indexed
 * [measure][option][vd][vt][run]. CE runs store net benefit, or an ICER against option 0 for later
 * options; other incremental runs store option 0's EV minus this option's EV.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.tornado;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.sensitivity.internal.TornadoBasicUserParams;
import com.dradalia.treeagepro.analysis.sensitivity.tornado.TornadoAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.tornado.TornadoProcessor;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.util.math.MathUtils;

public final class TornadoOutput extends SensitivityOutput {

	public TornadoOutput(TornadoProcessor caller, TornadoBasicUserParams sensitivity) {
		super(caller, sensitivity);
	}

	public TornadoOutput(TornadoAnalysis tornadoAnalysis, AnalysisBase.CalcRequirements calcReqst, TornadoBasicUserParams sensitivity) {
		super(tornadoAnalysis, calcReqst, sensitivity);
	}

	@Override
	public void addInValues(int option, int curRun, int vt, int vd, EVStore scores) {
		super.addInValues(option, curRun, vt, vd, scores);

		double[][][][][] r = getRawDataMatrix_Values();
		if (isCE()) {
			double cost = r[costIndex][option][vd][vt][curRun];
			double eff = r[effIndex][option][vd][vt][curRun];
			if (isNetBenefit()) {
				double value = MathUtils.netBenefit(cost, eff, isMoneyScale(), getWillingnessToPay(), isInvertIncrEff());
				r[netBenIndex][option][vd][vt][curRun] = value;
			} else {
				// Option 0 is the comparator, so it never gets an incremental value of its own.
				if (isIncrementalCalc() && option > 0) {
					// ICER of this option against the first strategy
					double value = (r[costIndex][0][vd][vt][curRun] - cost) /
									(r[effIndex][0][vd][vt][curRun] - eff);
					if (isInvertIncrEff())
						value = -value;
					// Option 0 with cost 1000 and effect 2 against this option with cost 400 and
					// effect 1.5 gives 600 / 0.5 = 1200, negated when incremental effect is
					// inverted.
					r[icerIndex][option][vd][vt][curRun] = value;
				}
			}
		} else {
			if (isIncrementalCalc() && option > 0) {
				final double evOfOption = r[evIndex][option][vd][vt][curRun];
				final double evOfZeroStrategy = r[evIndex][0][vd][vt][curRun];
				// The difference is the zero strategy minus this option, so EVs of 10 and 7 give
				// 3.
				final double incrementalResult = evOfZeroStrategy - evOfOption;

				r[incrIndex][option][vd][vt][curRun] = incrementalResult;
			}
		}
	}
}
