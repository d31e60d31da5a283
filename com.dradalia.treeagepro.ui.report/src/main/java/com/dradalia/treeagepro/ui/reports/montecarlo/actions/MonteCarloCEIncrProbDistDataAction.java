/*
 * Data action for the incremental cost-effectiveness probability distribution report, registered
 * under the report name montecarlo-probdist. When getWTP is true, getDialog opens a net-benefit
 * parameters dialog whose getReportParameters rewrites the stored _tableName to match the chosen
 * willingness-to-pay; when it is false, no dialog is built. setParameters merges the held
 * designParams into the input's design parameters. transformReportData then builds a
 * MonteCarloProbDistChart from those parameters and computes its statistics.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.actions;

import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.costeffect.MonteCEParametersData;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.report.dialogs.montecarlo.MonteCarloNetBenefitParametersDialog;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloParametersDialog;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloProbDistChart;

import java.util.Map;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class MonteCarloCEIncrProbDistDataAction extends MonteCarloDataAction
{

    public MonteCarloCEIncrProbDistDataAction(
            MonteCarloCEReportActionInfo actionInfo,
            final Map<String, Object> designParams, IWorkbenchPage newPage,
        IReportContextEditorInput<AnalysisParams> newInput, String newName, boolean newGetWTP)
    {
        super(null, designParams, newName, "montecarlo-probdist", newPage, newInput);
        getWTP = newGetWTP;
        // The caller's map is kept so that getDialog's edits and setParameters work on the same
        // entries.
        this.designParams=designParams;
        data = actionInfo.getMonteCEParametersData();
    }

    @Override
    protected MonteCarloParametersDialog getDialog()
    {
        // The suggested bar count is put into the map on every call, before getRegraphParams
        // receives it.
        this.designParams.put("_suggestedBars", 10);
        MonteCarloProbDistAction.getRegraphParams(this.designParams);
        MonteCarloParametersDialog dialog = null;
        if (getWTP)
        {
            dialog = new MonteCarloNetBenefitParametersDialog(PlatformUI
                .getWorkbench().getActiveWorkbenchWindow().getShell(),
                data, false)
            {
                @Override
                public ReportParameters getReportParameters()
                {
                    ReportParameters params = super.getReportParameters();
                    Map<String, Object> design = params
                        .getReportDesignParameters();
                    Double val = (Double) design
                        .get("willingnessToPay");
                    // The action's designParams must already hold _tableName, because the replace
                    // calls below need a non-null string.
                    String tableName = (String) MonteCarloCEIncrProbDistDataAction.this.designParams
                        .get("_tableName");
                    // Example: a willingnessToPay of 50000.0 turns NMB0_0 into NMB50000.0, and the
                    // next line makes it NMB50000_0; every dot in the name is replaced, not only
                    // the one from val.
                    tableName = tableName.replace("NMB0_0", "NMB" + val);
                    tableName = tableName.replace(".", "_");
                    MonteCarloCEIncrProbDistDataAction.this.designParams
                        .put("_tableName", tableName);
                    return params;
                }
            };
        }
        return dialog;
    }

    @Override
    protected boolean transformReportData() throws Exception
    {
        // The chart reads the input's design parameters, which are where setParameters merges
        // designParams.
        MonteCarloProbDistChart mcpdc = new MonteCarloProbDistChart(this, input.getReportParameters().getReportDesignParameters());
        mcpdc.calcProbDistStats(null);
        return true;
    }

    final private boolean                  getWTP;
    private final MonteCEParametersData   data;
    private final Map<String, Object> designParams;



    @Override
    protected boolean setParameters()
    {
        // Super runs first, so the action's designParams override any design parameter with the
        // same key.
        boolean ok = super.setParameters();
        ReportParameters params = input.getReportParameters();
        params.getReportDesignParameters()
            .putAll(designParams);
        System.out.println(input.getReportParameters());
        return ok;
    }

}
