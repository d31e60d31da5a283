/*
 * Builds the commands that create and reconnect arcs between influence nodes. Creation takes two
 * steps: the source node's request builds a CreateArcCommand and stores it as the start command,
 * and the target node's request completes it. A reconnect deletes the existing arc and recreates
 * the same connection view between the new end points, inside one compound command.
 */
package com.dradalia.treeagepro.indx.editor.policy;

import com.dradalia.treeagepro.diagram.editor.command.DeleteArcCommand;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.indx.editor.command.CreateArcCommand;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.ReconnectRequest;

/**
 * This policy controls the creation and reconnection of arcs.
 */
public class InfluenceGraphicalNodeEditPolicy extends GraphicalNodeEditPolicy {

	@Override
    protected Command getConnectionCompleteCommand(final CreateConnectionRequest req) {
		// Picks up the command stored by getConnectionCreateCommand on the source node and sets
		// this host as the target.
		final CreateArcCommand ca = (CreateArcCommand) req.getStartCommand();
		ca.setTarget((NodeView) getHost().getModel());
		return ca;
	}

	@Override
    protected Command getConnectionCreateCommand(final CreateConnectionRequest req) {
		// The arc is added to the container view that is the host's parent.
		final CreateArcCommand ca = new CreateArcCommand((ConnectionView) req.getNewObject(), (ContainerView) getHost().getParent().getModel());
		ca.setSource((NodeView) getHost().getModel());
		// Stored on the request so the completing target node can finish this same command.
		req.setStartCommand(ca);
		return ca;
	}

	@Override
    protected Command getReconnectTargetCommand(final ReconnectRequest req) {
		// Deletion is added first so the arc is removed before it is recreated from the same view.
		// The existing source is kept and the new target is taken from the request.
		final CompoundCommand command = new CompoundCommand("Reconnect Target"); //$NON-NLS-1$
		final ConnectionView connection = (ConnectionView) req.getConnectionEditPart().getModel();
		command.add(new DeleteArcCommand(connection, (ContainerView) getHost().getParent().getModel()));
		final CreateArcCommand newConnection = new CreateArcCommand(connection, (ContainerView) getHost().getParent().getModel());
		newConnection.setSource(connection.getSource());
		newConnection.setTarget((NodeView) req.getTarget().getModel());
		command.add(newConnection);
		return command;

	}

	@Override
    protected Command getReconnectSourceCommand(final ReconnectRequest req) {
		final CompoundCommand command = new CompoundCommand("Reconnect Source"); //$NON-NLS-1$
		final ConnectionView connection = (ConnectionView) req.getConnectionEditPart().getModel();
		command.add(new DeleteArcCommand(connection, (ContainerView) getHost().getParent().getModel()));
		final CreateArcCommand newConnection = new CreateArcCommand(connection, (ContainerView) getHost().getParent().getModel());
		// The request's target edit part is the node the source end is dragged onto, so it becomes
		// the new source. The old target is kept.
		newConnection.setSource((NodeView) req.getTarget().getModel());
		newConnection.setTarget(connection.getTarget());
		command.add(newConnection);
		return command;
	}

}
