/*
 * Builds the GMF commands that configure, connect, reconnect, disconnect and duplicate tree nodes,
 * where a connection is the child's entry in its parent's children list. Relationship creation,
 * reorientation, destruction and node configuration all route through getReparentNodeCommand,
 * which detaches the node from an old parent, inserts it into a new parent and refreshes Markov
 * data in some cases. Insertion positions come from the "treeagepro.param.nodeIndex" request
 * parameter and default to the end of the children list. A static drag-copy entry point wraps a
 * nested GEF command that asks the target's parent edit part to create a Markov node.
 */
package com.dradalia.treeagepro.ui.editors.diagram.edithelpers;

import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.DradaLiaElementTypes;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DuplicateTreeNodeCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.SetCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.Branch;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.core.command.IdentityCommand;
import org.eclipse.gmf.runtime.common.core.command.UnexecutableCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequestFactory;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.type.core.IHintedType;
import org.eclipse.gmf.runtime.emf.type.core.requests.ConfigureRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateRelationshipRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyReferenceRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DuplicateElementsRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.IEditCommandRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.ReorientReferenceRelationshipRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.SetRequest;

public class TreeNodeEditHelper extends SubtreeEditHelper {

    protected void configureRequest(IEditCommandRequest request) {
        super.configureRequest(request);
    }

    protected ICommand getSetCommand(SetRequest req) {
        return super.getSetCommand(req);
    }

    /**
     * The semantic hint is first read as a NodeType; only when that lookup yields null is it read
     * as a NodeSubtype, and the node type is then derived from that subtype's parent type.
     */
    protected ICommand getConfigureCommand(ConfigureRequest req) {
        TreeNode node = (TreeNode) req.getElementToConfigure();
        IHintedType elementType = (IHintedType) req.getTypeToConfigure();
        TreeDocument doc = node.getDocument();

        CompositeCommand rc = new CompositeCommand("CreateTreeNodeCommand_TEST");

        // The name ID is generated from the document when this command is built, not when it
        // executes.
        rc.add(new SetCommand(req.getEditingDomain(), node, TreePackage.Literals.TREE_ELEMENT__NAME_ID,
                SemanticUtil.generateNodeNameID(doc)));

        NodeType nodeType = NodeType.getByName(elementType.getSemanticHint());

        if (nodeType == null) { // It is a NodeSubtype
            NodeSubtype nodeSubtype = NodeSubtype.getByName(elementType.getSemanticHint());

            NodeType parentType = SemanticUtil.getParentType(nodeSubtype);

            rc.add(new SetCommand(req.getEditingDomain(), node, TreePackage.Literals.TREE_NODE__NODE_TYPE, parentType));
            rc.add(new SetCommand(req.getEditingDomain(), node, TreePackage.Literals.TREE_NODE__NODE_SUBTYPE,
                    nodeSubtype));

            // Entry nodes also get probability coherency set to ALLOW.
            if (nodeSubtype == NodeSubtype.ENTRY_NODE) {
                rc.add(new SetCommand(req.getEditingDomain(), node, TreePackage.Literals.TREE_NODE__PROB_COHERENCY,
                        FlexType.ALLOW));
            }

		} else {
			rc.add(new SetCommand(req.getEditingDomain(), node, TreePackage.Literals.TREE_NODE__NODE_TYPE, nodeType));
		}
		
		// With both parents null no list is changed, but the null-parent check in the reparent
		// command makes the new node's Markov data refresh.
		rc.add(getReparentNodeCommand(Messages.cmd_TreeNodeEditHelper_command_createRelationship,
                req.getEditingDomain(), null, null, node, 0));
		
        return rc;
    }
    
