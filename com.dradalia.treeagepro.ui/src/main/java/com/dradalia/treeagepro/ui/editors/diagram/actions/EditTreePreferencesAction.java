/*
 * Opens the tree preferences dialog for the active editor's tree document at its default page,
 * bound to the F11 key. The workbench part and its diagram edit part are cast to TreeDiagramEditor
 * and TreeDocumentEditPart. The diagram command stack is handed to the dialog before it opens.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class EditTreePreferencesAction extends TreeDiagramEditorAwareAction {

  public static final String ID = "editTreePreferences";

  public EditTreePreferencesAction(IWorkbenchPart part) {
    super(part);
    setId(ID);
    
    setDescription(Messages.cmd_EditTreePreferencesAction_desc);
    // Only a description and the accelerator are set; neither constructor sets display text.
    setAccelerator(SWT.F11);
  }
  
  public EditTreePreferencesAction(IWorkbenchPage page) {
    super(page);
    setId(ID);
    
    setDescription(Messages.cmd_EditTreePreferencesAction_desc);
    setAccelerator(SWT.F11);
  }

  protected void doRun(IProgressMonitor progressMonitor) {
    final TreeDiagramEditor editor = (TreeDiagramEditor) getWorkbenchPart();
    
    final TreeDocumentEditPart documentEditPart = (TreeDocumentEditPart) editor.getDiagramEditPart();
    final TreeDocument modelElement = documentEditPart.getTreeDocument();
        
    final TreePreferencesDialog dlg = new TreePreferencesDialog(editor.getSite().getShell(), modelElement);
    dlg.setCommandStack(getDiagramCommandStack());
    // No page is preselected; JFace's open creates the dialog's controls itself when create has
    // not been called.
    dlg.open();
  }
}
