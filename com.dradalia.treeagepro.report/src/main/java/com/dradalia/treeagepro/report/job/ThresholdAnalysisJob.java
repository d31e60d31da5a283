/*
 * Runs a threshold analysis through the inherited sensitivity job flow. It changes only the
 * analysis object, a ThresholdAnalysis built from the data provider and the report parameters, and
 * the localized job and analysis names.
 */
package com.dradalia.treeagepro.report.job;

import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.ThresholdAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.l10n.Messages;

public class ThresholdAnalysisJob extends SensitivityAnalysisJob {


	public ThresholdAnalysisJob(AnalysisReportInput inputContext) {

		super(inputContext, Messages.dlg_ThresholdAnalysisJob_ThresholdAnalysisJob);
	}

	@Override
	protected SensitivityAnalysis createAnalysis(AnalysisNode dataProvider) {

		return new ThresholdAnalysis(dataProvider, getReportDataContext().getReportParameters());
	}

	@Override
	protected String getAnalysisName() {
		return Messages.dlg_ThresholdAnalysisJob_ThresholdAnalysis;
	}
}
