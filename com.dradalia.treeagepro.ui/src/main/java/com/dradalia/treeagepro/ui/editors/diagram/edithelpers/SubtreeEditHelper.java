package com.dradalia.treeagepro.ui.editors.diagram.edithelpers;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ui.editors.diagram.commands.SetCommand;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.core.command.IdentityCommand;
import org.eclipse.gmf.runtime.common.core.command.UnexecutableCommand;
import org.eclipse.gmf.runtime.emf.type.core.edithelper.AbstractEditHelper;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateRelationshipRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyReferenceRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.ReorientReferenceRelationshipRequest;

/**
 * Edit Helper for subtrees of a Tree Model.
 */
public class SubtreeEditHelper extends AbstractEditHelper {

    /**
     * Gets the default containment feature.
     * 
     * @param eclass the eclass
     * 
     * @return the default containment feature
     */
    @Override
    protected EReference getDefaultContainmentFeature(EClass eclass) {
        // Any TreeNode subtype created under a node goes into that node's children.
        if (TreePackage.Literals.TREE_NODE.isSuperTypeOf(eclass)) {
            return TreePackage.Literals.TREE_NODE__CHILDREN;
        }
        return null;
    }

    /**
     * Gets the create command. A tree node without a parent cannot be created when the document already has an
     * active root node.
     * 
     * @param request the request
     * 
     * @return the create command
     */
    @Override
    protected ICommand getCreateCommand(CreateElementRequest request) {
        EClass eClass = request.getElementType().getEClass();
        if (TreePackage.Literals.TREE_NODE.isSuperTypeOf(eClass)) {
            // This parameter key must match the one used by the request creator;
            // TreeDocumentEditHelper reads the same key.
            IAdaptable parent = (IAdaptable)request.getParameter("treeagepro.param.nodeParent");
            // The container is a TreeDocument for a root node, or a TreeNode for a child node.
            TreeDocument container = request.getContainer() instanceof TreeDocument ? (TreeDocument)request.getContainer() : null;
            // A node without a parent would become a second root beside the active one.
            if (parent == null && container != null && container.getActiveRootNode() != null) {
                return UnexecutableCommand.INSTANCE;
            }
        }
        return super.getCreateCommand(request);
    }

    /**
     * Gets the create relationship command.
     * 
     * @param req the req
     * 
     * @return the create relationship command
     */
    @Override
    protected ICommand getCreateRelationshipCommand(CreateRelationshipRequest req) {
        // Both ends, when present, must be TreeNodes, or the casts throw.
        TreeNode source = (TreeNode)req.getSource();
        TreeNode target = (TreeNode)req.getTarget();
        ICommand command = null;
        if (source != null && target != null) {
            // A link is modelled as appending the target to the source's children (no key).
            command =
                new SetCommand(req.getEditingDomain(), source, TreePackage.Literals.TREE_NODE__CHILDREN, target, /* Index */
                SetCommand.NO_INDEX);
        } else {
            // With either end missing, an identity command that changes nothing is returned
            // instead of refusing the request.
            command = IdentityCommand.INSTANCE;
        }
        return command;
    }

    /**
     * Returns the compound command to reorient an existing node or edge relationship.
     * 
     * @param request the request for reorienting an existing relationship connection
     * 
     * @return unexecutable command, when the target is not the end being reoriented, otherwise a compound reorientation command
     */
    @Override
    protected ICommand getReorientReferenceRelationshipCommand(ReorientReferenceRelationshipRequest request) {

        // Only the target end can be reoriented; any attempt to move the source end is refused.
        if (request.getDirection() != ReorientReferenceRelationshipRequest.REORIENT_TARGET) {
            return UnexecutableCommand.INSTANCE;
        }
        TreeNode source = (TreeNode)request.getReferenceOwner();
        TreeNode newTarget = (TreeNode)request.getNewRelationshipEnd();

        CompositeCommand cc = new CompositeCommand(""); //$NON-NLS-1$
        // The two sets run in the order they are added to the composite: children first (the new
        // target takes the old target's place), then parent.
        cc.add(new SetCommand(request.getEditingDomain(), source, TreePackage.Literals.TREE_NODE__CHILDREN, newTarget, /* Index */
        source.getChildren().indexOf(request.getOldRelationshipEnd())));
        cc.add(new SetCommand(request.getEditingDomain(), newTarget, TreePackage.Literals.TREE_NODE__PARENT, source));
        return cc;
    }

    /**
     * Gets the command to be invoked for destroy a reference request.
     * 
     * @param req the request for destroying a reference.
     * 
     * @return the ICommand for destroying a reference
     */
    @Override
    protected ICommand getDestroyReferenceCommand(DestroyReferenceRequest req) {
    	
        // The container must be a TreeNode, the source of the link.
        TreeNode container = (TreeNode)req.getContainer();
        
        CompositeCommand cc = new CompositeCommand(""); //$NON-NLS-1$
        // The null value is allowed for the many-valued children feature only because a key is
        // given: the index of the referenced child.
        cc.add(new SetCommand(req.getEditingDomain(),
                container, // the link source
                TreePackage.Literals.TREE_NODE__CHILDREN, // the link feature
                null, // remove the link from the parent link container
                /* Index */
                container.getChildren().indexOf(req.getReferencedObject())));
        
        return cc;
    }
}
