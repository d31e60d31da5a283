/*
 * Copies the model of the single selected diagram element to the GEF clipboard. selectionChanged
 * captures that model and triggers a refresh. calculateEnabled accepts only node or connection
 * views, and run puts the captured object itself on the clipboard.
 */
package com.dradalia.treeagepro.stdx.editor.action;

import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;

public final class CopyAction extends WorkbenchPartAction implements ISelectionChangedListener {

	/**
	 * This is the model of the last single selected edit part. Only a one-element selection
	 * replaces it.
	 */
	private Object model;

	public CopyAction(final IEditorPart part) {
		super(part);
		this.setId(ActionFactory.COPY.getId());
		this.setText(GEFMessages.CopyAction_Label);
	}

	@Override
	protected boolean calculateEnabled() {
		// The action is disabled when nothing has been captured or when the captured model is
		// neither a ConnectionView nor a NodeView.
		if ((this.model == null)
			|| (!(this.model instanceof ConnectionView) && !(this.model instanceof NodeView))) {
			return false;
		}
		return true;
	}

	@Override
	public void dispose() {
		this.model = null;
	}

	@Override
	public void run() {
		Clipboard.getDefault().setContents(this.model);
	}

	@Override
	public void selectionChanged(final SelectionChangedEvent event) {
		if (event.getSelection() instanceof IStructuredSelection) {
			final IStructuredSelection sel = (IStructuredSelection) event.getSelection();
			if (sel.size() == 1) {
				final Object obj = sel.getFirstElement();
				if (obj instanceof EditPart) {
					this.model = ((EditPart) obj).getModel();
				}
			}
			// Enablement is re-evaluated for every structured selection, including ones that did
			// not change the captured model.
			this.refresh();
		}
	}

}
