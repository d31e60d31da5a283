/*
 * Opens the tree preferences dialog for the document shown in the active tree diagram editor,
 * starting on the stored analysis page. Both constructors set the same id, label and description,
 * and doRun does the work when the action runs.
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
 * Tree - Edit Stored Analyses Preferences action.
 * 
 */
public final class EditTreeStoredAnalysesPreferencesAction extends TreeDiagramEditorAwareAction {

    /** Action identifier. */
    public static final String ID = "editTreeStoredAnalysesPreferences"; //$NON-NLS-1$

    public EditTreeStoredAnalysesPreferencesAction(IWorkbenchPart part) {
        super(part);
        setId(ID);
        setText(Messages.dlg_EditTreeStoredAnalysesPreferencesAction_Text);
        setDescription(Messages.dlg_EditTreeStoredAnalysesPreferencesAction_Desc);
    }

    public EditTreeStoredAnalysesPreferencesAction(IWorkbenchPage page) {
        super(page);
        setId(ID);
        setText(Messages.dlg_EditTreeStoredAnalysesPreferencesAction_Text);
        setDescription(Messages.dlg_EditTreeStoredAnalysesPreferencesAction_Desc);
    }

    /**
     * Casts the workbench part to TreeDiagramEditor and its diagram edit part to
     * TreeDocumentEditPart, so the action expects to run from such an editor; edits made in the
     * dialog go through the diagram's command stack.
     */
    @Override
    protected void doRun(IProgressMonitor progressMonitor) {
        // get an editor and check type
        TreeDiagramEditor treeDiagramEditor = (TreeDiagramEditor)getWorkbenchPart();
        // get active document
        TreeDocument activeTreeDocument = ((TreeDocumentEditPart)treeDiagramEditor.getDiagramEditPart()).getTreeDocument();
        // create() builds the dialog's shell and controls without showing them, so the command
        // stack, the tree expansion and the starting page can be set before open() displays the
        // dialog; expandToLevel(2) shows the first two levels of the page tree.
        TreePreferencesDialog dlg = new TreePreferencesDialog(treeDiagramEditor.getSite().getShell(), activeTreeDocument);
        // create dialog
        dlg.create();
        // set command stack
        dlg.setCommandStack(getDiagramCommandStack());
        // expand tree items
        dlg.getTreeViewer().expandToLevel(2);
        // initial page
        dlg.setCurrentPageId("TreePreferences_StoredAnalysis");
        // open dialog
        dlg.open();
    }
}
