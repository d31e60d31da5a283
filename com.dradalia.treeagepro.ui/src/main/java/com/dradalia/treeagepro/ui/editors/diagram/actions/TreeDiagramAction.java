/*
 * Base for GMF diagram actions that act on the tree diagram editor. Enablement is refused first by
 * the licence edit check and the editor's rollback state, and only then left to GMF. The bound
 * part is redirected to the active tree diagram editor, and selection is read from that editor's
 * graphical viewer, which the node helpers use.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.List;

import org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Provide some different implementation to the standard GMF Diagram
 */
public abstract class TreeDiagramAction extends DiagramAction {

    public TreeDiagramAction(IWorkbenchPage page) {
        super(page);
    }

    public TreeDiagramAction(IWorkbenchPart editorPart) {
        super(editorPart);
    }

    @Override
    protected boolean calculateEnabled() {
        // Checked before the GMF logic, so a rolled-back editor or a licence without editing
        // disables the action whatever is selected.
        if (!LicenseModeUtil.canEdit() || isRolledBack())
            return false;

        try {
            return super.calculateEnabled();
        } catch (Exception e) {
            // Any failure inside the GMF enablement computation is reported as disabled instead of
            // being thrown to the menu or toolbar.
            return false;
        }
    }

    protected boolean isRolledBack() {
        IWorkbenchPart activePart = getWorkbenchPart();

        // Only a bound TreeDiagramEditor in rollback counts; any other part, or none, is treated
        // as not rolled back.
        if (activePart instanceof TreeDiagramEditor
                && ((TreeDiagramEditor) activePart).isRollback()) {
            return true;
        }

        return false;
    }

    @Override
    protected void setWorkbenchPart(IWorkbenchPart part) {
        // Any other part, such as a view that gained focus, is replaced by the editor EditorsUtil
        // reports as the active tree diagram editor.
        if (part instanceof TreeDiagramEditor)
            super.setWorkbenchPart(part);
        else
            super.setWorkbenchPart(EditorsUtil.getActiveTreeDiagramEditor());
    }

    @Override
    protected ISelection getSelection() {
        IWorkbenchPart part = getWorkbenchPart();
        if (part instanceof TreeDiagramEditor) {
            ISelection selection = ((TreeDiagramEditor) part).getDiagramGraphicalViewer().getSelection();
            // A null viewer selection becomes the empty selection, so this branch never returns
            // null.
            return selection != null ? selection : StructuredSelection.EMPTY;
        } else
            return super.getSelection();
    }

    protected List<TreeNodeEditPart> getSelectedNodeEditParts() {
        // Keeps only node edit parts; Stream.toList gives an unmodifiable list.
        return getStructuredSelection().stream()
                .filter(o -> o instanceof TreeNodeEditPart)
                .map(o -> (TreeNodeEditPart) o)
                .toList();
    }

    protected TreeNode getSelectedNode() {
        List<TreeNodeEditPart> editPartList = getSelectedNodeEditParts();
        // Exactly one selected node yields its semantic node; none or several, e.g. two selected
        // nodes, yield null.
        return editPartList.size() == 1 ? editPartList.get(0).getSemanticNode() : null;
    }
}
