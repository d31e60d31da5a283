/*
 * Removes a connection view from a container view and its connection from the model container. On
 * undo it reconnects both ends and adds them back.
 */
package com.dradalia.treeagepro.diagram.editor.command;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import org.eclipse.gef.commands.Command;

public class DeleteArcCommand extends Command {

	private final ConnectionView arc;
	private NodeView source;
	private NodeView target;
	private final ContainerView container;

	public DeleteArcCommand(final ConnectionView arc, final ContainerView container) {
		super("Delete Arc");
		this.arc = arc;
		this.container = container;
	}

	@Override
	public boolean canExecute() {
		// Only a null arc disables the command.
		if (arc != null) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void execute() {
		container.getConnections().remove(arc);
		container.getContainer().getConnections().remove(arc.getConnection());
		// The ends are recorded on each execute. Undo reapplies them to both the view and its
		// model connection before the arc is added back to the lists.
		source = arc.getSource();
		target = arc.getTarget();
	}

	@Override
	public void undo() {
		arc.setSource(source);
		arc.getConnection().setSource(source.getNode());
		arc.setTarget(target);
		arc.getConnection().setTarget(target.getNode());

		container.getConnections().add(arc);
		container.getContainer().getConnections().add(arc.getConnection());
	}
}
