/*
 * Renames a transition arc with undo; execute saves the current name before setting the new one,
 * and undo writes the saved name back.
 */
package com.dradalia.treeagepro.stdx.editor.command;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.stdx.model.TransitionArc;

import org.eclipse.gef.commands.Command;

public class SetArcDataCommand extends Command {

	private final TransitionArc arc;
	private final String comment;
	private String oldComment;

	public SetArcDataCommand(ConnectionView view, String data) {
		super("Edit Arc Data");
		// The view's connection must be a TransitionArc, or this cast throws.
		arc = (TransitionArc) view.getConnection();
		comment = data;
	}

	public void execute() {
		oldComment = arc.getName();
		arc.setName(comment);
	}

	@Override
	public void undo() {
		arc.setName(oldComment);
	}
}
