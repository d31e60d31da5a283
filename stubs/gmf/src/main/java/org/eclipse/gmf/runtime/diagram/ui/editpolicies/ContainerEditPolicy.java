// Stand-in for GMF's ContainerEditPolicy: the container policy of diagram parts; paste requests ask getPasteCommand
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.PasteViewRequest;
import org.eclipse.gmf.runtime.diagram.ui.requests.RequestConstants;

public class ContainerEditPolicy extends org.eclipse.gef.editpolicies.ContainerEditPolicy {

	@Override
	public Command getCommand(Request request) {
		if (RequestConstants.REQ_PASTE.equals(request.getType()) && request instanceof PasteViewRequest paste) {
			return getPasteCommand(paste);
		}
		return super.getCommand(request);
	}

	protected Command getPasteCommand(PasteViewRequest request) {
		return null;
	}

	@Override
	protected Command getCreateCommand(CreateRequest request) {
		return null;
	}

	@Override
	public boolean understandsRequest(Request request) {
		return RequestConstants.REQ_PASTE.equals(request.getType()) || super.understandsRequest(request);
	}
}
