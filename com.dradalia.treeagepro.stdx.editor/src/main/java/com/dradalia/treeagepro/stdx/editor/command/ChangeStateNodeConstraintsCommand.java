/*
 * Moves or resizes a state node, with all behaviour taken unchanged from
 * ChangeNodeConstraintsCommand given the node view and new bounds.
 */
package com.dradalia.treeagepro.stdx.editor.command;

import com.dradalia.treeagepro.diagram.editor.command.ChangeNodeConstraintsCommand;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import org.eclipse.draw2d.geometry.Rectangle;

public class ChangeStateNodeConstraintsCommand extends ChangeNodeConstraintsCommand {

	public ChangeStateNodeConstraintsCommand(NodeView view, Rectangle constraints) {
		super(view, constraints);
	}
}
