package com.dradalia.treeagepro.indx.editor.action;

import com.dradalia.treeagepro.diagram.viewmodel.NodeView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Action to copy the selected elements onto the clipboard.
 * <P>
 * Retrieves the current selection from the {@link #selectionChanged(SelectionChangedEvent)}
 * event, then copies them onto the clipboard upon invocation of the
 * {@link #run()} method.
 * 
 */
public final class CopyAction
		extends WorkbenchPartAction
		implements ISelectionChangedListener {

	/**
	 * Node views from the last structured selection; null before any selection and after dispose.
	 */
	private List<Object> copied;

	/**
	 * Constructs the action.
	 * 
	 * @param part
	 *            The editor this action is created in
	 */
	public CopyAction(IEditorPart part) {
		super(part);
		setId( ActionFactory.COPY.getId() );
		setText( GEFMessages.CopyAction_Label );
	}

	@Override
	protected boolean calculateEnabled() {
		// Null and empty both disable, so run never sees a null list.
		return copied == null || copied.isEmpty() ? false : true;
	}

	@Override
	public void dispose() {
		copied = null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		List<NodeView> copy = new ArrayList<NodeView>();
		// Copies are made at run time, so later edits to the originals don't reach the clipboard.
		for (NodeView node : (List<NodeView>) (List<?>) copied) {
			copy.add( ClipboardHelper.copyNode( node ) );
		}
		Clipboard.getDefault().setContents( copy );
	}

	/**
	 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		if (!(event.getSelection() instanceof IStructuredSelection)) {
			return;
		}
		IStructuredSelection sel = (IStructuredSelection) event.getSelection();
		Object[] objects = sel.toArray();
		// Replaced on every selection change; items that aren't edit parts, and models that aren't
		// node views, such as arcs, are dropped.
		copied = new ArrayList<Object>();
		for (Object obj : objects) {
			if (obj instanceof EditPart) {
				Object model = ((EditPart) obj).getModel();
				if (model instanceof NodeView) {
					copied.add( model );
				}
			}
		}
		// Recomputes enablement for the new selection.
		refresh();
	}

}
