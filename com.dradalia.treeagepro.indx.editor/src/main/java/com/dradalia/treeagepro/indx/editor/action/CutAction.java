package com.dradalia.treeagepro.indx.editor.action;

import com.dradalia.treeagepro.diagram.editor.command.DeleteNodeCommand;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.ui.util.LicenseModeUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Action to cut the selected elements onto the clipboard.
 * <P>
 * Retrieves the current selection from the {@link #selectionChanged(SelectionChangedEvent)}
 * event, then cuts them onto the clipboard upon invocation of the {@link #run()}
 * method.
 * 
 */
public final class CutAction
		extends WorkbenchPartAction
		implements ISelectionChangedListener {

	private List<Object> copied;
	/**
	 * Container of each node in {@link #copied}, at the same index; each cut node is deleted from it.
	 */
	private List<ContainerView> containers;

	/**
	 * Constructs the action.
	 * 
	 * @param part
	 *            The editor this action is created in
	 */
	public CutAction(IEditorPart part) {
		super(part);
		setId( ActionFactory.CUT.getId() );
		setText( "Cut" ); //$NON-NLS-1$
	}

	@Override
	protected boolean calculateEnabled() {
		// Also disabled when editing isn't allowed.
		return copied == null || copied.isEmpty() || !LicenseModeUtil.canEdit()
				? false : true;
	}

	@Override
	public void dispose() {
		copied = null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		Command chain = null;
		List<NodeView> copy = new ArrayList<NodeView>();
		int i = 0;
		for (NodeView node : (List<NodeView>) (List<?>) copied) {
			copy.add( ClipboardHelper.copyNode( node ) );
			// chain(null) returns the command itself, so the first pass needs no special case; the
			// chained result runs and undoes as one step.
			chain = new DeleteNodeCommand( node, containers.get( i++ ) ).chain( chain );
		}
		// The clipboard gets copies before the deletes run, so it never holds the removed views.
		Clipboard.getDefault().setContents( copy );
		execute( chain );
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
		copied = new ArrayList<Object>();
		containers = new ArrayList<ContainerView>();
		for (Object obj : objects) {
			if (obj instanceof EditPart) {
				Object model = ((EditPart) obj).getModel();
				if (model instanceof NodeView) {
					copied.add( model );
					containers.add( getContainer( (GraphicalEditPart) obj ) );
				}
			}
		}
		refresh();
	}

	/**
	 * Walks up the parents until a model is a ContainerView; returns null if none is found up to
	 * the root.
	 */
	private static ContainerView getContainer(GraphicalEditPart part) {
		do {
			if (part.getModel() instanceof ContainerView) {
				return (ContainerView) part.getModel();
			}
			part = (GraphicalEditPart) part.getParent();
		}
		while (part != null);
		return null;
	}

}
