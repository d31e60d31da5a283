/*
 * Adds a node view to a container view with a name and clamped bounds. The view's node list and
 * the underlying model container's node list are kept in step, and undo takes the node out of
 * both.
 */
package com.dradalia.treeagepro.diagram.editor.command;

import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class CreateNodeCommand extends Command {

	private static final int MIN_WIDTH = 50;
	private static final int MIN_HEIGHT = 50;

	private final NodeView node;
	private final int x;
	private final int y;
	private final int w;
	private final int h;
	private final ContainerView parent;
	private final String name;
	protected final int id;

	public CreateNodeCommand(final NodeView node, final ContainerView parent, final Rectangle constraints) {
		// This shorter form uses id 0 and the name "...".
		this(node, parent, constraints, 0, "...");
	}

	public CreateNodeCommand(final NodeView node,
			final ContainerView parent,
			final Rectangle constraints,
			final int id,
			final String nameString) {
		super("Create Node");
		this.node = node;
		this.parent = parent;
		this.id = id;
		// A null name falls back to "State" plus the id, e.g. id 3 gives "State3".
		name = nameString == null ? "State" + id : nameString;
		x = constraints.x;
		y = constraints.y;
		// Width and height are raised to at least 50, so a 20 by 80 rectangle becomes 50 by 80; x
		// and y are kept as given.
		w = Math.max(constraints.width, MIN_WIDTH);
		h = Math.max(constraints.height, MIN_HEIGHT);
	}

	@Override
	public void execute() {
		node.getNode().setName(name);
		node.setConstraints(new Rectangle(x, y, w, h));
		// The view and its model node go into parallel lists, and both must change together for
		// the diagram to match the model.
		parent.getNodes().add(node);
		parent.getContainer().getNodes().add(node.getNode());
	}

	@Override
	public void undo() {
		parent.getNodes().remove(node);
		parent.getContainer().getNodes().remove(node.getNode());
	}
}
