package com.dradalia.treeagepro.indx.editor.action;

import com.dradalia.treeagepro.indx.editor.InfluenceDiagramEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * An Eclipse command handler which performs the 'Select All' action.
 */
public final class SelectAllHandler
		extends AbstractHandler {

	/**
	 * Returns the currently active editor. If the active page has no editor,
	 * returns <code>null</code>.
	 * 
	 * @return The currently active editor or <code>null</code>.
	 */
	private static IEditorPart getActiveEditor() {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.getActiveEditor();
	}

	/**
	 * Returns the currently active page.
	 * 
	 * @return The active page, or <code>null</code> if there is no active
	 *         page.
	 */
	private static IWorkbenchPage getActivePage() {
		// When no window is active, the first workbench window is used instead.
		IWorkbenchWindow activeWorkbenchWindow =
				PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			IWorkbenchWindow[] windows =
					PlatformUI.getWorkbench().getWorkbenchWindows();
			// With no windows at all there is no page, and execute does nothing.
			if (windows.length == 0) {
				return null;
			}
			activeWorkbenchWindow = windows[0];
		}
		return activeWorkbenchWindow.getActivePage();
	}

	/*
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Object execute(ExecutionEvent event)
			throws ExecutionException {
		IEditorPart activeEditor = getActiveEditor();
		// Other editor types are ignored; a handler returning null is the usual result.
		if (activeEditor instanceof InfluenceDiagramEditor) {
			InfluenceDiagramEditor nodeEditor = (InfluenceDiagramEditor) activeEditor;
			List viewsToSelect = new ArrayList();
			// Connections and nodes are both selected, so a following copy or delete sees the
			// whole diagram.
			viewsToSelect.addAll( nodeEditor.getModel().getConnections() );
			viewsToSelect.addAll( nodeEditor.getModel().getNodes() );
			nodeEditor.selectByViews( viewsToSelect );
		}
		return null;
	}
}
