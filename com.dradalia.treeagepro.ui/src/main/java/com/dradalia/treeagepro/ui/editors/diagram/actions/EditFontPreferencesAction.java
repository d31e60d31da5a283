/*
 * Opens the tree preferences dialog for the active tree diagram, already showing its fonts page.
 * Edits made in the dialog go to the diagram's command stack. The action is enabled only when the
 * current workbench part is a TreeDiagramEditor, which doRun depends on for its casts.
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
 * The action for editing font preferences
 */
public class EditFontPreferencesAction extends TreeDiagramEditorAwareAction {
    /** The ID of this action */
    public static final String ID = "editFontPreferences";
    
    /** Constructor */
    public EditFontPreferencesAction(IWorkbenchPage page) {
        super(page);
        setId(ID);
        setText(Messages.dlg_EditFontPreferencesAction_Text);
        setDescription(Messages.dlg_EditFontPreferencesAction_Desc);
    }
    
    /** Constructor without workbench page */
    public EditFontPreferencesAction(IWorkbenchPart part) {
        super(part);
        setId(ID);
        setText(Messages.dlg_EditFontPreferencesAction_Text);
        setDescription(Messages.dlg_EditFontPreferencesAction_Desc);
    }
    
    @Override
    public void refresh() {
        // This check guards the unconditional casts to TreeDiagramEditor and TreeDocumentEditPart
        // in doRun.
        setEnabled(getWorkbenchPart() != null && getWorkbenchPart() instanceof TreeDiagramEditor);
    }
    
    protected void doRun(IProgressMonitor progressMonitor) {
        TreeDiagramEditor editor = (TreeDiagramEditor) getWorkbenchPart();
        TreeDocumentEditPart docPart = (TreeDocumentEditPart) editor.getDiagramEditPart();
        TreeDocument tree = docPart.getTreeDocument();
        TreePreferencesDialog prefsDialog = new TreePreferencesDialog(editor.getSite().getShell(), tree);
        // create() builds the dialog's controls, so it must come before setting the command stack
        // and using the tree viewer.
        prefsDialog.create();
        prefsDialog.setCommandStack(getDiagramCommandStack());
        // Expands the preference tree two levels deep so nested pages are visible.
        prefsDialog.getTreeViewer().expandToLevel(2);
        // The dialog opens on the fonts page rather than its default page.
        prefsDialog.setCurrentPageId("TreePreferences_Fonts");
        prefsDialog.open();
    }
}
