/*
 * Replaces the selected tree node with a copy of another node type, and keeps the copy at the same
 * position among its siblings. initAction reads the target type from the action id and sets the
 * menu label, icon and tool tip. isEnabled checks the change against the tree's rules. getCommand
 * builds an undoable sequence of duplicate, insert and delete, and the later steps read the copy
 * that the first step creates.
 */
package com.dradalia.treeagepro.ui.editors.subtree.actions;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.DradaLiaElementTypes;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DuplicateTreeNodeCommand;
import com.dradalia.treeagepro.ui.editors.subtree.SubtreeEditUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.command.AbstractCommand;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.DeleteCommand;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.jface.action.IAction;
import org.eclipse.osgi.util.NLS;

/**
 * Class for the "Change Node Type" when right clicking any tree item.
 * 
 */
public class ChangeTypeAction extends AbstractSubtreeAction {

    /** The NodeType to which the selected node should be changed. */
    private NodeType type;
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void initAction(final IAction action) {
        String id = action.getId(); 
        // The action id must begin with "changeTypeTo", and the rest of it is the type name, so an
        // id "changeTypeToFoo" gives "Foo".
        String name = id.substring("changeTypeTo".length());
        NodeType nodeType = NodeType.getByName(name);
        IElementType elementType;
        // A name that is not a node type is looked up as a subtype. The node then changes to the
        // subtype's parent type, while the label and icon come from the subtype itself.
        if (nodeType == null) {
            NodeSubtype subtype = NodeSubtype.getByName(name);
            type = SemanticUtil.getParentType(subtype);
            elementType = DradaLiaElementTypes.getTreeNodeElementType(subtype);
        } else {
            type = nodeType;
            elementType = DradaLiaElementTypes.getTreeNodeElementType(type);            
        }
        
        String typeName = elementType.getDisplayName();
        action.setText(typeName);
        action.setImageDescriptor(Activator.getImageDescriptor(elementType.getIconURL().toString()));
        action.setToolTipText(NLS.bind(Messages.cmd_ChangeTypeAction_Transform, typeName));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled() {
        return SubtreeEditUtil.isTypeChangeAllowed(getTreeItem(), type)
               && !SubtreeEditUtil.isMarkovRestrictionViolated(type, getTreeNode());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Command getCommand() {
        // Maps the original node to its copy. The map stays empty until the first command
        // executes, so the commands below read it only when they execute, never when they are
        // built.
        final Map<TreeNode, TreeNode> nodes = new HashMap<TreeNode, TreeNode>();
        CompoundCommand cmd = new CompoundCommand();            
        
        // Duplicate the node with the new type first, so that the copy
        // exists when the following commands are executed.
        cmd.append(new AbstractCommand() {
            @Override
            public boolean canExecute() {
                return true;
            }
            
            @Override
            public void execute() {
                // duplicate the current TreeNode
                nodes.putAll(DuplicateTreeNodeCommand.performDuplicateTreeNode(
                                    Collections.singletonList(getTreeNode()), 
                                    type, false, false));
            }

            @Override
            public void redo() {                
            }           
        });
        
        // add the new nodes
        if (getTreeNode().getParent() != null) {
            cmd.append(new AddCommand(getEditingDomain(), 
                                      getTreeNode().getParent().getChildren(), null) {
                                          
                // The base check runs before execution and would reject the null collection given
                // to the constructor, so it is passed here and the real values are set in
                // doExecute.
                @Override
                protected boolean prepare() {                    
                    return true;
                }
                
                @Override
                public void doExecute() {
                    collection = Collections.singletonList(nodes.get(getTreeNode()));
                    // Inserting at the old node's index puts the copy just before it. For a node
                    // at index 2, the copy goes to 2 and the old node shifts to 3; the delete then
                    // removes the old node and leaves the copy at 2.
                    index = getTreeNode().getParent().getChildren().indexOf(getTreeNode());
                    super.doExecute();
                }
            });
        }
        
        // delete the old node
        cmd.append(new DeleteCommand(getEditingDomain(), 
                                     Collections.singletonList(getTreeNode())));
        // The delete must come last, because the insert looks up the old node's index when it
        // executes.
        return cmd;
    }
}
