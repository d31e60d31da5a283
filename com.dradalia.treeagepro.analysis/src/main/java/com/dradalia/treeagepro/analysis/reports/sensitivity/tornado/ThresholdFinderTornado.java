/*
 * Computes, for a tornado report, the value range that each sensitivity dimension spans. The three
 * setOptimalRanges overloads each build a one-dimensional threshold finder configured by
 * willingness to pay, CE type or reference strategy, and delegate to it with or without
 * incremental ranges. setIncrementalRanges instead uses a nested finder that evaluates one
 * incremental measure between two options at every interval value of each range's main variable.
 * It writes the minimum and maximum, an optional threshold, a singularity flag and an expected
 * value back into each range.
 */
package com.dradalia.treeagepro.analysis.reports.sensitivity.tornado;

import com.google.common.primitives.Doubles;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOptimalRange;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.ThresholdFinder;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.ThresholdFinder1D;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensDimension;
import com.dradalia.treeagepro.analysis.sensitivity.internal.SensVar;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.util.math.DoublePoint;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.List;

public class ThresholdFinderTornado extends ThresholdFinder1D {

	public static void setOptimalRanges(List<SensitivityOptimalRange> optimalRanges, SensitivityOutput sensitivityOutput,
	                             int optionIndex, boolean doIncremental, double wtp) {
		ThresholdFinderTornado tf = new ThresholdFinderTornado(sensitivityOutput, wtp);
		tf.setOptimalRanges(optimalRanges, optionIndex, doIncremental);
	}

	public static void setOptimalRanges(List<SensitivityOptimalRange> optimalRanges, SensitivityOutput sensitivityOutput,
	                             int optionIndex, PrefConst.CEType ceType) {
		ThresholdFinderTornado tf = new ThresholdFinderTornado(sensitivityOutput, ceType);
		// The CE-type variant always asks for incremental ranges.
		tf.setOptimalRanges(optimalRanges, optionIndex, true);
	}

	public static void setOptimalRanges(List<SensitivityOptimalRange> optimalRanges, SensitivityOutput sensitivityOutput,
	                             int optionIndex, int refStrategy) {
		ThresholdFinderTornado tf = new ThresholdFinderTornado(sensitivityOutput, refStrategy);
		// The reference-strategy variant never asks for incremental ranges.
		tf.setOptimalRanges(optimalRanges, optionIndex, false);
	}

	public static void setIncrementalRanges(List<SensitivityOptimalRange> optimalRanges, SensitivityOutput sensitivityOutput,
	                                 PrefConst.Attributes ceAttr, int option, int otherOption,
	                                 Double ev, double wtp) {
		IncrementalRangeFinder tf = new IncrementalRangeFinder(sensitivityOutput, ceAttr, option, otherOption, ev, wtp);
		// The singularity check runs only for ICER, and in that case no threshold is searched.
		tf.setIncrementalRanges(optimalRanges, ceAttr == PrefConst.Attributes.ICE);
	}

	private ThresholdFinderTornado(SensitivityOutput sensitivityOutput, double wtp) {
		super(sensitivityOutput, wtp);
	}

	private ThresholdFinderTornado(SensitivityOutput sensitivityOutput, PrefConst.CEType ceType) {
		super(sensitivityOutput, ceType);
	}

	private ThresholdFinderTornado(SensitivityOutput sensitivityOutput, int refStrategy) {
		super(sensitivityOutput, refStrategy);
	}

	/**
	 * Evaluates one incremental measure of option1 against option2, chosen by ceAttribute in
	 * calcFnc; ev is an optional expected value copied into each range that has no singularity.
	 */
	private static class IncrementalRangeFinder extends ThresholdFinder {

		protected IncrementalRangeFinder(SensitivityOutput sensitivityOutput,
		                                 PrefConst.Attributes ceAttr,
		                                 int option, int otherOption,
		                                 Double ev, double wtp) {
			super(sensitivityOutput, wtp);
			this.ceAttribute = ceAttr;
			this.option1 = option;
			this.option2 = otherOption;
			this.ev = ev;
		}

