/*
 * Opens the tree preferences dialog for the document shown in the active tree diagram editor,
 * already turned to the Markov variables display page. The action is enabled only while the
 * workbench part is a TreeDiagramEditor. When run, it reaches the document through the editor's
 * diagram edit part, builds the dialog, gives it the diagram command stack and then shows it.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Edit Tree Variables preferences action implementation class.
 * 
 */
public class EditTreeVarsMarkovDisplayPreferencesAction
    extends TreeDiagramEditorAwareAction {

    /** The Action ID constant */
    public static final String ID = "editTreeVarsMarkovDisplayPreferences";

    /**
     * Creates the action for a workbench part.
     */
    public EditTreeVarsMarkovDisplayPreferencesAction(IWorkbenchPart workbenchPart) {
        super(workbenchPart);
        setId(ID);
        setText(Messages.dlg_EditTreeVarsMarkovDisplayPreferencesAction_Text);
        setDescription(Messages.dlg_EditTreeVarsMarkovDisplayPreferencesAction_Desc);
    }

    /**
     * Creates the action.
     */
    public EditTreeVarsMarkovDisplayPreferencesAction(IWorkbenchPage workbenchPage) {
        super(workbenchPage);
        // Both constructors set the same ID, label and description, so the action looks the same
        // whether it is built from a part or from a page.
        setId(ID);
        setText(Messages.dlg_EditTreeVarsMarkovDisplayPreferencesAction_Text);
        setDescription(Messages.dlg_EditTreeVarsMarkovDisplayPreferencesAction_Desc);
    }

    /**
     * The action is enabled only while a tree diagram editor is active.
     */
    @Override
    public void refresh() {
        setEnabled(getWorkbenchPart() != null
            && getWorkbenchPart() instanceof TreeDiagramEditor);
    }

    @Override
    protected void doRun(final IProgressMonitor progressMonitor) {
        // These casts rely on refresh having found a TreeDiagramEditor; if the diagram edit part
        // were not a TreeDocumentEditPart, a ClassCastException would follow.
        final TreeDiagramEditor treeDiagramEditor =
            (TreeDiagramEditor) getWorkbenchPart();
        final TreeDocumentEditPart editPart =
            (TreeDocumentEditPart) treeDiagramEditor.getDiagramEditPart();
        TreeDocument treeDocument = editPart.getTreeDocument();
        TreePreferencesDialog d =
            new TreePreferencesDialog(
                treeDiagramEditor.getSite().getShell(), treeDocument);

        // create must run first because it builds the dialog's shell and page tree, so the tree
        // viewer used below exists before open is called.
        d.create();
        // The dialog gets the same command stack the diagram editor uses.
        d.setCommandStack(getDiagramCommandStack());

        // Expands the page tree two levels deep
        d.getTreeViewer().expandToLevel(2);

        // Makes the requested page active
        d.setCurrentPageId("TreePreferences_VariablesMark");
        d.open();
    }

}
