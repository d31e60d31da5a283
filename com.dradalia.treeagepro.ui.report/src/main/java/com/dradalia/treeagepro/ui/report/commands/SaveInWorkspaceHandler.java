/*
 * Saves the active report editor's content into the workspace when the command runs, and does
 * nothing for other editors.
 */
package com.dradalia.treeagepro.ui.report.commands;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.reports.ReportEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorPart;

public class SaveInWorkspaceHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEditorPart part = CommonEditorsUtil.getActiveEditor();
        if (part instanceof ReportEditor) {
            try {
                ((ReportEditor) part).doSaveAsInWorkspace();
            } catch (Exception e) {
                // Any exception from the save is logged with its stack trace and reported in an
                // error dialog on the editor's shell, so the handler never throws
                // ExecutionException.
                LoggingUtil.getLog().error("", e);
                MessageDialog.openError(part.getSite().getShell(), "Save in Workspace",
                        "The report could not be saved in the workspace.");
            }
        }

        return null;
    }
}