    /**
     * The relationship source is the new parent and the target is the child. If either end is
     * missing, an identity command that does nothing is returned instead of an unexecutable one.
     */
    protected ICommand getCreateRelationshipCommand(CreateRelationshipRequest req) {
        TreeNode newParent = (TreeNode) req.getSource();
        TreeNode node = (TreeNode) req.getTarget();
        if (node == null || newParent == null) {
            return IdentityCommand.INSTANCE;
        }

        return getReparentNodeCommand(Messages.cmd_TreeNodeEditHelper_command_createRelationship,
                req.getEditingDomain(), node.getParent(), newParent, node, getNodeIndex(req, newParent));
    }

    /**
     * Moving the source end moves the child from the reference owner to a new parent. Moving the
     * target end keeps the parent but swaps which child is attached.
     */
    protected ICommand getReorientReferenceRelationshipCommand(ReorientReferenceRelationshipRequest req) {
        if (req.getDirection() == ReorientReferenceRelationshipRequest.REORIENT_SOURCE) {
            TreeNode oldParent = (TreeNode) req.getReferenceOwner();
            TreeNode newParent = (TreeNode) req.getNewRelationshipEnd();
            TreeNode node = (TreeNode) req.getOldRelationshipEnd();
            return getReparentNodeCommand(Messages.cmd_TreeNodeEditHelper_command_reorientRelationship,
                    req.getEditingDomain(), oldParent, newParent, node, getNodeIndex(req, newParent));
        }
        if (req.getDirection() == ReorientReferenceRelationshipRequest.REORIENT_TARGET) {
            TreeNode parent = (TreeNode) req.getReferenceOwner();
            TreeNode oldChild = (TreeNode) req.getOldRelationshipEnd();
            TreeNode newChild = (TreeNode) req.getNewRelationshipEnd();
            // The old child is detached before the new child is attached, but the index was
            // computed beforehand. For example, with 3 children and no index parameter the index
            // is 3; after the removal the size is 2, so the insert clamps the index and appends.
            CompositeCommand rc = new CompositeCommand(Messages.cmd_TreeNodeEditHelper_command_reorientRelationship);
            rc.add(getReparentNodeCommand(Messages.cmd_TreeNodeEditHelper_command_reorientRelationship,
                    req.getEditingDomain(), parent, null, oldChild, 0));
            rc.add(getReparentNodeCommand(Messages.cmd_TreeNodeEditHelper_command_reorientRelationship,
                    req.getEditingDomain(), newChild.getParent(), parent, newChild, getNodeIndex(req, parent)));
            return rc;
        }
        // Any other direction cannot execute.
        return UnexecutableCommand.INSTANCE;
    }

    /**
     * Destroying the reference only detaches the node. The null new parent still forces a Markov
     * data refresh.
     */
    protected ICommand getDestroyReferenceCommand(DestroyReferenceRequest req) {
        TreeNode oldNode = (TreeNode) req.getContainer();
        TreeNode node = (TreeNode) req.getReferencedObject();
        return getReparentNodeCommand(Messages.cmd_TreeNodeEditHelper_command_destroyRelationship,
                req.getEditingDomain(), oldNode, null, node, 0);
    }

    /**
     * Removal runs before insertion, so when old and new parent are the same node, the child is
     * re-inserted at the given index. No affected files are declared.
     */
    private ICommand getReparentNodeCommand(final String label, final TransactionalEditingDomain domain,
            final TreeNode oldParent, final TreeNode newParent, final TreeNode node, final int index) {

        AbstractTransactionalCommand cmd = new AbstractTransactionalCommand(domain, label, Collections.emptyList()) {
            protected CommandResult doExecuteWithResult(IProgressMonitor pm, IAdaptable info)
                    throws ExecutionException {
                if (oldParent != null) {
                    oldParent.getChildren().remove(node);
                }

                if (newParent != null) {
                    List<TreeNode> children = newParent.getChildren();
                    int size = children.size();
                    // If the node is already listed under the new parent, it is not added again
                    // and keeps its current position.
                    if (!children.contains(node)) {
                        // Indexes outside 0..size-1 append. For example, with 2 children, 5 and -1
                        // both become 2, while 1 inserts at position 1.
                        children.add(index >= size || index < 0 ? size : index, node);
                    }
                }

                // A move between two parents where the new parent is neither a Markov node nor
                // holds Markov data skips the refresh. Attaching with no old parent, or detaching,
                // always refreshes.
                if (oldParent == null
                        || newParent == null
                        || ((newParent.getNodeType() == NodeType.MARKOV_NODE) || newParent.getMarkovData() != null)) {

                    SemanticUtil.refreshMarkovData(node);
                }

                return CommandResult.newOKCommandResult();
            }
        };
        return cmd;
    }

