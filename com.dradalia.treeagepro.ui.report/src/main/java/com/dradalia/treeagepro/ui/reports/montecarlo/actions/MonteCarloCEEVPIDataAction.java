/*
 * Configures a cost-effectiveness Monte Carlo data action whose chart is a net-benefits EVPI
 * chart. The inherited transform step calls getChart, which builds the chart from the new and
 * current databases, the input's data-provider parameters and the shared parameter data. getDialog
 * asks for willingness to pay and iterations.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCostEffNMBChart;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteNetBenefitsEVPIChart;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloRichParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.HashMap;
import java.util.Optional;

import org.eclipse.ui.IWorkbenchPage;

public class MonteCarloCEEVPIDataAction extends MonteCarloCostEffDataAction{

    public MonteCarloCEEVPIDataAction(MonteCEParametersData data, String report, IWorkbenchPage page, IReportContextEditorInput<AnalysisParams> input) {
        // The menu text is the EVPI summary label with an ellipsis appended, marking that a dialog
        // opens before the report runs.
        super(data, null, new HashMap<>(), Messages.cmd_MonteCarloCEReportActionInfo_EVPISummaryReport + "...", report, page, input);
    }

    @Override
    protected MonteCarloRichParametersDialog getDialog() {
        // This uses the dialog constructor without a title argument, unlike the acceptability
        // action.
        return new MonteCarloRichParametersDialog(MonteCarloRichParametersDialog.WTP_ITERATIONS, data, Optional.empty());
    }

    @Override
    protected MonteCostEffNMBChart getChart() {
        // Like the acceptability action, this reads data-provider parameters from the input's
        // current report parameters.
        return new MonteNetBenefitsEVPIChart(getNewDB(), getCurrentDB(), input.getReportParameters().getDataProviderParameters(), data);
    }
}
