/*
 * Runs a three-way sensitivity analysis through the one-way action's flow, overriding only its
 * hooks. It requires at least three tree variables, returns three-way report ids, and builds its
 * setup dialog for three variables.
 */
package com.dradalia.treeagepro.ui.report.actions.sensitivity;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.report.dialogs.SensitivityAnalysisCESetupDialog;
import com.dradalia.treeagepro.ui.report.dialogs.SensitivityAnalysisSetupDialog;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class SensitivityThreeWayReportAction extends SensitivityOneWayReportAction
{
    private static final String THREE_WAY_REPORT_NAME = "sens3wayXYisoChart";
    private static final String THREE_WAY_REPORT_NAME_CE = "sens3wayNMBXYisoChart";

    public SensitivityThreeWayReportAction(IWorkbenchPage workbenchPage)
    {
        super(workbenchPage);
    }

    public SensitivityThreeWayReportAction(IWorkbenchPart workbenchPart)
    {
        super(workbenchPart);
    }

    @Override
    protected int getVariablesNum()
    {
        // With three as the minimum, the action is disabled on trees with fewer variables, and a
        // live run on such a tree throws.
        return 3;
    }

    @Override
    protected String getCeReport()
    {
        return THREE_WAY_REPORT_NAME_CE;
    }

    @Override
    protected String getSimpleReport(TreeNode parent)
    {
        return THREE_WAY_REPORT_NAME;
    }

    @Override
    protected SensitivityAnalysisSetupDialog getDialog()
    {

        SensitivityAnalysisSetupDialog dialog;

        // The dialog type follows the tree's calculation method: the CE setup dialog for
        // cost-effectiveness trees, the plain setup dialog otherwise, both for three variables.
        boolean isCE = getTreePreferences(getTreeDocument()).isCostEffectivenessCalcMethod();

        if (isCE)
        {
            dialog = new SensitivityAnalysisCESetupDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 3);
        }
        else
        {
            dialog = new SensitivityAnalysisSetupDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 3);
        }
        dialog.setTitle(Messages.SensitivityThreeWayReportAction_threeWaySensitivityAnalysis);

        return dialog;
    }

}
