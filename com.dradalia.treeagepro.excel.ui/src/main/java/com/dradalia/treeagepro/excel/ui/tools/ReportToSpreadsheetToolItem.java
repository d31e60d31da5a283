/*
 * Toolbar action that exports the report shown in a report viewer to a spreadsheet by scheduling a
 * ReportExcelJob. createToolItem stores the viewer's ReportHelper and wraps this action as a
 * contribution item, so it has to be called before run. The file format comes from preferences,
 * and the action is enabled only when the license owns the Excel module.
 */
package com.dradalia.treeagepro.excel.ui.tools;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.excel.ui.Activator;
import com.dradalia.treeagepro.excel.ui.l10n.Messages;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.IReportToolBarItemProvider;
import com.dradalia.treeagepro.ui.reports.viewers.IReportViewer;
import com.dradalia.treeagepro.util.ErrorHandler;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;

public class ReportToSpreadsheetToolItem extends Action implements IReportToolBarItemProvider {

    /**
     * Set by createToolItem; run hands it to the job, so it is null until then.
     */
    private ReportHelper reportHelper;

    @Override
    public String getText() {
        return Messages.EditInExcelToolItem_tooltip;
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
        return Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/etool16/to_excel.gif");
    }

    @Override
    public ImageDescriptor getDisabledImageDescriptor() {
        return Activator.imageDescriptorFromPlugin(Activator.PLUGIN_ID, "icons/dtool16/to_excel.gif");
    }

    @Override
    public void run() {
        // Failures while creating or scheduling the job are logged and passed to ErrorHandler.
        try {
            final String spreadsheetFormat = getSpreadsheetExtension();
            new ReportExcelJob(reportHelper, spreadsheetFormat).schedule();
        }
        catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            ErrorHandler.wrap(e);
        }
    }

    @Override
    public String getId() {
        return "com.dradalia.treeagepro.excel.ui.tools.exportXL";
    }

    /**
     * Uses the "useExcelFormat" preference only when "supportExcel2007Format" is on and the value
     * is non-empty; otherwise ".xls".
     */
    private String getSpreadsheetExtension() {
        if (PlatformUI.getPreferenceStore().getBoolean("supportExcel2007Format")) {
            String format = PlatformUI.getPreferenceStore().getString("useExcelFormat");
            if (!format.isEmpty()) {
                return format;
            }
        }
        return ".xls";
    }

    @Override
    public boolean isEnabled() {
        // Needs both the base action's enabled state and the Excel-module license.
        if (super.isEnabled() && LicenseManager.isOwnsExcelModule()) {
            return true;
        }
        return false;
    }

    @Override
    public IContributionItem createToolItem(IReportViewer reportViewer, ReportHelper reportHelper) {
        // Kept for run, and this same action is returned wrapped, so the item and the action share
        // state.
        this.reportHelper = reportHelper;
        return new ActionContributionItem(this);
    }

}
