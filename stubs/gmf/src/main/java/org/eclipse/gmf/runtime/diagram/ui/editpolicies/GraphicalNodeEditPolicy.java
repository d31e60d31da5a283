// Stand-in for GMF's GraphicalNodeEditPolicy: the connection policy of a node (no connections unless a subclass makes them)
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.gmf.runtime.diagram.ui.editparts.INodeEditPart;

public class GraphicalNodeEditPolicy extends org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy {

	protected INodeEditPart getConnectableEditPart() {
		return getHost() instanceof INodeEditPart n ? n : null;
	}

	protected ConnectionAnchor getTargetConnectionAnchor(CreateConnectionRequest request) {
		INodeEditPart node = getConnectableEditPart();
		return node == null ? null : node.getTargetConnectionAnchor(request);
	}

	/**
	 * The connection and reconnection commands are always null in this stub, unlike GMF, which
	 * builds commands that create or reconnect edge views.
	 */
	@Override
	protected Command getConnectionCompleteCommand(CreateConnectionRequest request) {
		return null;
	}

	@Override
	protected Command getConnectionCreateCommand(CreateConnectionRequest request) {
		return null;
	}

	@Override
	protected Command getReconnectTargetCommand(ReconnectRequest request) {
		return null;
	}

	@Override
	protected Command getReconnectSourceCommand(ReconnectRequest request) {
		return null;
	}
}
