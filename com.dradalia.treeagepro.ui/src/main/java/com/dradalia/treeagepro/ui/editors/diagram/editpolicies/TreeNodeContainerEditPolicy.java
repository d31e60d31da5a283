/*
 * Decides which child views a tree node's view accepts: it creates at most one collapser child
 * view, accepts one moved note, claims deletes of an allowed child, and hands pastes to the parent
 * edit part with the node attached. getCreateViewDescriptor is the shared gate for both targeting
 * and building create commands, so a create request reaches the host only when getCreateCommand
 * will also accept it. hasChild checks the host's existing children by semantic hint, which keeps
 * each node to a single collapser and a single note.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.diagram.core.commands.AddCommand;
import org.eclipse.gmf.runtime.diagram.core.util.ViewType;
import org.eclipse.gmf.runtime.diagram.ui.commands.CreateCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.PasteViewRequest;

/**
 * The container edit policy for a tree node. Allows the node to accept a
 * collapser child view and a note.
 */
public class TreeNodeContainerEditPolicy extends ContainerEditPolicy {

	/**
	 * View types this node may create as children and may be targeted to delete; only
	 * "TreeNode_Collapser" is added, in the constructor. Notes are not in this set and are handled
	 * by getAddCommand instead.
	 */
	private final Set<String> allowedChildren = new HashSet<String>();

	public TreeNodeContainerEditPolicy() {
		super();
		allowedChildren.add("TreeNode_Collapser");
	}

	@Override
	public void activate() {
		super.activate();
	}

	/**
	 * Targets the host for creating or deleting allowed child views.
	 * 
	 * @see org.eclipse.gef.EditPolicy#getTargetEditPart(org.eclipse.gef.Request)
	 */
	public EditPart getTargetEditPart(final Request request) {
		// A create request that passes the gate targets the host directly instead of going through
		// the superclass lookup.
		if (getCreateViewDescriptor(request) != null) {
			return getHost();
		} else if ("delete".equals(request.getType())) {
			// Assumes any "delete" request is a GroupRequest; only a delete of exactly one
			// graphical part whose view type is in allowedChildren is claimed here, and a delete
			// of several parts falls through to the superclass.
			@SuppressWarnings("unchecked")
			final List<EditPart> ep = ((GroupRequest) request).getEditParts();
			final Object o;
			if (ep != null && ep.size() == 1
					&& (o = ep.get(0)) instanceof IGraphicalEditPart) {
				final IGraphicalEditPart child = (IGraphicalEditPart) o;
				if (allowedChildren.contains(child.getNotationView().getType())) {
					return getHost();
				}
			}
		}
		return super.getTargetEditPart(request);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Command getPasteCommand(final PasteViewRequest request) {
		// Stores the host under the node-parent key so the parent's command for this paste knows
		// which node it is pasting onto.
		request.getExtendedData().put(
				"treeagepro.param.nodeParent", getHost());
		return getHost().getParent().getCommand(request);
	}

	@SuppressWarnings("unchecked")
	protected Command getCreateCommand(final CreateRequest request) {
		final CreateViewRequest.ViewDescriptor descriptor = getCreateViewDescriptor(request);
		// Null when the gate fails, for example a request with two descriptors or a collapser
		// request on a node that already has one.
		if (descriptor == null) {
			return null;
		}
		final TreeNodeEditPart treeNodeEditPart = (TreeNodeEditPart) getHost();
		// The new view is created as a child of the host's notation view.
		final CreateCommand cmd = new CreateCommand(
				treeNodeEditPart.getEditingDomain(), descriptor,
				treeNodeEditPart.getNotationView());
		return new ICommandProxy(cmd);
	}

	@SuppressWarnings("unchecked")
	protected Command getAddCommand(final GroupRequest request) {
		// Refuses when the node already has a note or the request moves zero or several parts, so
		// a node holds at most one note.
		if (hasChild(ViewType.NOTE) || request.getEditParts().size() != 1) {
			return null;
		}
		final GraphicalEditPart child = (GraphicalEditPart) request
				.getEditParts().get(0);
		// Only note views may be added; any other view type gets no command.
		if (!ViewType.NOTE.equals(child.getNotationView().getType())) {
			return null;
		}
		final TreeNodeEditPart treeNodeEditPart = (TreeNodeEditPart) getHost();
		final AddCommand cmd = new AddCommand(
				treeNodeEditPart.getEditingDomain(), treeNodeEditPart, child);
		return new ICommandProxy(cmd);
	}

	/**
	 * Check if the host has a child with the given semantic hint
	 * 
	 * @return true if we have such a child
	 */
	private boolean hasChild(final String viewType) {
		final GraphicalEditPart treeNodeEditPart = (GraphicalEditPart) getHost();
		return treeNodeEditPart.getChildBySemanticHint(viewType) != null;
	}

	@SuppressWarnings("unchecked")
	private CreateViewRequest.ViewDescriptor getCreateViewDescriptor(final Request request) {
		if (request instanceof CreateViewRequest) {
			final CreateViewRequest viewRequest = (CreateViewRequest) request;
			// Requests carrying several descriptors are never accepted, even if each is an allowed
			// type.
			if (viewRequest.getViewDescriptors().size() != 1) {
				return null;
			}
			final CreateViewRequest.ViewDescriptor descriptor = (CreateViewRequest.ViewDescriptor) viewRequest
					.getViewDescriptors().get(0);
			// The hint must be allowed and not yet present on the host; a second collapser request
			// returns null.
			if (allowedChildren.contains(descriptor.getSemanticHint())
					&& !hasChild(descriptor.getSemanticHint())) {
				return descriptor;
			}
			return null;
		}
		return null;
	}
}
