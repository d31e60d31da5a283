/*
 * Opens the tree preferences dialog for the editor's tree document with the numeric-format page
 * preselected. doRun casts the workbench part to TreeDiagramEditor and its diagram edit part to
 * TreeDocumentEditPart, so the action works only inside that editor. The dialog receives the
 * diagram command stack before it is opened.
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

public class EditTreeNumericFormatPreferencesAction extends TreeDiagramEditorAwareAction {

  public static final String ID = "editTreeNumericFormatPreferences";

  public EditTreeNumericFormatPreferencesAction(IWorkbenchPart part) {
    super(part);
    // Both constructors perform the same id, text and description setup.
    setId(ID);
    
    this.setText(Messages.dlg_EditTreeNumericFormatPreferencesAction_Text);
    this.setDescription(Messages.dlg_EditTreeNumericFormatPreferencesAction_Desc);
  }
  
  public EditTreeNumericFormatPreferencesAction(IWorkbenchPage page) {
    super(page);
    setId(ID);
    
    this.setText(Messages.dlg_EditTreeNumericFormatPreferencesAction_Text);
    this.setDescription(Messages.dlg_EditTreeNumericFormatPreferencesAction_Desc);
  }

  protected void doRun(IProgressMonitor progressMonitor) {
    final TreeDiagramEditor editor = (TreeDiagramEditor) getWorkbenchPart();
    
    final TreeDocumentEditPart documentEditPart = (TreeDocumentEditPart) editor.getDiagramEditPart();
    final TreeDocument modelElement = documentEditPart.getTreeDocument();
        
    // Open the preferences dialog on the numeric format page
    final TreePreferencesDialog dlg = new TreePreferencesDialog(editor.getSite().getShell(), modelElement);
    dlg.setCommandStack(getDiagramCommandStack());
    // create builds the dialog's controls first, so the page tree exists to be expanded two levels
    // and the page id can be set before open shows the dialog.
    dlg.create();
    dlg.getTreeViewer().expandToLevel(2);
    dlg.setCurrentPageId("TreePreferences_NumerForm");
    dlg.open();
  }
}
