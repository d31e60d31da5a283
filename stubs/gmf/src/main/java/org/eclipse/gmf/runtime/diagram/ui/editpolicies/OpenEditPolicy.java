// Stand-in for GMF's OpenEditPolicy: gives the command run when a part is opened (double-clicked)
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;

public abstract class OpenEditPolicy extends AbstractEditPolicy {

	@Override
	public Command getCommand(Request request) {
		return understandsRequest(request) ? getOpenCommand(request) : null;
	}

	@Override
	public boolean understandsRequest(Request request) {
		return RequestConstants.REQ_OPEN.equals(request.getType());
	}

	protected abstract Command getOpenCommand(Request request);
}
