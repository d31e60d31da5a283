/*
 * Removes the bendpoints from the selected arcs in one undoable step. The run method gathers the
 * selection and builds a compound command from each connection's own straighten command.
 */
package com.dradalia.treeagepro.diagram.editor.action;

import com.dradalia.treeagepro.diagram.editor.editpart.ConnectionEditPart;

import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class StraightenArcAction extends SelectionAction {
	public static final String ID = "StraightenArc"; //$NON-NLS-1$

	public StraightenArcAction(final IWorkbenchPart part) {
		super(part);
		setId(ID);
	}

	@Override
	protected boolean calculateEnabled() {
		// Always enabled; an empty selection is handled in run instead.
		return true;
	}

	@Override
	public void run() {
		final List selectedObjects = getSelectedObjects();
		if (selectedObjects.isEmpty()) {
			return;
		}
		execute(createStraightenArcCommand(selectedObjects));
	}

	public Command createStraightenArcCommand(final List<ConnectionEditPart> selectedObjects) {
		final CompoundCommand cc = new CompoundCommand("Straighten Arcs");
		// Every selected object is treated as a ConnectionEditPart, and each adds one child
		// command, so undo restores all arcs together.
		for (final ConnectionEditPart ce : selectedObjects) {
			cc.add(ce.getStraightenArcCommand());
		}
		return cc;
	}
}
