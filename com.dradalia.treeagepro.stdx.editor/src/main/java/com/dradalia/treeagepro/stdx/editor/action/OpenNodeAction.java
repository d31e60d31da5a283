/*
 * Opens StateNodeDialog for the first selected diagram element and executes the dialog's command
 * on the viewer's command stack when the user confirms. run finds the state container and, when a
 * state is selected, the state node, in one of three ways: from a state node part, from the
 * container part, or from the first child of the root.
 */
package com.dradalia.treeagepro.stdx.editor.action;

import com.dradalia.treeagepro.stdx.editor.dialog.StateNodeDialog;
import com.dradalia.treeagepro.stdx.editor.part.StateContainerEditPart;
import com.dradalia.treeagepro.stdx.editor.part.StateNodeEditPart;
import com.dradalia.treeagepro.stdx.model.StateNode;
import com.dradalia.treeagepro.stdx.model.StdxContainer;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.SimpleRootEditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This action opens the state dialog for the element selected in the diagram
 * editor, and executes the resulting command when the dialog is confirmed.
 */
public final class OpenNodeAction extends SelectionAction {

	public static final String ID = "OpenNode";

	public OpenNodeAction(final IWorkbenchPart part) {
		super(part);
		this.setId(OpenNodeAction.ID);
	}

	@Override
	public void run() {

		StateNode node = null;
		StdxContainer model = null;
		// The selection must hold at least one element, because get(0) is called without a size
		// check.
		final EditPart selectedPart = (EditPart) (this.getSelectedObjects().get(0));

		// A selected state passes both itself and its containing StdxContainer. In the other two
		// branches the node stays null and the dialog gets only the container.
		if (selectedPart instanceof StateNodeEditPart) {
			node = (StateNode) ((StateNodeEditPart) selectedPart).getModel().getNode();
			model = (StdxContainer) node.eContainer();
		} else if ((selectedPart instanceof StateContainerEditPart)) {
			model = (StdxContainer) ((StateContainerEditPart) selectedPart).getModel().getContainer();

		} else if ((selectedPart != null) && (selectedPart.getParent() instanceof SimpleRootEditPart)) {
			final List<?> children = selectedPart.getParent().getChildren();
			if (!children.isEmpty()) {
				if (children.get(0) instanceof StateContainerEditPart) {
					model = (StdxContainer) ((StateContainerEditPart) (children.get(0))).getModel().getContainer();
				}
			}
		}
		// If no container was found, no dialog opens.
		if (model != null) {
			final StateNodeDialog dialog = new StateNodeDialog(model, node);
			// Any result other than OK leaves the diagram unchanged.
			if (dialog.open() == Window.OK) {
				selectedPart.getViewer().getEditDomain().getCommandStack().execute(dialog.getCommand());
			}
		}
	}

	@Override
	protected boolean calculateEnabled() {
		// The action is always enabled, and run checks what the selection actually holds.
		return true;
	}

}
