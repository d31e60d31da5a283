/*
 * Lets the user pick a table of the active tree document to expand for sensitivity analysis. It
 * first checks that the document has tables and that at least one of them has a single column.
 * When either check fails, an information message names the case instead of opening the dialog.
 * The action is always enabled and ignores selection changes, so these checks happen only at run
 * time.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.dialogs.ExpandTreeTableDialog;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.util.EList;
import org.eclipse.gef.Request;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Expand table action.
 * 
 */
public final class ExpandTreeTableAction extends TreeDiagramAction {
    public ExpandTreeTableAction(IWorkbenchPage workbenchPage) {
        super(workbenchPage);
    }

    @Override
    protected Request createTargetRequest() {
        return new Request();
    }

    @Override
    protected boolean isSelectionListener() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    protected void doRun(IProgressMonitor progressMonitor) {
        // tables exist
        if (!tablesExist()) {
            MessageDialog.openInformation(getWorkbenchPage().getWorkbenchWindow().getShell(),
                    Messages.cmd_ExpandTableForSensitivityAnalysis_label,
                    Messages.cmd_ExpandTableForSensitivityAnalysis_noTables);
        } else {
            // single column tables exist
            if (!singleColumnTablesExist()) {
                // Tables exist but none has exactly one column; for example, a document whose
                // tables have two and three columns ends up here.
                MessageDialog.openInformation(getWorkbenchPage().getWorkbenchWindow().getShell(),
                        Messages.cmd_ExpandTableForSensitivityAnalysis_label,
                        Messages.cmd_ExpandTableForSensitivityAnalysis_noSingleColumnTable);
            } else {
                // create dialog
                ExpandTreeTableDialog dialog = new ExpandTreeTableDialog(
                        getWorkbenchPage().getWorkbenchWindow().getShell(),
                        EditorsUtil.getActiveTreeDiagramDocument());
                // open dialog
                dialog.open();
            }
        }
    }

    private static boolean tablesExist() {
        // Reads the active document again on each call; a table list of size zero gives false.
        TreeDocument document = EditorsUtil.getActiveTreeDiagramDocument();
        @SuppressWarnings("unchecked")
        EList<Table> tables = document.getTables();
        if (tables.size() > 0) {
            return true;
        }
        return false;
    }

    private static boolean singleColumnTablesExist() {
        TreeDocument document = EditorsUtil.getActiveTreeDiagramDocument();
        // tables exist
        @SuppressWarnings("unchecked")
        EList<Table> tables = document.getTables();
        Iterator<Table> iter = tables.iterator();
        while (iter.hasNext()) {
            Table table = iter.next();
            // Stops at the first table with exactly one column; if none has one column, the loop
            // ends and the method returns false.
            if (table.getColumnsCount() == 1) {
                return true;
            }
        }
        return false;
    }
}
