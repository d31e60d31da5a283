/*
 * Inserts a bendpoint into a connection view's bendpoint list at a given index, and removes it
 * again on undo.
 */
package com.dradalia.treeagepro.diagram.editor.command;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class CreateArcBendpointCommand extends Command {

	private final int index;
	private final Point location;
	private final ConnectionView arc;

	public CreateArcBendpointCommand(final int index, final Point location, final ConnectionView arc) {
		super("Create Bendpoint");
		this.index = index;
		this.location = location;
		this.arc = arc;
	}

	@Override
	public void execute() {
		arc.getBendpoints().add(index, location);
	}

	@Override
	public void undo() {
		// Removing at the same index relies on the list being unchanged since execute. For
		// example, inserting p at index 1 into [a, b] gives [a, p, b], and removing at 1 gives
		// back [a, b].
		arc.getBendpoints().remove(index);
	}
}
