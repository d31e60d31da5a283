/*
 * Configures a cost-effectiveness Monte Carlo data action that draws a net-benefit
 * strategy-selection chart, a nested variant of the acceptability chart. Unlike the other CE data
 * actions, it accepts caller-supplied provider and design parameter maps. Its chart reads
 * data-provider parameters from the newly built parameters, and getDialog asks for
 * acceptability-at-WTP parameters.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteAcceptabilityChart;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCostEffNMBChart;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloRichParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;

import java.util.Map;
import java.util.Optional;

import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloCEStrategySelectionDataAction extends MonteCarloCostEffDataAction{

    public MonteCarloCEStrategySelectionDataAction(MonteCEParametersData data, Map<String, Object> providerParam, Map<String, Object> designParam, String text, String report, IWorkbenchPage page, IReportContextEditorInput<AnalysisParams> input) {
        // Both maps are handed to the superclass as given, so the caller decides whether they are
        // shared.
        super(data, providerParam, designParam, text, report, page, input);
    }

    @Override
    protected MonteCostEffNMBChart getChart() {
        // getNewParameters is used instead of the input's parameters, so the chart sees the
        // parameters this run is building rather than those already on the input.
        return new MonteAcceptabilityChart.MonteNMBStrategySelectionChart(getNewDB(), getCurrentDB(), getNewParameters().getDataProviderParameters(), data);
    }

    @Override
    protected ReportParametersDialog getDialog() {
        // The empty Optional passes no strategy list to the dialog.
        return new MonteCarloRichParametersDialog(MonteCarloRichParametersDialog.ACCEPT_AT_WTP_PARAMS, data, Optional.empty());
    }
}
