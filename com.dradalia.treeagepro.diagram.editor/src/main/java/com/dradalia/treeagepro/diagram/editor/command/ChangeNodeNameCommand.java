/*
 * Renames the model node behind a node view using the value held by an in-place cell editor. On
 * undo it restores the old name and the bounds recorded when the rename ran.
 */
package com.dradalia.treeagepro.diagram.editor.command;

import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;
import org.eclipse.jface.viewers.CellEditor;

public class ChangeNodeNameCommand extends Command {

	private String oldName;
	private final String newName;
	private final NodeView node;
	private final int width;
	private final int height;
	private Rectangle oldConstraints;

	public ChangeNodeNameCommand(final NodeView node, final CellEditor editor) {
		super("Change Node Name");
		this.node = node;
		// The editor's value is read once here as a String, so later edits in the cell editor do
		// not change this command.
		newName = (String) editor.getValue();
		width = editor.getControl().getSize().x;
		height = editor.getControl().getSize().y;

	}

	@Override
	public void execute() {
		// The name and bounds are read on each execute, so a redo records the state just before
		// it.
		oldName = node.getNode().getName();
		node.getNode().setName(newName);
		oldConstraints = node.getConstraints();
	}

	@Override
	public void undo() {
		node.getNode().setName(oldName);
		node.setConstraints(oldConstraints);
	}
}
