/*
 * Data action for net monetary benefit probability distribution reports, built on
 * MonteCarloCostEffDataAction. getChart supplies a MonteCostEffNMBChart fed from the new and
 * current databases, the input's data provider parameters and the inherited data. getDialog always
 * returns a MonteCarloNetBenefitParametersDialog over the same data, on the active workbench
 * shell.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.report.montecarlo.ce.MonteCostEffNMBChart;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloNetBenefitParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloParametersDialog;

import java.util.Map;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class MonteCarloNetBenefitProbDistDataAction extends MonteCarloCostEffDataAction
{

    public MonteCarloNetBenefitProbDistDataAction(final Map<String, Object> dataProviderParams2,
            Map<String, Object> designParmas, String name, String reportToRegraph, IWorkbenchPage newPage, IReportContextEditorInput<AnalysisParams> newInput)
    {
        super(null, dataProviderParams2, designParmas, name, reportToRegraph, newPage, newInput);
    }
    
    @Override
    protected MonteCostEffNMBChart getChart()
    {
        // A new chart is created on each call from the databases and data provider parameters
        // current at that moment.
        return new MonteCostEffNMBChart(getNewDB(), getCurrentDB(),
                input.getReportParameters().getDataProviderParameters(),
                data);
    }
    
    @Override
    protected MonteCarloParametersDialog getDialog()
    {
        return new MonteCarloNetBenefitParametersDialog(PlatformUI
            .getWorkbench().getActiveWorkbenchWindow().getShell(),
            data, false);
    }

}
