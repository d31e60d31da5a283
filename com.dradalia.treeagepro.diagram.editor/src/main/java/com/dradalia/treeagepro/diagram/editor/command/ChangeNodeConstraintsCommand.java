/*
 * Sets a node view's bounds rectangle and restores the earlier one on undo.
 */
package com.dradalia.treeagepro.diagram.editor.command;

import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class ChangeNodeConstraintsCommand extends Command {

	private Rectangle oldConstraints;
	private final Rectangle newConstraints;
	private final NodeView node;

	public ChangeNodeConstraintsCommand(final NodeView node, final Rectangle newConstraints) {
		super("Change Node Constraints");
		this.node = node;
		this.newConstraints = newConstraints;
	}

	@Override
	public void execute() {
		// The old bounds are captured only on the first execute, so repeated execute calls keep
		// the rectangle from before the first run as the undo target.
		if (oldConstraints == null) {
			oldConstraints = node.getConstraints();
		}
		node.setConstraints(newConstraints);
	}

	@Override
	public void undo() {
		node.setConstraints(oldConstraints);
	}
}
