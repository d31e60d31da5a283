/*
 * Selects every arc and state in the active state diagram editor. execute finds the active editor
 * through the active workbench window, or through the first open window when none is active. If
 * that editor is a StateDiagramEditor, it passes the connections and then the nodes of the
 * editor's model to selectByViews. Any other editor, or none, leaves the selection unchanged. The
 * result is always null.
 */
package com.dradalia.treeagepro.stdx.editor.action;

import com.dradalia.treeagepro.stdx.editor.StateDiagramEditor;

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
 * Handler handle the select all feature for the canvas.
 */
public final class SelectAllHandler extends AbstractHandler {

	private static IEditorPart getActiveEditor() {
		final IWorkbenchPage activePage = getActivePage();
		// Returns null when no page can be found.
		return activePage == null ? null : activePage.getActiveEditor();
	}

	private static IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			// no active window: fall back to the first workbench window
			final IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
			// With no windows open, there is no page and nothing is selected.
			if (windows.length == 0) {
				return null;
			}
			window = windows[0];
		}

		return window.getActivePage();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		final IEditorPart editor = SelectAllHandler.getActiveEditor();
		if (editor instanceof StateDiagramEditor) {
			final ArrayList views = new ArrayList<>();
			final StateDiagramEditor arcEditor = (StateDiagramEditor) editor;
			final List<?> arcList = arcEditor.getModel().getConnections();
			final List<?> nodeList = arcEditor.getModel().getNodes();
			// The list holds the connections first, followed by the nodes, before it is handed to
			// selectByViews.
			views.addAll(arcList);
			views.addAll(nodeList);

			arcEditor.selectByViews(views);
		}
		// Handlers return null when they have no result to pass back to the command framework.
		return null;
	}

}
