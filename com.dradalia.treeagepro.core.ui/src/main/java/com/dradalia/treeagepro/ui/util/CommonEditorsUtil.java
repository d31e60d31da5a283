package com.dradalia.treeagepro.ui.util;

import com.dradalia.treeagepro.util.Pair;

import java.util.Optional;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Editor lookups shared by the UI bundles; the main UI bundle's EditorsUtil extends it with the
 * diagram-specific ones.
 */
public class CommonEditorsUtil {

	/**
	 * Holds only static helpers; subclasses add more of them.
	 */
	protected CommonEditorsUtil() {
		super();
	}

	/**
	 * @return the active page of the active workbench window (off the UI thread, where the workbench names no
	 *         active window, of its first window), or null when there is no window or page (for example while
	 *         the workbench closes)
	 */
	public static IWorkbenchPage getActivePage() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null && Display.getCurrent() == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0) {
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		}
		return window == null ? null : window.getActivePage();
	}

	/**
	 * @return the active editor of the active page, or null when there is none
	 */
	public static IEditorPart getActiveEditor() {
		IWorkbenchPage page = getActivePage();
		return page == null ? null : page.getActiveEditor();
	}

	/**
	 * The folder and the workspace file that the active editor's diagram is stored in. Both are
	 * empty when no editor is active or its input is not a workspace file.
	 *
	 * @return the containing folder (left) and the diagram file (right)
	 */
	public static Pair<Optional<IContainer>, Optional<IFile>> getDiagramFolderAndFile() {
		IEditorPart editor = getActiveEditor();
		IEditorInput input = editor == null ? null : editor.getEditorInput();
		if (input instanceof IFileEditorInput fileInput && fileInput.getFile() != null) {
			IFile file = fileInput.getFile();
			return new Pair<>(Optional.ofNullable(file.getParent()), Optional.of(file));
		}
		return new Pair<>(Optional.empty(), Optional.empty());
	}
}
