/*
 * Connects two state nodes with a transition arc, adding it to both the view container and the
 * underlying model container. Source and target must be set before execute, since canExecute is
 * false until both are; for a self-loop the point given to setStart becomes a bendpoint.
 */
package com.dradalia.treeagepro.stdx.editor.command;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class CreateArcCommand extends Command {

	private NodeView source;
	private NodeView target;
	private final ConnectionView arc;
	private final ContainerView container;
	private Point start;
	private boolean bendpointAdded;

	public CreateArcCommand(ConnectionView a, ContainerView dv) {
		super("Create Arc");
		arc = a;
		container = dv;
	}

	@Override
	public boolean canExecute() {
		if (source == null || target == null || arc == null)
			return false;
		return true;
	}

	public void execute() {
		arc.setSource(source);
		arc.getConnection().setSource(source.getNode());
		arc.setTarget(target);
		arc.getConnection().setTarget(target.getNode());
		if (arc.getSource() == arc.getTarget()) {
			// Records whether the bendpoint went in, so undo removes it only in that case; with no
			// start set, (0, 0) is used.
			bendpointAdded = arc.getBendpoints().add(nullSafeStart());
		}
		container.getConnections().add(arc);
		container.getContainer().getConnections().add(arc.getConnection());
	}

	@Override
	public void undo() {
		// Removes the arc from both lists and the self-loop bendpoint added by execute; its endpoints stay set.
		if (bendpointAdded) {
			arc.getBendpoints().remove(nullSafeStart());
		}
		container.getConnections().remove(arc);
		container.getContainer().getConnections().remove(arc.getConnection());
	}

	public void setTarget(NodeView newTarget) {
		target = newTarget;
	}

	public void setSource(NodeView newSource) {
		source = newSource;
	}

	/**
	 * Returns a new point on each call when start is null, so the remove in undo relies on Point
	 * equality rather than identity.
	 */
	private Point nullSafeStart() {
		return start != null ? start : new Point(0, 0);
	}

	public void setStart(Point start) {
		this.start = start;
	}

}
