// Stand-in for GMF's CreationEditPolicy: creates the views a CreateViewRequest describes inside the host's view; for a
// CreateViewAndElementRequest the new element first, in the host's element, through the host's semantic request
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.CreateCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewAndElementRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.EditCommandRequestWrapper;
import org.eclipse.gmf.runtime.emf.type.core.requests.CreateElementRequest;

public class CreationEditPolicy extends AbstractEditPolicy {

	@Override
	public Command getCommand(Request request) {
		if (understandsRequest(request)) {
			return getCreateCommand((CreateViewRequest) request);
		}
		return null;
	}

	protected Command getCreateCommand(CreateViewRequest request) {
		IGraphicalEditPart host = (IGraphicalEditPart) getHost();
		CompositeCommand cc = new CompositeCommand("Create views");
		if (request instanceof CreateViewAndElementRequest create) {
			CreateElementRequest element = create.getViewAndElementDescriptor().getCreateElementRequestAdapter().getAdapter(CreateElementRequest.class);
			if (element.getContainer() == null) {
				element.setContainer(host.resolveSemanticElement());
			}
			element.addParameters(request.getExtendedData());
			Command semantic = host.getCommand(new EditCommandRequestWrapper(element));
			if (semantic != null && !semantic.canExecute()) {
				return semantic;
			}
			if (semantic != null) {
				cc.compose(new CommandProxy(semantic));
			}
		}
		for (Object d : request.getViewDescriptors()) {
			cc.compose(new CreateCommand(host.getEditingDomain(), (CreateViewRequest.ViewDescriptor) d, host.getNotationView()));
		}
		return new ICommandProxy(cc.reduce());
	}

	/**
	 * Only creation requests are understood in this stub, unlike GMF's CreationEditPolicy, which
	 * also handles add (reparent) and clone requests.
	 */
	@Override
	public boolean understandsRequest(Request request) {
		return RequestConstants.REQ_CREATE.equals(request.getType()) && request instanceof CreateViewRequest;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		return understandsRequest(request) ? getHost() : null;
	}
}
