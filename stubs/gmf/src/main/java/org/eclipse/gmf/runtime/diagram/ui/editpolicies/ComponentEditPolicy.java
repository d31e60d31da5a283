// Stand-in for GMF's ComponentEditPolicy: deleting a part deletes its view
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.diagram.core.commands.DeleteCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;

public class ComponentEditPolicy extends org.eclipse.gef.editpolicies.ComponentEditPolicy {

	@Override
	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		IGraphicalEditPart host = (IGraphicalEditPart) getHost();
		return new ICommandProxy(new DeleteCommand(host.getEditingDomain(), host.getNotationView()));
	}
}
