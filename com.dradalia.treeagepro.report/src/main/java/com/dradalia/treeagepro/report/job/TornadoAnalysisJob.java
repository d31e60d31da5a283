/*
 * Runs a tornado analysis through the inherited sensitivity job flow by supplying a
 * TornadoAnalysis and a localized name.
 */
package com.dradalia.treeagepro.report.job;

import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.tornado.TornadoAnalysis;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.l10n.Messages;

/**
 * this is job class for running tornado analysis
 */
public class TornadoAnalysisJob extends SensitivityAnalysisJob {

	public TornadoAnalysisJob(AnalysisReportInput inputContext) {

		this(inputContext, Messages.cmd_TornadoAnalysisJob_TornadoAnalysisJob);

	}

	/**
	 * Lets subclasses pass their own job name while keeping this createAnalysis, as
	 * TornadoMicrosimulationAnalysisJob does.
	 */
	protected TornadoAnalysisJob(AnalysisReportInput inputContext, String name) {
		super(inputContext, name);
	}

	/**
	 * The TornadoAnalysis is given a Monte Carlo that the inherited createMonteCarlo builds from
	 * the same data provider.
	 */
	@Override
	protected SensitivityAnalysis createAnalysis(AnalysisNode dataProvider) {

		//create the tornado analysis.
		return new TornadoAnalysis(dataProvider, getReportDataContext().getReportParameters(), true, createMonteCarlo(dataProvider));
	}

	@Override
	protected String getAnalysisName() {
		return Messages.cmd_TornadoAnalysisJob_TornadoAnalisys;
	}

}