    @SuppressWarnings("unchecked")
    protected ICommand getDuplicateCommand(DuplicateElementsRequest req) {
        NodeType nodeType = null;

        // The optional target type is passed through as null when absent.
        Object targetTypeParam = req.getParameters().get("treeagepro.param.targetType");
        if (targetTypeParam != null) {
            nodeType = (NodeType) targetTypeParam;
        }

        return new DuplicateTreeNodeCommand(req.getEditingDomain(),
                Messages.cmd_TreeNodeEditHelper_command_duplicateNode, req.getElementsToEdit(),
                req.getAllDuplicatedElementsMap(), nodeType);
    }

    /**
     * The parameter value is returned unclamped; clamping happens on insertion. Without it, the
     * result is the parent's current child count, or 0 for a null parent.
     */
    private int getNodeIndex(IEditCommandRequest req, TreeNode parent) {
        int size = (parent != null) ? parent.getChildren().size() : 0;
        Number indexParam = (Number) req.getParameter("treeagepro.param.nodeIndex");
        return indexParam != null ? indexParam.intValue() : size;
    }
    
    /**
     * CommandProxy lets the GEF command be used where a GMF ICommand is required.
     */
    public static ICommand getDragCopyCommand(String label, TransactionalEditingDomain domain,
            Collection<Branch> branchesToCopy, TreeNodeEditPart target, int index) {
    	return new CommandProxy(new CreateNodeCommand(target, index, branchesToCopy));
    }
    
    /**
     * Forwards execute, undo and their checks to a creation command that is resolved once, in the
     * constructor.
     */
    private static class CreateNodeCommand extends Command {
    	
    	private final Command command;
    	private final TreeNodeEditPart newParent;
    	private final int index;
    	private final Collection<Branch> branches;
    	
    	public CreateNodeCommand(TreeNodeEditPart target, int index, Collection<Branch> branches) {
    		this.newParent = target;
    		this.index = index;
    		this.branches = branches;
    		
    		// Needs an active tree diagram editor to obtain the preferences hint for the create
    		// request.
    		IDiagramWorkbenchPart diagramEditor = EditorsUtil.getActiveTreeDiagramEditor();
            CreateRequest createNode = CreateViewRequestFactory.getCreateShapeRequest(
                    DradaLiaElementTypes.getTreeNodeElementType(NodeType.MARKOV_NODE),
                    diagramEditor.getDiagramEditPart().getDiagramPreferencesHint());
            
            Map<Object, Object> extData = createNode.getExtendedData();
            // The index is stored under the same key that getNodeIndex reads.
            extData.put("treeagepro.param.nodeParent", target);
            extData.put("treeagepro.param.nodeIndex", index);

            createNode.setLocation(null);
            // The target's container edit part supplies the real command, which may be null. Each
            // method below checks for null first.
            command = target.getParent().getCommand(createNode);
    	}
    	
    	/**
    	 * A missing delegate makes the whole drag copy unexecutable.
    	 */
    	public boolean canExecute() {
    		return command != null && command.canExecute();
    	}
    	
    	public void execute() {
    		if (command != null) {
    			command.execute();
    		}
    	}
    	
    	public boolean canUndo() {
    		return command != null && command.canUndo();
    	}
    	
    	public void undo() {
    		if (command != null) {
    			command.undo();
    		}
    	}
    	
    }
}