		private void setIncrementalRanges(List<SensitivityOptimalRange> optimalRanges, boolean runSingularityCheck) {

			int varDim;
			boolean hasSing = false;
			double[] singArray;

			for (SensitivityOptimalRange range : optimalRanges) {
				SensDimension dim = range.getDim();

				SensVar mainSensVar = dim.getMainSensVar();
				// A range without a main variable is skipped and stays untouched.
				if (mainSensVar == null)
					continue;

				int intervals = dim.getIntervals();
				// The loop is inclusive at both ends, so 10 intervals give 11 points and 11 array
				// slots.
				singArray = runSingularityCheck ? new double[intervals + 1] : null;
				ArrayList<DoublePoint> incrPoints = new ArrayList<>(intervals + 1);

				for (int i = 0; i <= intervals; ++i) {
					varDim = mainSensVar.getDimensionIndex();
					// Keeps the effect difference at each point so that a zero or a sign change
					// can be spotted after the loop; ICER divides by this difference.
					if (runSingularityCheck)
						singArray[i] =
								eff(option1, varDim, i) - eff(option2, varDim, i);
					incrPoints.add(new DoublePoint(mainSensVar.getCurrIntervalValue(i), calcFnc(mainSensVar, i)));
				}

				double[] yVals = incrPoints.stream().mapToDouble(DoublePoint::y).toArray();
				// With the singularity check on, no threshold is searched and null is stored as
				// the threshold value.
				Double sensThresholdVarValue = runSingularityCheck ? null : MathUtils.findIncrThreshold(incrPoints);

				// Low and high are the minimum and maximum of the computed measure, not of the
				// variable; measures 4, -1, 2 give low -1 and high 2.
				range.setLowVal(Doubles.min(yVals));
				range.setHighVal(Doubles.max(yVals));

				// Non-extended low/high values for this dimension
				range.setNonExtendedLowVal(range.getLowVal());
				range.setNonExtendedHighVal(range.getHighVal());

				range.setThresholdVarValue(sensThresholdVarValue);

				if (runSingularityCheck) {
					// A singularity exists when some effect difference is exactly zero or the
					// differences change sign across the range, e.g. 0.3 at one end and -0.2 at
					// the other; such a range is flagged and skips the EV and endpoint values
					// below.
					hasSing =  Doubles.contains(singArray, 0.0) ||
									(Doubles.max(singArray) > 0 && Doubles.min(singArray) < 0);
					if (hasSing) {
						range.setHasSingularity(true);
						continue;
					}
				}

				if (ev != null) {
					range.setEV(ev);
					// ParamLow and ParamHigh take the measure at the first and last interval
					// values, which differ from the low and high values when the measure is not
					// monotonic.
					range.setParamLow(yVals[0]);
					range.setParamHigh(yVals[yVals.length-1]);
				}
			}
		}

		/**
		 * Returns option1 minus option2 at one interval index as incremental cost, incremental
		 * effect (negated when effect is inverted), ICER, incremental net benefit, or, for any
		 * other attribute, incremental expected value.
		 */
		protected double calcFnc(SensVar varInfo, int varValIdx) {
			int varIdx = varInfo.getDimensionIndex();
			double result;
			double diff;

			if (ceAttribute == PrefConst.Attributes.INCRCOST) {
				result = cost(option1, varIdx, varValIdx) - cost(option2, varIdx, varValIdx);

			} else if (ceAttribute == PrefConst.Attributes.INCREFF) {
				diff = eff(option1, varIdx, varValIdx) - eff(option2, varIdx, varValIdx);
				result = isInvertEff() ? -diff : diff;

			} else if (ceAttribute == PrefConst.Attributes.ICE) {
				double diffCost = cost(option1, varIdx, varValIdx) - cost(option2, varIdx, varValIdx);
				double diffEff =  eff(option1, varIdx, varValIdx) - eff(option2, varIdx, varValIdx);
				diff = isInvertEff() ? -diffEff : diffEff;
				// A cost difference of 500 over an effect difference of 0.25 gives 2000; an effect
				// difference very close to zero yields 0 instead of a division.
				result = MathUtils.veryClose(diff, 0) ? 0 : diffCost / diff;

			} else if (ceAttribute == PrefConst.Attributes.INMB) {
				result = MathUtils.netBenefit(cost(option1, varIdx, varValIdx), eff(option1, varIdx, varValIdx), moneyScale, wtp, invertEff) -
								MathUtils.netBenefit(cost(option2, varIdx, varValIdx), eff(option2, varIdx, varValIdx), moneyScale, wtp, invertEff);

			} else { // incremental expected value
				result = ev(option1, varIdx, varValIdx) - ev(option2, varIdx, varValIdx);
			}

			return result;
		}

		private final int option1;
		private final int option2;
		private final Double ev;
		private final PrefConst.Attributes ceAttribute;
	}

}
