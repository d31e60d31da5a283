/*
 * Opens the node comments dialog for the first selected tree node, passing the node's child list,
 * the node itself and 0. refresh enables the action only for a node that has at least one child.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.dialogs.nodecomments.NodeCommentsDialog;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Brings up the Node Comments dialog for the selected node
 */
public class ShowNodeCommentsAction extends SimpleDiagramAction
{
    public static final String ID = "showNodesComments"; //$NON-NLS-1$

    @Override
    protected void doRun(IProgressMonitor progressMonitor)
    {
        // Casts the first selected object to TreeNodeEditPart, which refresh has already checked
        // before enabling the action.
        TreeNode node = ((TreeNodeEditPart) getSelectedObjects().get(0)).getSemanticNode();
        new NodeCommentsDialog(node.getChildren(), node, 0).open();
    }

    /**
     * Creates a new ShowNodeCommentsAction.
     */
    public ShowNodeCommentsAction(IWorkbenchPage page)
    {
        super(page);
        setId(ID);
    }

    /**
     * Creates a new ShowNodeCommentsAction.
     */
    public ShowNodeCommentsAction(IWorkbenchPart part)
    {
        super(part);
        setId(ID);
    }

    public void refresh()
    {
        boolean enabled = !getSelection().isEmpty() && getSelectedObjects().get(0) instanceof TreeNodeEditPart;
        if (enabled)
        {
            TreeNode treeNode = ((TreeNodeEditPart) getSelectedObjects().get(0)).getSemanticNode();
            // A part with no semantic node, or a node whose child list is empty, disables the
            // action.
            enabled = treeNode != null && !treeNode.getChildren().isEmpty();
        }
        setEnabled(enabled);
    }
}
