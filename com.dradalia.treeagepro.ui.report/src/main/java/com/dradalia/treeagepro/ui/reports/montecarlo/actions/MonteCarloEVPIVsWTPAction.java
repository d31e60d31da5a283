/*
 * Opens the EVPI/EVPPI versus willingness-to-pay report. getDialog asks for a WTP range and
 * iterations, with no strategy list. getChart builds the chart from the new and current databases,
 * the report context's data-provider parameters and the cost-effectiveness data.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCostEffNMBChart;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteEVPIVsWTPChart;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloRichParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import java.util.HashMap;
import java.util.Optional;

import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloEVPIVsWTPAction extends MonteCarloCostEffDataAction {

	public MonteCarloEVPIVsWTPAction(MonteCEParametersData data, String menuText,
			String reportId, IWorkbenchPage workbenchPage, IReportContextEditorInput<AnalysisParams> editorInput) {
		// Starts from an empty parameter map.
		super(data, null, new HashMap<String, Object>(), menuText, reportId, workbenchPage, editorInput);
	}

	@Override
	protected MonteCostEffNMBChart getChart() {
		// Unlike the ICE action, the data-provider parameters come from the original context input
		// rather than from getNewParameters.
		return new MonteEVPIVsWTPChart( getNewDB(), getCurrentDB(), input.getReportParameters().getDataProviderParameters(), data);
	}

	@Override
	protected ReportParametersDialog getDialog() {
		return new MonteCarloRichParametersDialog(MonteCarloRichParametersDialog.WTP_RANGE_ITERATIONS, data, Optional.empty(), "EVPI/EVPPI vs. WTP Parameters");
	}


}
