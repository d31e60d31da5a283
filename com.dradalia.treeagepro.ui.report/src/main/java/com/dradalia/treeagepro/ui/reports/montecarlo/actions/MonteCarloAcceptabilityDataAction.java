/*
 * Configures a cost-effectiveness Monte Carlo data action that draws an acceptability chart. The
 * inherited data-transform step calls getChart, which builds the chart from the new and current
 * databases, the input's data-provider parameters and the shared parameter data. getDialog
 * supplies a parameters dialog in its willingness-to-pay range and iterations mode.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteAcceptabilityChart;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCostEffNMBChart;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloRichParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.HashMap;
import java.util.Optional;

import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloAcceptabilityDataAction extends MonteCarloCostEffDataAction{

    public MonteCarloAcceptabilityDataAction(MonteCEParametersData data, String text, String report, IWorkbenchPage page, IReportContextEditorInput<AnalysisParams> input) {
        // Provider parameters are null, and the design parameters begin as a fresh empty map, so
        // no map is shared with other actions.
        super(data, null, new HashMap<>(), text, report, page, input);
    }

    @Override
    protected MonteCostEffNMBChart getChart() {
        // Data-provider parameters come from the editor input's current report parameters, not
        // from the newly built ones.
        return new MonteAcceptabilityChart(getNewDB(), getCurrentDB(), input.getReportParameters().getDataProviderParameters(), data);
    }

    @Override
    protected ReportParametersDialog getDialog() {
        // The dialog is titled with the acceptability-curve message, and the empty Optional passes
        // no strategy list.
        return new MonteCarloRichParametersDialog(MonteCarloRichParametersDialog.WTP_RANGE_ITERATIONS, data, Optional.empty(), Messages.dlg_MonteCarloAcceptabilityCurveParametersDialog_MonteCarloCEAcceptabilityCurve);
    }
}
