/*
 * Opens the tree preferences dialog for the document in the active tree diagram editor, with the
 * TreePreferences_StoredAnalysis node selected and the tree expanded two levels. Other editors are
 * ignored.
 */
package com.dradalia.treeagepro.ui.report.commands;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

/**
 * Open Stored Preferences dialog.
 */
public class StoredPreferencesHandler extends AbstractHandler {
    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEditorPart part = CommonEditorsUtil.getActiveEditor();
        if (!(part instanceof TreeDiagramEditor)) {
            return null;
        }
        TreeDiagramEditor editor = (TreeDiagramEditor) part;

        // The document is obtained through the editor's adapter lookup and passed as is to the
        // dialog.
        TreeDocument treeDocument = (TreeDocument) editor.getAdapter(TreeDocument.class);
        TreePreferencesDialog treePreferencesDialog =
                new TreePreferencesDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), treeDocument);
        treePreferencesDialog.setSelectedNode("TreePreferences_StoredAnalysis");
        // create() builds the dialog's widgets ahead of open(), so the tree viewer exists and can
        // be expanded two levels before the dialog is shown.
        treePreferencesDialog.create();
        treePreferencesDialog.getTreeViewer().expandToLevel(2);
        treePreferencesDialog.open();
        return null;
    }
}
