/*
 * Deletes the selected node and its subtree in one undoable command on the editing domain's
 * command stack. The action is enabled only for items that have a parent and are not clones.
 */
package com.dradalia.treeagepro.ui.editors.subtree.actions;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.subtree.SubtreeEditUtil;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.internal.Workbench;

/**
 * Class for the "Delete Nodes" context menu option.
 * 
 */
public class DeleteNodesAction extends AbstractSubtreeAction {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initAction(final IAction action) {
        // The menu entry uses the workbench's shared delete icon.
        action.setImageDescriptor(Workbench.getInstance().getSharedImages()
                .getImageDescriptor ("IMG_TOOL_DELETE")); //$NON-NLS-1$
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled() {
        return getTreeItem() != null && getTreeNode().getParent() != null
               // clones can not be deleted
               && !SubtreeEditUtil.isClone(getTreeItem());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Command getCommand() {
        // The delete list is whatever the helper collects for the selected node's subtree, so undo
        // restores all of it in one step.
        return new DeleteCommand(getEditingDomain(), 
                                 SubtreeEditUtil.getSubtreeNodes(getTreeNode()));
    }
}
