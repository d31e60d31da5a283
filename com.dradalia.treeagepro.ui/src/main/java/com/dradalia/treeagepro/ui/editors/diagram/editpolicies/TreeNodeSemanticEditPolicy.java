/*
 * Turns wrapped semantic edit requests on a tree node into commands. getCommand unwraps a "wrap
 * semantic request", completeRequest fills destroy requests in with the host's tree node, and
 * getSemanticCommand asks the element type registry for the edit command. For destroy requests
 * that command is composed with deletion of the host's notation view, so the model element and its
 * view are removed together. Any EditCommandRequestWrapper is understood and targets the host.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;

import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.diagram.core.commands.DeleteCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.EditCommandRequestWrapper;
import org.eclipse.gmf.runtime.emf.commands.core.command.CompositeTransactionalCommand;
import org.eclipse.gmf.runtime.emf.type.core.ElementTypeRegistry;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyElementRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyReferenceRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyRequest;
import org.eclipse.gmf.runtime.emf.type.core.requests.IEditCommandRequest;
import org.eclipse.gmf.runtime.notation.View;

/**
 * Processes wrapped semantic requests for a tree node.
 */
public class TreeNodeSemanticEditPolicy extends AbstractEditPolicy {

	public Command getCommand(final Request request) {
		if ("wrap semantic request".equals(request.getType())) {
			return getSemanticCommand(((EditCommandRequestWrapper) request)
					.getEditCommandRequest());
		}
		return super.getCommand(request);
	}

	protected Command getSemanticCommand(final IEditCommandRequest request) {
		// The request is completed first because the element type lookup uses the completed
		// request's edit helper context.
		final IEditCommandRequest completedRequest = completeRequest(request);
		ICommand cmd = null;
		final Object editHelperContext = completedRequest.getEditHelperContext();
		final IElementType elementType = ElementTypeRegistry.getInstance()
				.getElementType(editHelperContext);
		// With no registered element type, a context that is itself a command is used directly.
		if (elementType == null && editHelperContext instanceof ICommand) {
			cmd = (ICommand) editHelperContext;
		} else if (elementType != null) {
			cmd = elementType.getEditCommand(completedRequest);
		}
		// No command means the request cannot be carried out on this node.
		if (cmd == null) {
			return null;
		}
		ICommandProxy proxy = new ICommandProxy(cmd);
		// For destroys the semantic command runs first, then the host's view is deleted, both in
		// one composite transactional command.
		if (completedRequest instanceof DestroyRequest) {
			final TransactionalEditingDomain domain = ((IGraphicalEditPart) getHost())
					.getEditingDomain();
			final DeleteCommand viewCmd = new DeleteCommand(domain,
					(View) getHost().getModel());
			final CompositeTransactionalCommand composite = new CompositeTransactionalCommand(
					domain, cmd.getLabel());
			composite.setTransactionNestingEnabled(true);
			composite.compose(cmd);
			composite.compose(viewCmd);

			proxy = new ICommandProxy(composite);
		}
		return proxy;
	}

	public EditPart getTargetEditPart(final Request request) {
		if (understandsRequest(request)) {
			return getHost();
		}
		return super.getTargetEditPart(request);
	}

	public boolean understandsRequest(final Request request) {
		// Every wrapped edit request is understood, whatever it wraps.
		return request instanceof EditCommandRequestWrapper;
	}

	private TreeNode getTreeNode() {
		return ((TreeNodeEditPart) getHost()).getSemanticNode();
	}

	protected IEditCommandRequest completeRequest(
			final IEditCommandRequest cmdRequest) {
		IEditCommandRequest result = cmdRequest;
		// Requests other than destroy requests are returned unchanged.
		if (result instanceof DestroyRequest) {
			final DestroyRequest destroyRequest = (DestroyRequest) result;
			final TreeNode element = getTreeNode();
			// A reference destroy gets the host's editing domain, the node as the referenced
			// object, and the node's parent as container, or null when there is no node.
			if (result instanceof DestroyReferenceRequest) {
				final DestroyReferenceRequest theRequest = (DestroyReferenceRequest) result;
				theRequest.setEditingDomain(((IGraphicalEditPart) getHost())
						.getEditingDomain());
				theRequest.setContainer(element == null ? null : element
						.getParent());
				theRequest.setReferencedObject(element);
			} else if (result instanceof DestroyElementRequest) {
				// An element destroy is pointed at the host's node and its parameters are cleared.
				final DestroyElementRequest theRequest = (DestroyElementRequest) result;
				theRequest.setElementToDestroy(element);
				theRequest.getParameters().clear();
			} else {
				// Any other destroy request is replaced by a new element destroy for the node,
				// keeping the original editing domain, confirmation flag and parameters.
				final DestroyElementRequest request = new DestroyElementRequest(
						result.getEditingDomain(), element,
						destroyRequest.isConfirmationRequired());
				request.addParameters(result.getParameters());
				result = request;
			}
		}

		return result;
	}

}
