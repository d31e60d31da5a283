// Stand-in for GMF's ComponentEditPolicy: deleting a part deletes its view, or, where the policy says so, its semantic
// element through the host's semantic request (which deletes the view too)
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.diagram.core.commands.DeleteCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.EditCommandRequestWrapper;
import org.eclipse.gmf.runtime.emf.type.core.requests.DestroyElementRequest;

public class ComponentEditPolicy extends org.eclipse.gef.editpolicies.ComponentEditPolicy {

	/** Whether deleting the part destroys its semantic element as well as its view. */
	protected boolean shouldDeleteSemantic() {
		return false;
	}

	@Override
	protected Command createDeleteCommand(GroupRequest deleteRequest) {
		IGraphicalEditPart host = (IGraphicalEditPart) getHost();
		if (shouldDeleteSemantic()) {
			Command semantic = host.getCommand(new EditCommandRequestWrapper(
					new DestroyElementRequest(host.getEditingDomain(), host.resolveSemanticElement(), false)));
			if (semantic != null) {
				return semantic;
			}
		}
		return new ICommandProxy(new DeleteCommand(host.getEditingDomain(), host.getNotationView()));
	}
}
