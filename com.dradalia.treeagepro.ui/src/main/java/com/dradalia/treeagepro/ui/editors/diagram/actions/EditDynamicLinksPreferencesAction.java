/*
 * Opens the tree preferences dialog for the document in the active diagram editor, with the
 * dynamic links page already selected. doRun builds the dialog, gives it the diagram's command
 * stack, and then shows it.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesManager;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Opens the tree preferences dialog already on the dynamic (spreadsheet) links page.
 */
public class EditDynamicLinksPreferencesAction extends TreeDiagramEditorAwareAction {

  public static final String ID = "editDynamicLinksPreferences";

  public EditDynamicLinksPreferencesAction(IWorkbenchPage page) {
    super(page);
    setId(ID);

    this.setText(Messages.dlg_EditDynamicLinksPreferencesAction_Text);
    this.setDescription(Messages.dlg_EditDynamicLinksPreferencesAction_Desc);
  }

  protected void doRun(IProgressMonitor progressMonitor) {
    // Assumes the workbench part is a TreeDiagramEditor whose diagram edit part is a
    // TreeDocumentEditPart; any other type throws ClassCastException.
    final TreeDiagramEditor editor = (TreeDiagramEditor) getWorkbenchPart();
    final TreeDocument modelElement = ((TreeDocumentEditPart) editor.getDiagramEditPart()).getTreeDocument();

    final TreePreferencesDialog dlg = new TreePreferencesDialog(editor.getSite().getShell(), modelElement);
    dlg.setCommandStack(getDiagramCommandStack());
    // create builds the dialog's controls, so it must run before getTreeViewer, expandToLevel and
    // setCurrentPageId; open then shows the dialog.
    dlg.create();
    dlg.getTreeViewer().expandToLevel(2);
    dlg.setCurrentPageId(TreePreferencesManager.DYNAMIC_LINKS_PREFERENCE_PAGE_ID);
    dlg.open();
  }
}
