/*
 * Saves the tree open in the active diagram editor as a package file beside the tree file. execute
 * resolves the target with getNewPackageFile, has TreePackageCreator write the package at that
 * file-system location, and refreshes the workspace resource. isEnabled limits the command to a
 * tree diagram editor showing a workspace file that is not temporary.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.core.util.SystemUtils;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.multipage.TreePackageCreator;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.CommonEditorsUtil;
import com.dradalia.treeagepro.util.ErrorHandler;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

public class SaveAsPackageHandler extends AbstractHandler {

    public Object execute(ExecutionEvent executionEvent) throws ExecutionException {
        TreeDiagramEditor diagramEditor = EditorsUtil.getActiveTreeDiagramEditor();
        // Editors not backed by a workspace file are ignored silently.
        if (!(diagramEditor.getEditorInput() instanceof IFileEditorInput)) {
            return null;
        }
        IFile treeFile = ((IFileEditorInput)diagramEditor.getEditorInput()).getFile();

        TreePackageCreator creator = new TreePackageCreator(diagramEditor.getDiagram());
        try {
            IFile packageFile = getNewPackageFile(treeFile);
            creator.createPackage(packageFile.getLocation().toOSString());
            // The package is written by OS path, outside the workspace API, so a zero-depth
            // refresh makes the workspace see the new file.
            packageFile.refreshLocal(IResource.DEPTH_ZERO, null);
        } catch (Exception e) {
            // Any failure, checked or unchecked, is wrapped by ErrorHandler and rethrown.
            throw ErrorHandler.wrap(e);
        }

        return null;
    }

    private static IFile getNewPackageFile(IFile treeFile) {
        // Only the first extension registered for the package content type is used.
        String packageExtension = SystemUtils.getFileExtensions("com.dradalia.package")[0];

        IPath fullPath = treeFile.getFullPath();
        int lastIndex = fullPath.segmentCount() - 1;
        // Keeps only the file name, then swaps its extension. For example, /P/models/tree.t with
        // extension E becomes tree.E, resolved in the tree file's parent folder.
        IPath path = fullPath.removeFirstSegments(lastIndex);
        path = path.removeFileExtension().addFileExtension(packageExtension);

        return treeFile.getParent().getFile(path);
    }

    @Override
    public boolean isEnabled() {
        IEditorPart editor = CommonEditorsUtil.getActiveEditor();
        if (!"com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor".equals(EditorsUtil.getTopEditorId(editor))) {
            return false;
        }
        if (!(editor.getEditorInput() instanceof IFileEditorInput)) {
            return false;
        }
        IFile file = ((IFileEditorInput)editor.getEditorInput()).getFile();
        // Temporary files cannot be packaged.
        return !ResourcesManager.isFileTemporary(file);
    }
}
