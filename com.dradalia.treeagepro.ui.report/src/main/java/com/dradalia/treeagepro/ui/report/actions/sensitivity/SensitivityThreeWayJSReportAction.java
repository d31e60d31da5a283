/*
 * A three-way sensitivity action that keeps the three-variable requirement and setup dialog of
 * SensitivityThreeWayReportAction and only supplies its own report ids.
 */
package com.dradalia.treeagepro.ui.report.actions.sensitivity;

import com.dradalia.model.tree.TreeNode;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class SensitivityThreeWayJSReportAction extends SensitivityThreeWayReportAction
{
    /**
     * Used for non-CE trees; the CE id below is used when the cost-effectiveness method is active.
     */
    private static final String THREE_WAY_JS_REPORT_NAME = "sens3wayXYisoChart";
    private static final String THREE_WAY_JS_REPORT_NAME_CE = "sens3wayNMBXYisoChart";


    public SensitivityThreeWayJSReportAction(IWorkbenchPage workbenchPage)
    {
        super(workbenchPage);
    }

    public SensitivityThreeWayJSReportAction(IWorkbenchPart workbenchPart)
    {
        super(workbenchPart);
    }

    @Override
    protected String getCeReport()
    {
        return THREE_WAY_JS_REPORT_NAME_CE;
    }

    @Override
    protected String getSimpleReport(TreeNode parent)
    {
        return THREE_WAY_JS_REPORT_NAME;
    }

}
