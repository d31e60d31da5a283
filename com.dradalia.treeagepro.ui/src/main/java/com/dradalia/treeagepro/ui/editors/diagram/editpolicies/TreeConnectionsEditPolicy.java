/*
 * Builds the commands that create links between tree nodes when the diagram asks for connections
 * to be refreshed. Only RefreshConnectionsRequest is handled. Its shape list is read either as a
 * new-element descriptor, whose request parameters name a parent and children, or as a pair of
 * existing tree node edit parts passed to CommandUtil. The host, captured on activation, supplies
 * the viewer that every link command uses.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.model.tree.TreePackage;
import com.dradalia.treeagepro.ui.editors.diagram.commands.DeferredCreateRelationshipCommand;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeDocumentTreeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.CommandUtil;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewAndElementRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.RefreshConnectionsRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

/**
 * Implementation of edit policy in charge of creating links (connections).
 */
public class TreeConnectionsEditPolicy
		extends AbstractEditPolicy {

	/**
	 * Host cast at activation; the policy expects to sit on a TreeDocumentTreeEditPart and needs
	 * activate to run before any command is requested.
	 */
	private TreeDocumentTreeEditPart treeDocumentTree;


	@Override
	public void activate() {
		treeDocumentTree = (TreeDocumentTreeEditPart) getHost();
	}

	@Override
	public boolean understandsRequest(Request request) {

		if (request instanceof RefreshConnectionsRequest) {
			return true;
		}

		return super.understandsRequest(request);
	}

	@Override
	public Command getCommand(Request request) {

		if (request instanceof RefreshConnectionsRequest) {
			return getRefreshConnectionsCommand((RefreshConnectionsRequest) request);
		}

		return super.getCommand(request);
	}

	@SuppressWarnings("unchecked")
	private Command getRefreshConnectionsCommand(RefreshConnectionsRequest request) {

		Command cmd = null;
		List<Object> viewDescriptors = request.getShapes();

		// An empty shape list, or a type other than the two handled below, leaves the result null
		// so the policy contributes nothing.
		if (!viewDescriptors.isEmpty()) {

			Object type = request.getType();
			Object descriptor = viewDescriptors.get(0);

			if ("refresh_connections".equals(type)) { //$NON-NLS-1$

				if (descriptor instanceof CreateViewAndElementRequest.ViewAndElementDescriptor) {
					cmd = getCreateRelationshipCommand((CreateViewAndElementRequest.ViewAndElementDescriptor) descriptor);
				}
				else if (descriptor instanceof TreeNodeEditPart) {

					// Two existing nodes are linked, the first shape with the second, so the list
					// must hold at least two TreeNodeEditParts.
					cmd = new ICommandProxy(
							CommandUtil.getCreateRelationshipCommand((TreeNodeEditPart) descriptor,
									(TreeNodeEditPart) viewDescriptors.get(1), treeDocumentTree.getViewer(),
									request.getExtendedData()));
				}
			}
			else if ("refresh_connections_clone".equals(type)) { //$NON-NLS-1$

				// Clone refreshes skip the descriptor check and always treat the first two shapes
				// as tree node edit parts to link.
				cmd = new ICommandProxy(
						CommandUtil.getCreateRelationshipCommand((TreeNodeEditPart) descriptor,
								(TreeNodeEditPart) viewDescriptors.get(1), treeDocumentTree.getViewer(),
								request.getExtendedData()));
			}
		}

		return cmd;
	}

	// Produces link creation command.
	private Command getCreateRelationshipCommand(CreateViewAndElementRequest.ViewAndElementDescriptor descriptor) {
		
		CreateElementRequest request = descriptor.getElementAdapter()
				.getAdapter(CreateElementRequest.class);

		// Return if it is not a tree node element type
		if (!TreePackage.Literals.TREE_NODE.isSuperTypeOf(request.getElementType().getEClass())) {
			return null;
		}

		EditPart parent = (EditPart) request.getParameter("treeagepro.param.nodeParent"); //$NON-NLS-1$
		@SuppressWarnings("unchecked")
		List<TreeNodeEditPart> children = (List<TreeNodeEditPart>) request.getParameter("treeagepro.param.nodeChildren"); //$NON-NLS-1$

		// With neither parameter set there is nothing to link, so no command is contributed.
		if (parent == null && children == null) {
			return null;
		}

		// A parent that is not a tree node, or does not allow appending a child, blocks the whole
		// creation with an unexecutable command instead of returning null.
		if (parent != null
				&& !(parent instanceof TreeNodeEditPart
						&& TreeEditUtil.isAppendChildAllowed((TreeNodeEditPart) parent))) {
			return UnexecutableCommand.INSTANCE;
		}

		DeferredCreateRelationshipCommand command = new DeferredCreateRelationshipCommand(treeDocumentTree.getViewer(),
				request.getParameters());

		// The parent is paired with the new element, then the new element with each child: parent
		// P and children A and B give the pairs (P, new), (new, A) and (new, B).
		if (parent != null) {
			command.addRelationshipPair(parent, descriptor);
		}

		if (children != null) {
			for (TreeNodeEditPart child : children) {
				command.addRelationshipPair(descriptor, child);
			}
		}

		return new ICommandProxy(command);
	}
}
