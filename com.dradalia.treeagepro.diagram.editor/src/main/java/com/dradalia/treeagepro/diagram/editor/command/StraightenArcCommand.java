/*
 * Clears every bendpoint of a connection view so the arc runs straight, and keeps a copy to
 * restore on undo.
 */
package com.dradalia.treeagepro.diagram.editor.command;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;

import java.util.List;
import java.util.Objects;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

public class StraightenArcCommand extends Command {

	private final ConnectionView arc;
	private List<Point> bendpointsHistory;

	public StraightenArcCommand(final ConnectionView arc) {
		super("Straighten Arc");
		this.arc = Objects.requireNonNull(arc);
	}

	@Override
	public boolean canExecute() {
		// An arc with no bendpoints is already straight, so the command is disabled.
		return !arc.getBendpoints().isEmpty();
	}

	@Override
	public void execute() {
		// The points are copied into an unmodifiable list before the clear, and undo adds them
		// back in their old order.
		bendpointsHistory = List.copyOf(arc.getBendpoints());
		arc.getBendpoints().clear();
	}

	@Override
	public void undo() {
		arc.getBendpoints().addAll(bendpointsHistory);
	}
}
