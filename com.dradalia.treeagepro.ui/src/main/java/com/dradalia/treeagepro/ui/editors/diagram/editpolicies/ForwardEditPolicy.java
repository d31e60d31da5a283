/*
 * Makes the host edit part stand in for another edit part on a chosen set of request types. A
 * request matches only when its type is the very same object as one of the listed types. For a
 * match the host reports itself as the target and passes the target a ForwardedRequest that
 * carries the host as sender and the original extended data, then returns the target's command.
 * Other requests use the AbstractEditPolicy defaults.
 */
package com.dradalia.treeagepro.ui.editors.diagram.editpolicies;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gef.requests.ForwardedRequest;

public class ForwardEditPolicy extends AbstractEditPolicy {

	private final EditPart target;
	private final Object[] requestTypes;
	
	public ForwardEditPolicy(EditPart target, Object... requestTypes) {
		super();
		this.target = target;
		this.requestTypes = requestTypes;
	}
	
	private boolean shouldForward(Request request) {
		for (Object type : requestTypes) {
			// Identity comparison, not equals, so an equal string held in a different object does
			// not match.
			if (type == request.getType())
				return true;
		}
		return false;
	}
	
	@Override
	public boolean understandsRequest(Request request) {
		if (shouldForward(request) && target.understandsRequest(request))
			return true;
		return false;
	}
	
	@Override
	public EditPart getTargetEditPart(Request request) {
		if (shouldForward(request))
			return getHost();
		
		return super.getTargetEditPart(request);
	}
	
	@Override
	public Command getCommand(Request request) {
		if (shouldForward(request)) {
			ForwardedRequest forwarded = new ForwardedRequest(request.getType(), getHost());
			forwarded.setExtendedData(request.getExtendedData());
			return target.getCommand(forwarded);
		}			
		
		return super.getCommand(request);
	}
}
