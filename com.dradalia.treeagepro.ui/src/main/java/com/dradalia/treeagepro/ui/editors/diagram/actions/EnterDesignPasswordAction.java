/*
 * Lets the user of a document in player mode unlock design access by entering the editor password.
 * refresh sets the enabled state from a license query and, for a tree diagram editor, from the
 * document's player settings and the resource's validated flag. doRun asks for the password and
 * compares it with the stored editor password. On a match it marks the resource validated and
 * shows the design view. getTreeDiagram is the route both methods take from the editor to its
 * notation Diagram.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.PlayerMode;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.TreeDiagramResource;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.ui.dialogs.PasswordLoadDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.ui.util.PlayerModelUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.gmf.runtime.diagram.ui.resources.editor.document.IDiagramDocument;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 *
 * Simple action for Tree Player document.
 * Enter design password.
 *
 */
public class EnterDesignPasswordAction extends TreeDiagramEditorAwareAction {

    public EnterDesignPasswordAction(IWorkbenchPage workbenchPage) {
        super(workbenchPage);
    }

    @Override
    public void refresh() {
        // license check
        boolean st = !((Boolean)LicenseManager.get(107055336, new Object[0])).booleanValue();

        // A true result from the license query leaves st false, so the action is disabled without
        // looking at the editor.
        if (!st) {
            setEnabled(false);
            return;
        }

        IWorkbenchPart activePart = getWorkbenchPart();

        if (activePart instanceof TreeDiagramEditor) {
            TreeDiagramEditor editor = (TreeDiagramEditor) activePart;
            TreeDocument element = (TreeDocument)getTreeDiagram(editor).getElement();
            Resource diagramNativeResource = ((Diagram)((IDiagramDocument)editor
                    .getDocumentProvider()
                    .getDocument(editor.getEditorInput()))
                    .getContent())
                    .eResource();

            // st is still true here, so a resource that is not a TreeDiagramResource leaves the
            // action enabled.
            if (diagramNativeResource instanceof TreeDiagramResource) {
                // Enabled only while player mode is ON and the password has not yet been accepted
                // for this resource.
                st = element.getPlayerSettings() != null
                        && element.getPlayerSettings().getMode() == PlayerMode.ON
                        && !((TreeDiagramResource) diagramNativeResource).isValidated();
            }
        } else {
            st = false;
        }

        setEnabled(st);
    }

    @Override
    protected void doRun(IProgressMonitor progressMonitor) {
        TreeDiagramEditor activeEditor = (TreeDiagramEditor) getWorkbenchPart();

        if (activeEditor != null) {
            // Save-as to the file system is allowed only while this runs; finally turns it back
            // off on every path, including the early returns.
            ResourcesManager.getInstance().setAllowFileSystemSaveAs(true);
            try {
                Diagram td = getTreeDiagram(activeEditor);

                TreeDocument document = (TreeDocument) td.getElement();
                // There is nothing to unlock when the document has no player settings or player
                // mode is off.
                if (document.getPlayerSettings() == null || document.getPlayerSettings().getMode() == PlayerMode.OFF) {
                    return;
                }
                PasswordLoadDialog passwordLoadDialog = new PasswordLoadDialog(null, activeEditor.getEditorInput().getName());
                int openResult = passwordLoadDialog.open();
                // dialog cancelled
                if (openResult == 1) {
                    return;
                }
                TreeDiagramResource res = (TreeDiagramResource)td.eResource();
                // On a match the resource is marked validated, which makes refresh disable the
                // action. The page is then updated and the design view opened, with focus returned
                // to the editor.
                if (passwordLoadDialog.getPassword().equals(document.getPlayerSettings().getEditorPassword())) {
                    res.setValidated(true);
                    PlayerModelUtil.updatePage(activeEditor);
                    CommonEditorsUtil.getActivePage().showView("com.dradalia.treeagepro.ui.views.PlayerDesign");
                    CommonEditorsUtil.getActiveEditor().setFocus();
                } else {
                    MessageBox messageBox = new MessageBox(
                            CommonEditorsUtil.getActivePage().getActivePart().getSite().getShell());
                    messageBox.setMessage(Messages.dlg_PasswordLoadDialog_WrongPassword);
                    messageBox.open();
                }
            } catch (Exception e) {
                LoggingUtil.getLog().error("", e);
            } finally {
                ResourcesManager.getInstance().setAllowFileSystemSaveAs(false);
            }
        }
    }

    /**
     * Casts the editor's document to IDiagramDocument and its content to Diagram; both refresh and
     * doRun rely on this path.
     */
    private Diagram getTreeDiagram(TreeDiagramEditor activeEditor) {
        return (Diagram) ((IDiagramDocument) activeEditor.getDocumentProvider().getDocument(
                activeEditor.getEditorInput())).getContent();
    }
}
