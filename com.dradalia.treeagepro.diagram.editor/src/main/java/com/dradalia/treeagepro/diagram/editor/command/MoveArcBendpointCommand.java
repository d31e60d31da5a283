/*
 * Moves one bendpoint of a connection view by replacing the point at a given index, and undo puts
 * the earlier point back.
 */
package com.dradalia.treeagepro.diagram.editor.command;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class MoveArcBendpointCommand extends Command {

	private final int index;
	private Point oldLocation;
	private final Point newLocation;
	private final ConnectionView arc;

	public MoveArcBendpointCommand(final int index, final ConnectionView arc, final Point newLocation) {
		super("Move Bendpoint");
		this.index = index;
		this.arc = arc;
		this.newLocation = newLocation;
	}

	@Override
	public void execute() {
		// The old point is read only on the first execute, so a redo keeps the position from
		// before the first move.
		if (oldLocation == null) {
			oldLocation = arc.getBendpoints().get(index);
		}
		// Replacing in place leaves the list size and other indices unchanged.
		arc.getBendpoints().set(index, newLocation);
	}

	@Override
	public void undo() {
		arc.getBendpoints().set(index, oldLocation);
	}
}
