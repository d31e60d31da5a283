/*
 * Lets the user pick a model file, starting in the workspace's "Example Models" folder, and opens
 * it in an editor. The chosen OS path is mapped to a workspace file, linked in through
 * ResourcesManager when no workspace file matches, and then passed to IDE.openEditor. A
 * CoreException is logged and not rethrown.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.ui.dialogs.FileDialogWrapper;
import com.dradalia.treeagepro.ui.dialogs.IFileDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class OpenExampleModelHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
        IFileDialog dialog = new FileDialogWrapper(window.getShell(), SWT.OPEN);
		// The starting folder is built from the workspace root's location and converted to an
		// OS-specific path string.
		dialog.setFilterPath(ResourcesPlugin.getWorkspace().getRoot().getLocation().append("Example Models").toOSString());
		// Only a dialog result of 0 goes on; any other result leaves the command having done
		// nothing.
		if (dialog.open() == 0) {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(
	        		Path.fromOSString(dialog.getFilePath()));
			try {
				// A file outside the workspace is linked in first, as File > Open does.
				if (file == null) {
					file = ResourcesManager.getInstance().linkExternalFile(Path.fromOSString(dialog.getFilePath()), null);
				}
				// The two true flags activate the editor and let the IDE choose the editor from
				// the file's content type.
				IDE.openEditor(window.getActivePage(), file, true, true);
			} catch (CoreException e) {
				LoggingUtil.getLog().error("", e);
			}
		}
		return null;
	}

}
