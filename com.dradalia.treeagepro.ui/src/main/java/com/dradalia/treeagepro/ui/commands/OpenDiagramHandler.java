/*
 * Command handler that lets the user pick a diagram file through FileDialogs.openExternalFile and
 * opens it in its editor. The workspace view of the file is refreshed first if it is out of sync
 * with the disk.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.FileDialogs;
import com.dradalia.treeagepro.util.ErrorHandler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class OpenDiagramHandler extends AbstractHandler {

    public Object execute(ExecutionEvent event) throws ExecutionException {        
        IWorkbenchWindow window =  PlatformUI.getWorkbench().getActiveWorkbenchWindow();        
        try {
			IFile file = FileDialogs.openExternalFile(window.getShell(), Messages.dgr_OpenDiagramHandler_openFile_title, null);
			if (file != null) {
			    // Refreshes only when the workspace copy is out of sync, to depth one, so the
			    // editor reads current contents.
			    if (!file.isSynchronized(IResource.DEPTH_ONE)) {
			        file.refreshLocal(IResource.DEPTH_ONE, null);
			    }
			    IDE.openEditor(window.getActivePage(), file, true, true);
			}
		} catch (Exception e) {
			// Any failure, checked or not, is rethrown through ErrorHandler.wrap.
			throw ErrorHandler.wrap(e);
		}        
        return null;
    }
}
