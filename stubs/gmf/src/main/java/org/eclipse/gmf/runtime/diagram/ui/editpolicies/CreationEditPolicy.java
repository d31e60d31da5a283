// Stand-in for GMF's CreationEditPolicy: creates the views a CreateViewRequest describes inside the host's view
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
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;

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
		for (Object d : request.getViewDescriptors()) {
			cc.compose(new CreateCommand(host.getEditingDomain(), (CreateViewRequest.ViewDescriptor) d, host.getNotationView()));
		}
		return new ICommandProxy(cc.reduce());
	}

	@Override
	public boolean understandsRequest(Request request) {
		return RequestConstants.REQ_CREATE.equals(request.getType()) && request instanceof CreateViewRequest;
	}

	@Override
	public EditPart getTargetEditPart(Request request) {
		return understandsRequest(request) ? getHost() : null;
	}
}
