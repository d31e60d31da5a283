/*
 * Inserts a new chance node next to the selected node. Right makes it the selected node's last
 * child, Below and Above make it a sibling just after or just before, and Left places it between
 * the node and its parent. initAction takes the direction from the menu action, and isEnabled
 * checks that the node receiving the child may accept one. The Left case of getCommand reads the
 * newNode field, which the creating helper sets while it builds the command.
 */
package com.dradalia.treeagepro.ui.editors.subtree.actions;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.subtree.SubtreeEditUtil;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.jface.action.IAction;

/**
 * Class for the "Insert Node Left, Right, Above and Below" context menu options.
 * 
 */
public class InsertNodeAction extends AbstractSubtreeAction {

    /** Constant for no index of a child. */
    private static final int NO_INDEX = -1;
    /** The insert type. */
    private String type;
    /** The new node, we need to create the Left node under it. */
    private TreeNode newNode;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initAction(final IAction action) {
        // The direction string comes from the diagram editor's action of the same name, so both
        // editors read action ids the same way.
        this.type = com.dradalia.treeagepro.ui.editors.diagram.actions.InsertNodeAction.updateInsertType(action);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled() {
        // Right adds a child to the selected node itself. The other directions add to its parent,
        // so a root node, which has no parent, allows only Right.
        if ("Right".equals(type)) {
            return SubtreeEditUtil.isAppendChildAllowed(getTreeItem());
        } else if ("Left".equals(type) || "Below".equals(type) || "Above".equals(type)) {
            return getTreeNode().getParent() != null
                   && SubtreeEditUtil.isAppendChildAllowed(getTreeItem().getParentItem());
        }
        // An unknown direction keeps the action disabled.
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Command getCommand() {
        CompoundCommand cmd = null;
        TreeNode parent;
        int index;
        TreeNode currNode = (TreeNode) getTreeItem().getData();
        if ("Right".equals(type)) {
            return getCreateChanceNodeCommand(currNode, NO_INDEX);
        } else {
            parent = currNode.getParent();
            index = parent.getChildren().indexOf(currNode);
            // Left puts the new node in the selected node's place and moves the selected node
            // under it. With children [A, B, C] and B selected, N goes in at index 1 to give [A,
            // N, B, C], then B is removed to give [A, N, C], and B becomes N's child. newNode must
            // be set by the call just above before it is read.
            if ("Left".equals(type)) {
                cmd = getCreateChanceNodeCommand(parent, index);
                cmd.append(new RemoveCommand(getEditingDomain(), parent.getChildren(), currNode));
                cmd.append(new AddCommand(getEditingDomain(), newNode.getChildren(), currNode));
            } else if ("Below".equals(type)) {
                // Below inserts at index + 1, directly after the selected node, while Above
                // inserts at the node's own index and pushes it down one place.
                return getCreateChanceNodeCommand(parent, index + 1);
            } else if ("Above".equals(type)) {
                return getCreateChanceNodeCommand(parent, index);
            }
        }
        return cmd;
    }
    
    /**
     * 
     * Gets a create chance node command.
     * @param parent parent
     * @param index index
     * @return CompoundCommand command
     */
    private CompoundCommand getCreateChanceNodeCommand(final TreeNode parent, final int index) { 
        CompoundCommand cmd = new CompoundCommand();
        TreeNode currNode = (TreeNode) getTreeItem().getData();
        TreeNode newChanceNode = TreeFactory.eINSTANCE.createTreeNode();
        // Kept so that the Left case can move the selected node under this new node.
        newNode = newChanceNode;
        newChanceNode.setNodeType(NodeType.CHANCE_NODE);
        // The parent is set and the Markov data refreshed while the command is being built, before
        // the add runs, so the data is computed with the future parent already known.
        newChanceNode.setParent(parent);
        SemanticUtil.refreshMarkovData(newChanceNode);
        // NO_INDEX appends at the end of the children, and any other value inserts at that
        // position.
        if (index == NO_INDEX) {
            cmd.append(new AddCommand(getEditingDomain(), parent.getChildren(), newChanceNode));
        } else {
            cmd.append(new AddCommand(getEditingDomain(), parent.getChildren(), newChanceNode, index));
        }
        // The name id is generated from the selected node's document.
        cmd.append(new SetCommand(getEditingDomain(), newChanceNode,  
                                  TreePackage.Literals.TREE_ELEMENT__NAME_ID, 
                                  SemanticUtil.generateNodeNameID(currNode.getDocument())));
        return cmd;
    }
}
