/*
 * Keeps the tornado analysis that TornadoAnalysisJob sets up but swaps in an observer whose go
 * skips the inherited go. Instead it attaches a TornadoOutput built from the analysis and its
 * basic user parameters, then calls done.
 */
package com.dradalia.treeagepro.report.job;

import com.dradalia.treeagepro.analysis.reports.sensitivity.tornado.TornadoOutput;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityObserver;
import com.dradalia.treeagepro.analysis.sensitivity.internal.TornadoBasicUserParams;
import com.dradalia.treeagepro.analysis.sensitivity.tornado.TornadoAnalysis;
import com.dradalia.treeagepro.report.AnalysisReportInput;

import java.util.Observer;

import org.eclipse.core.runtime.IProgressMonitor;

public class TornadoMicrosimulationAnalysisJob extends TornadoAnalysisJob {

	public TornadoMicrosimulationAnalysisJob(AnalysisReportInput inputContext) {

		super(inputContext, "Tornado Microsimulation Analysis Job");
	}
	@Override
	protected SensitivityObserver createSensitivityObserver( SensitivityAnalysis sensitivity ) {
		return new SensitivityObserver(sensitivity) {
			@Override
			public void go(IProgressMonitor monitor, Observer monitorObserver) {
				// Both casts assume the analysis came from TornadoAnalysisJob.createAnalysis; any
				// other type throws ClassCastException. The monitor arguments are not used.
				TornadoBasicUserParams userParams = (TornadoBasicUserParams)sensitivity.getUserParams().getBasic();
				TornadoOutput out = new TornadoOutput((TornadoAnalysis)sensitivity, null,  userParams);
				sensitivity.setSensitivityOutput(out);
				done();
			}
		};

	}

}
