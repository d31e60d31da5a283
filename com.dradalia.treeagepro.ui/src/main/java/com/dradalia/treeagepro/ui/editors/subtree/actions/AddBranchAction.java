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
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.transaction.RecordingCommand;

/**
 * Class for the "Add Branch" context menu option.
 * 
 */
public class AddBranchAction extends AbstractSubtreeAction {

    /** The name of the to-be-created nodes. */
    private String nodeID;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled() {
        // Enabled only if the node may take another child and a chance node beneath it keeps the
        // Markov restrictions.
        return SubtreeEditUtil.isAppendChildAllowed(getTreeItem())
               && !SubtreeEditUtil.isMarkovRestrictionViolated(NodeType.CHANCE_NODE, getTreeNode());     
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Command getCommand() {
        // One branch is always added; a second only if two more children fit. A node that can take
        // just one more child gets one branch.
        CompoundCommand cmd = new CompoundCommand();
        cmd.append(getCreateNodeCommand());
        if (SubtreeEditUtil.isAppendChildAllowed(getTreeItem(), 2)) {
            cmd.append(getCreateNodeCommand());
        }
        return cmd;
    }
    
    /**
     * Returns a command that creates and inserts a new node in the tree model.
     * @return Command command
     */
    private Command getCreateNodeCommand() {
        CompoundCommand cmd = new CompoundCommand();                
        TreeNode nodeToAdd = TreeFactory.eINSTANCE.createTreeNode();
        nodeToAdd.setNodeType(NodeType.CHANCE_NODE);
        // Each call builds a fresh node. It is added first, so it already has its parent when its
        // Markov data is refreshed (in the command, as the editing domain's transactions require).
        TreeNode parent = (TreeNode) getTreeItem().getData(); 
        cmd.append(new AddCommand(getEditingDomain(), parent.getChildren(), nodeToAdd));
        cmd.append(new RecordingCommand(getEditingDomain()) {
            @Override
            protected void doExecute() {
                SemanticUtil.refreshMarkovData(nodeToAdd);
            }
        });
        // for each new node we need a new name
        if (nodeID == null) {
            nodeID = SemanticUtil.generateNodeNameID(parent.getDocument());
        } else {
            nodeID = SemanticUtil.generateNodeNameID(parent.getDocument(), nodeID);
        }
        cmd.append(new SetCommand(getEditingDomain(), nodeToAdd, 
                                  TreePackage.Literals.TREE_ELEMENT__NAME_ID, nodeID));
        return cmd;
    }
}
