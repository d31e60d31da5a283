/*
 * Opens a template in the tree diagram editor by copying its bytes into a new temporary workspace
 * file and editing that copy, leaving the template file itself untouched. The diagram's resource
 * is then marked modified, so the editor treats the copy as unsaved.
 */
package com.dradalia.treeagepro.ui.editors.diagram;

import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.FileInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IEditorLauncher;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class TreeModelTemplateLauncher implements IEditorLauncher{
	public void open(IPath filepath) {
		try {
			IFile file = ResourcesManager.getInstance().createTempFile(null);
			file.setContents(new FileInputStream(filepath.toFile()),true,false,null);
			TreeDiagramEditor editor = (TreeDiagramEditor) IDE.openEditor(PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage(),new FileEditorInput(file), "com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor");
			editor.getDiagram().eResource().setModified(true);
		} catch (Exception e) {
			// Any failure, including a wrong editor type in the cast, is rethrown unchecked
			// through ErrorHandler.wrap.
			throw ErrorHandler.wrap(e);
		} 
	}
}
