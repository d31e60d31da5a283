/*
 * Cuts a selected state node: the node's model goes to the GEF clipboard and the node is deleted.
 * selectionChanged captures the model of a single selected edit part. calculateEnabled builds a
 * DeleteNodeCommand for a NodeView and enables the action only if that command can execute. run
 * copies the model and then executes that prepared command.
 */
package com.dradalia.treeagepro.stdx.editor.action;

import com.dradalia.treeagepro.diagram.editor.command.DeleteNodeCommand;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;

public final class CutAction extends WorkbenchPartAction implements ISelectionChangedListener {

	private Object model;
	/**
	 * This field is built by calculateEnabled and executed by run, so run relies on an enablement
	 * check having been done for the current model.
	 */
	private Command delCommand = null;

	public CutAction(final IEditorPart part) {
		super(part);
		this.setId(ActionFactory.CUT.getId());
		this.setText("&Cut");
	}

	@Override
	protected boolean calculateEnabled() {
		if (this.model != null && this.model instanceof NodeView) {
			final NodeView nodeView = (NodeView) this.model;
			// The delete command targets the container that holds the node view.
			this.delCommand = new DeleteNodeCommand(
				nodeView, (ContainerView) nodeView.eContainer());
			return this.delCommand.canExecute();
		}
		return false;
	}

	@Override
	public void dispose() {
		this.model = null;
	}

	@Override
	public void run() {
		// The model goes to the clipboard before deletion, so a later paste still has the removed
		// node's data.
		Clipboard.getDefault().setContents(this.model);
		this.execute(this.delCommand);
	}

	@Override
	public void selectionChanged(final SelectionChangedEvent event) {
		if (event.getSelection() instanceof IStructuredSelection) {
			final IStructuredSelection sel = (IStructuredSelection) event.getSelection();
			// Only a one-element selection replaces the captured model. The refresh below rebuilds
			// the delete command for it.
			if (sel.size() == 1) {
				final Object obj = sel.getFirstElement();
				if (obj instanceof EditPart) {
					this.model = ((EditPart) obj).getModel();
				}
			}
			this.refresh();
		}
	}

}
