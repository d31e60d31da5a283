// Stand-in for GMF's DragDropEditPolicy: the policy that answers drops of objects on a part (none by default)
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;

public class DragDropEditPolicy extends GraphicalEditPolicy {

	@Override
	public Command getCommand(Request request) {
		return null;
	}

	@Override
	public boolean understandsRequest(Request request) {
		return "drop_objects".equals(request.getType());
	}
}
