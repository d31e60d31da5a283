/*
 * Opens the tree package editor for a file system path. The path is first turned into a workspace
 * file, and a file outside the workspace is linked in. That file feeds a content provider, whose
 * input is opened in the active page. The provider is then handed to the editor. Any failure is
 * passed to ErrorHandler.wrap and rethrown.
 */
package com.dradalia.treeagepro.ui.editors.multipage;

import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.util.ErrorHandler;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorLauncher;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * {@link IEditorLauncher} for opening {@link TreePackageEditor} instances.
 */
public class TreePackageEditorLauncher implements IEditorLauncher {

    @Override
    public void open(IPath path) {
        try {
            IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(path);
            // getFileForLocation gives null when the path lies in no workspace project, so the
            // file is linked in instead.
            if (file == null) {
                file = ResourcesManager.getInstance().linkExternalFile(path, null);
            }
            TreePackageContentProvider contentProvider = new TreePackageContentProvider(file);
            TreePackageInput input = contentProvider.getTreePackageInput();
            TreePackageEditor treePackageEditor = (TreePackageEditor) IDE
                    .openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), input, TreePackageEditor.ID);
            // The cast assumes the editor registered under TreePackageEditor.ID is a
            // TreePackageEditor, and the provider is set only after openEditor returns.
            treePackageEditor.setContentProvider(contentProvider);
        } catch (Exception e) {
            throw ErrorHandler.wrap(e);
        }
    }
}
