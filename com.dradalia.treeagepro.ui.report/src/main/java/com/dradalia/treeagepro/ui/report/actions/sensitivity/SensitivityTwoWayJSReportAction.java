/*
 * Runs a two-way sensitivity analysis through the one-way action's flow. It overrides the hooks to
 * require two tree variables, return two-way report ids and build a two-variable setup dialog.
 */
package com.dradalia.treeagepro.ui.report.actions.sensitivity;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.report.dialogs.SensitivityAnalysisCESetupDialog;
import com.dradalia.treeagepro.ui.report.dialogs.SensitivityAnalysisSetupDialog;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class SensitivityTwoWayJSReportAction extends SensitivityOneWayReportAction
{
    private static final String TWO_WAY_JS_REPORT_NAME = "sens2wayXYisoChart";
    private static final String TWO_WAY_JS_REPORT_NAME_CE = "sens2wayNMBXYisoChart";

    public SensitivityTwoWayJSReportAction(IWorkbenchPage workbenchPage)
    {
        super(workbenchPage);
    }

    public SensitivityTwoWayJSReportAction(IWorkbenchPart workbenchPart)
    {
        super(workbenchPart);
    }

    @Override
    protected int getVariablesNum()
    {
        // With two as the minimum, enablement needs at least two variables, and
        // getReportDataContext throws on a live run with fewer.
        return 2;
    }

    @Override
    protected String getCeReport()
    {
        return TWO_WAY_JS_REPORT_NAME_CE;
    }

    @Override
    protected String getSimpleReport(TreeNode parent)
    {
        return TWO_WAY_JS_REPORT_NAME;
    }

    @Override
    protected SensitivityAnalysisSetupDialog getDialog()
    {

        SensitivityAnalysisSetupDialog dialog;

        // The tree's cost-effectiveness method decides between the CE setup dialog and the plain
        // one; both are built for two variables.
        boolean isCE = getTreePreferences(getTreeDocument()).isCostEffectivenessCalcMethod();

        if (isCE)
        {
            dialog = new SensitivityAnalysisCESetupDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 2);
        }
        else
        {
            dialog = new SensitivityAnalysisSetupDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 2);
        }
        dialog.setTitle(Messages.SensitivityTwoWayReportAction_twoWaySensitivityAnalysis);

        return dialog;
    }

    /**
     * Replaces the one-way text. The disabled tooltip is inherited, so its no-variables message
     * stays the same.
     */
    @Override
    protected String getEnabledTooltip()
    {
        return "Two ways sensitivity analysis";
    }

}
