/*
 * Opens the model documentation spreadsheet in an editor and enables the command only while such
 * documentation exists. The path from ModelDocumentationUtil is made absolute, turned into a URI
 * and resolved against the workspace root, so a file is opened only if the workspace knows that
 * location.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.util.excel.ModelDocumentationUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

public class OpenModelDocumentationSpreadsheetHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IPath path = ModelDocumentationUtil.getModelDocumentationPath();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(URIUtil.toURI(path.makeAbsolute()));
		try {
			// When several workspace files share the location, the first is opened; when none do,
			// nothing happens.
			if (files.length > 0) {
				IDE.openEditor(page, files[0]);
			}
		} catch (PartInitException e) {
			LoggingUtil.getLog().error("", e);
		}
		return null;
	}
	
	@Override
	public boolean isEnabled() {
		try {
	        // Any exception from the check disables the command instead of reaching the workbench.
	        return ModelDocumentationUtil.hasModelDocumentation();
		} catch (Exception e) {
			return false;
		}
	}
}
