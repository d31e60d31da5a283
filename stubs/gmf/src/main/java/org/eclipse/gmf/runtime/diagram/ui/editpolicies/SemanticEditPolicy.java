// Stand-in for GMF's SemanticEditPolicy: turns semantic edit requests on a part's element into its element type's edit command
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.EditCommandRequestWrapper;
import org.eclipse.gmf.runtime.emf.type.core.ElementTypeRegistry;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;
import org.eclipse.gmf.runtime.emf.type.core.requests.IEditCommandRequest;

public class SemanticEditPolicy extends AbstractEditPolicy {

	@Override
	public Command getCommand(Request request) {
		if (!(request instanceof EditCommandRequestWrapper wrapper) || !(getHost() instanceof IGraphicalEditPart host)) {
			return null;
		}
		EObject element = host.resolveSemanticElement();
		IEditCommandRequest edit = wrapper.getEditCommandRequest();
		IElementType type = element == null ? null : ElementTypeRegistry.getInstance().getElementType(element);
		ICommand cmd = type == null ? null : type.getEditCommand(edit);
		return cmd == null ? null : new ICommandProxy(cmd);
	}

	@Override
	public boolean understandsRequest(Request request) {
		return request instanceof EditCommandRequestWrapper;
	}
}
