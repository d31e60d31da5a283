/*
 * Deletes the subtree below a single selected tree node. The action is enabled only for exactly
 * one non-clone TreeNodeEditPart whose semantic node has children. doRun walks the subtree depth
 * first and asks for confirmation only when a non-clone node in it is a clone master root or a
 * clone root. It then sends a GroupRequest naming the root to the root's parent edit part.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class DeleteSubtreeAction extends TreeDiagramEditorAwareAction {

    public static final String ID = "deleteSubtree";

    public DeleteSubtreeAction(IWorkbenchPage page) {
        super(page);
        setId(ID);
        setText(Messages.cmd_SelectSubtreeAction_deleteSubtree);
    }

    public DeleteSubtreeAction(IWorkbenchPart part) {
        super(part);
        setId(ID);
        setText(Messages.cmd_SelectSubtreeAction_deleteSubtree);
    }

    @Override
    protected boolean isSelectionListener() {
        return true;
    }

    @Override
    public void refresh() {
        // Enablement is recomputed from the current selection each time the action is refreshed.
        setEnabled(calculateEnabled());
    }

    private boolean calculateEnabled() {
        IStructuredSelection selection = getStructuredSelection();
        if (selection.size() == 1) {
            Object selectedElement = selection.getFirstElement();
            if (selectedElement instanceof TreeNodeEditPart) {
                TreeNodeEditPart editPart = (TreeNodeEditPart) selectedElement;
                if (editPart.isClone()) {
                    return false;
                }

                TreeNode adapter = editPart.getSemanticNode();
                // A missing semantic node or a leaf node leaves nothing to delete, so the action
                // is disabled.
                if (adapter == null || adapter.getChildren().isEmpty()) {
                    return false;
                }

                return true;
            }
        }

        return false;
    }

    @Override
    protected void doRun(IProgressMonitor progressMonitor) {
        TreeNodeEditPart root = (TreeNodeEditPart) getStructuredSelection().getFirstElement();
        boolean confirmShowed = false;

        // The raw casts adapt the traverser's result to TreeNodeEditPart. The loop stops at the
        // first clone root it finds, because one is enough to require confirmation.
        for (TreeNodeEditPart editPart : (Iterable<TreeNodeEditPart>) (Iterable) TreeEditUtil.TREE_NODE_EDIT_PART_TRAVERSER.depthFirstPreOrder(root)) {
            if (!editPart.isClone() && (TreeViewUtil.isCloneMasterRoot(editPart.getNotationNode()) || TreeViewUtil.isCloneRoot(editPart.getNotationNode()))) {
                confirmShowed = true;
                break;
            }
        }
        // The confirmation dialog has no parent shell. Declining it leaves the tree unchanged.
        if (!confirmShowed || MessageDialog.openConfirm(null, "Confirmation", Messages.DeleteSubtreeAction_ConfirmationMessage)) {
            GroupRequest request = new GroupRequest("delete subtree nodes");
            request.setEditParts(root);
            // The request names only the root and is performed on the root's parent edit part.
            root.getParent().performRequest(request);
        }
    }
}
