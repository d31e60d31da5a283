// Stand-in for GMF's PropertyHandlerEditPolicy: a ChangePropertyValueRequest sets the property on the host's view
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.AbstractEditPolicy;
import org.eclipse.gmf.runtime.diagram.core.commands.SetPropertyCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.ChangePropertyValueRequest;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;

public class PropertyHandlerEditPolicy extends AbstractEditPolicy {

	@Override
	public Command getCommand(Request request) {
		if (request instanceof ChangePropertyValueRequest r && getHost() instanceof IGraphicalEditPart host && host.getNotationView() != null) {
			return new ICommandProxy(new SetPropertyCommand(host.getEditingDomain(), new EObjectAdapter(host.getNotationView()), r.getPropertyID(),
					r.getPropertyName(), r.getValue()));
		}
		return null;
	}

	@Override
	public boolean understandsRequest(Request request) {
		return request instanceof ChangePropertyValueRequest;
	}
}
