/*
 * Removes one bendpoint from a connection view by index, remembering the point so undo can put it
 * back in the same place.
 */
package com.dradalia.treeagepro.diagram.editor.command;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class DeleteArcBendpointCommand extends Command {

	private final int index;
	private final ConnectionView arc;
	private Point location;

	public DeleteArcBendpointCommand(final int index, final ConnectionView arc) {
		this.index = index;
		this.arc = arc;
	}

	@Override
	public boolean canExecute() {
		// Allowed only when the index lies inside the list; e.g. with two bendpoints, index 2 is
		// refused.
		if (arc != null && arc.getBendpoints().size() > this.index) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void execute() {
		// The point is stored before removal, and undo inserts it back at the same index.
		location = arc.getBendpoints().get(index);
		arc.getBendpoints().remove(index);
	}

	@Override
	public void undo() {
		arc.getBendpoints().add(index, location);
	}
}
