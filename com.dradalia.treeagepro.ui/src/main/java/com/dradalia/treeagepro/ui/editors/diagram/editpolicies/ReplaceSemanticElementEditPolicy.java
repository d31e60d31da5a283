/*
 * Replaces the tree node behind a host edit part by a new node, built as one undoable composite
 * command. The host's view is duplicated with a map from the existing node to the new one, and the
 * copy's node type is changed. The remaining steps need the duplicated view, so they are built
 * later from an adapter over the duplication map: either links are rebuilt and the original is
 * deleted, or, for a detached clone, the clone-master label is removed. The expected-value view is
 * then recreated. The same adapter is handed back through the request so callers can reach the new
 * view.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ui.commands.DuplicateViewsCommandEx;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DeferredCommand;
import com.dradalia.treeagepro.ui.editors.diagram.commands.SetCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeExpectedValuesEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.requests.ReplaceSemanticElementRequest;
import com.dradalia.treeagepro.ui.editors.diagram.util.Branch;
import com.dradalia.treeagepro.ui.editors.diagram.util.CommandUtil;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.MappedAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.diagram.core.commands.DeleteCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.DuplicateRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.RefreshConnectionsRequest;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.notation.View;

public class ReplaceSemanticElementEditPolicy extends AbstractEditPolicy {

	public ReplaceSemanticElementEditPolicy() {
		super();
	}

	@Override
	public boolean understandsRequest(Request request) {
		return request instanceof ReplaceSemanticElementRequest;
	}
	
	@Override
	public EditPart getTargetEditPart(Request request) {
		if (understandsRequest(request)) {
			return getHost();
		}

		return null;
	}

	@Override
	public Command getCommand(Request request) {
		if (request instanceof ReplaceSemanticElementRequest)
			return getReplaceSemanticElementCommand((ReplaceSemanticElementRequest) request);
		return null;
	}
	
	protected Command getReplaceSemanticElementCommand(final ReplaceSemanticElementRequest request) {		
		final TreeNodeEditPart nodeEditPart = request.getNodeEditPart();
		TreeNode existingNode = request.getNodeEditPart().getSemanticNode();
		TreeNode newNode = request.getNewNode();
		// A new node may already belong to a document only when a clone is being detached.
		assert newNode.getDocument() == null || request.isDetachCloneRequest();
		
		// A type that allows fewer children than the new node already has is refused; for example,
		// with a maximum of 2 and 3 children the result is UnexecutableCommand.
		final int maxChildrenCount = TreeEditUtil.getMaxChildrenCount(newNode.getNodeType());
		if (newNode.getChildren().size() > maxChildrenCount) {
			return UnexecutableCommand.INSTANCE;
		}

		final CompositeCommand command = new CompositeCommand(Messages.cmd_ReplaceSemanticElementEditPolicy_cmd_changeNodeOutline);

		// In an ordinary replacement the new node joins the existing node's clone master through
		// its index. Detaching a clone leaves that link off.
		if (!request.isDetachCloneRequest()) {
			assert newNode.getCloneMaster() == null : "Clone master already set";
			TreeNode cloneMaster = existingNode.getCloneMaster();
			if (cloneMaster != null) {
				newNode.setAttachToCloneMaster(cloneMaster.getCloneMasterIndex());
			}
		}
		
		ArrayList oldViews = new ArrayList(1);
		// Only the host's own view is duplicated. The map makes the duplicate refer to the new
		// node instead of the existing one; the duplication adds the view copies to it.
		oldViews.add(nodeEditPart.getModel());
		DuplicateViewsCommandEx duplicate = new DuplicateViewsCommandEx(
				nodeEditPart.getEditingDomain(), command.getLabel(), 
				new DuplicateRequest(), 
				oldViews, 
				new HashMap(Collections.singletonMap(existingNode, newNode)),
				TreeLayoutEditPolicy.UNDEFINED_POINT);
		
		command.add(
				CommandUtil.getDuplicateViewsAndChangeTypeCommand(duplicate, newNode.getNodeType()));
		
		// Built from the duplication map and the host's original view, so it can only yield the
		// copied view once the duplicate has run.
		final MappedAdapter viewAdapter = new MappedAdapter(duplicate.getAllDuplicatedObjectsMap(), nodeEditPart.getModel());
		
		// restore connections
		command.add(
				new CommandProxy(
						new DeferredCommand(Messages.cmd_ReplaceSemanticElementEditPolicy_RestoreReferences) {
							@Override
							protected Command createCommand() {
								View view = ((IAdaptable) viewAdapter).getAdapter(View.class);
								// The new edit part is taken from the viewer registry by the
								// duplicated view, so the viewer must already have created that
								// part.
								TreeNodeEditPart newNodeEP = (TreeNodeEditPart) getHost().getViewer().getEditPartRegistry().get(view);
								// Both branches receive the original host part and the new part,
								// in that order.
								if (request.isDetachCloneRequest())
									return getCopyReferencesForClone(nodeEditPart, newNodeEP);
								else
									return getCopyReferencesAndDeleteOriginalCommand(nodeEditPart, newNodeEP);
							}
						}));
		
		// restore expected value links
		command.add(
				new CommandProxy(
						new DeferredCommand(Messages.cmd_ReplaceSemanticElementEditPolicy_RestoreExpectedValues) {
							@Override
							protected Command createCommand() {
								View newNode = ((IAdaptable) viewAdapter).getAdapter(View.class);
								// The expected-values part is found as a sibling under the
								// document part. This cast fails if the host's parent is not a
								// TreeDocumentEditPart.
								TreeExpectedValuesEditPart expectedValEP = (TreeExpectedValuesEditPart) ((TreeDocumentEditPart) getHost().getParent()).getChildBySemanticHint("TreeExpectedValues");		
								return CommandUtil.getCreateExpectedValueCommand(new EObjectAdapter(newNode), expectedValEP);								
							}
						}));
		
		request.setNewNodeNotationAdapter(viewAdapter);
		// The composite is reduced before it is wrapped for GEF.
		return new ICommandProxy(command.reduce());
	}
	
	/**
	 * Only drops the clone-master index label under the new node's view, if it has one. No
	 * connections are copied.
	 */
	private Command getCopyReferencesForClone(TreeNodeEditPart clone1NodeEP, TreeNodeEditPart clone2NodeEP) {
		CompoundCommand command = new CompoundCommand(Messages.cmd_ReplaceSemanticElementEditPolicy_cmd_copyReferences);
		IGraphicalEditPart clone2CloneMasterEP;
		if ((clone2CloneMasterEP = clone2NodeEP.getChildBySemanticHint("TreeNode_CloneMasterIndex")) != null) {
			DeleteCommand deleteCloneMaster = new DeleteCommand(clone2NodeEP.getEditingDomain(), clone2CloneMasterEP.getNotationView());
			command.add(new ICommandProxy(deleteCloneMaster));
		}
		return command.unwrap();
	}
	
	private Command getCopyReferencesAndDeleteOriginalCommand(TreeNodeEditPart clone1NodeEP, TreeNodeEditPart clone2NodeEP) {
		TreeNode clone2Node = clone2NodeEP.getSemanticNode();
		CompoundCommand command = new CompoundCommand(Messages.cmd_ReplaceSemanticElementEditPolicy_cmd_copyReferences);
		
		// The duplicate is linked to the original's parent at the original's index, before the original is deleted.
		TreeNodeEditPart parentEP = TreeEditUtil.getParent(clone1NodeEP);
		if (parentEP != null) {
			// Using the original's semantic index lets the new node take the same place among its
			// parent's children.
			command.add(getCreateConnectionViewCommand("TreeConnection", parentEP, clone2NodeEP, clone1NodeEP.getSemantic().getIndex()));
		}
		
		// Built with an empty list for the children feature of the new node.
		SetCommand removeChildren = new SetCommand(clone2NodeEP.getEditingDomain(), clone2Node, TreePackage.Literals.TREE_NODE__CHILDREN, Collections.EMPTY_LIST, 0);
		command.add(new ICommandProxy(removeChildren));
				
		// delete orphaned nodes afterwards
		final Branch orphaned = new Branch(clone1NodeEP); 					
		for (TreeNodeEditPart childEP : TreeEditUtil.getChildren(clone1NodeEP)) {
			if (!clone2Node.getChildren().contains(childEP.getSemanticNode())) {
				orphaned.union(Branch.createFull(childEP, -1, -1)); 		
			}
		}
		command.add(new DeferredCommand(Messages.cmd_ReplaceSemanticElementEditPolicy_RemoveDisconnected) {
			@Override
			protected Command createCommand() {
				// The delete request is made only when the deferred command builds its inner
				// command. It covers every node gathered in the branch and is answered by the
				// host's own policies.
				GroupRequest deleteReq = new GroupRequest("delete tree nodes");
				deleteReq.setEditParts(orphaned.getNodes());
				return getHost().getCommand(deleteReq);
			}
		});
		
		return command.unwrap();
	}

	/**
	 * Asks the host for a command of type refresh_connections_clone. The two shapes are listed
	 * source first, then target, and the child index and connection type go in extended data for
	 * whichever policy handles that type.
	 */
	private Command getCreateConnectionViewCommand(String connType, EditPart sourceEP, EditPart targetEP, int index) {
		RefreshConnectionsRequest createConnections = new RefreshConnectionsRequest(new ArrayList(2));
		createConnections.setType("refresh_connections_clone");
		createConnections.getShapes().add(sourceEP);
		createConnections.getShapes().add(targetEP);
		Map extendedData = createConnections.getExtendedData();
		extendedData.put("treeagepro.param.nodeIndex", index);		
		extendedData.put("treeagepro.param.connectionType", connType);
		return getHost().getCommand(createConnections);
	}
}
