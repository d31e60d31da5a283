/*
 * Registers an inner listener on the active workbench page when constructed and passes each page
 * selection change to the overridable handleSelectionChanged hook until dispose unregisters it;
 * clearEditor and isDisposed return fixed defaults for subclasses to override.
 */
package com.dradalia.treeagepro.ui.editors.util;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Listener that forwards selection changes of the active workbench page to
 * {@link #handleSelectionChanged}.
 */
public abstract class TreeDiagramNodeSelectionListener {
	private class SelectionListenerInternal implements ISelectionListener {
		@Override
		public void selectionChanged(IWorkbenchPart part, ISelection sel) {
			handleSelectionChanged(part, sel);
		}
	}

	private final SelectionListenerInternal listener = new SelectionListenerInternal();
	private final IWorkbenchPage workbenchPage;

	public TreeDiagramNodeSelectionListener() {
		// Must be called where an active workbench window exists, because its active page is read
		// without a null check.
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		this.workbenchPage = window.getActivePage();
		workbenchPage.addSelectionListener(listener);

	}

	/**
	 * Subclasses should call this when done so the page stops holding and notifying this listener.
	 */
	protected void dispose() {
		workbenchPage.removeSelectionListener(listener);
	}

	/**
	 * The default ignores the change.
	 */
	protected void handleSelectionChanged(IWorkbenchPart part, ISelection sel) {
	};

	protected boolean clearEditor(IWorkbenchPart part, ISelection selection) {
		return true;
	}

	protected boolean isDisposed() {
		return false;
	}

}
