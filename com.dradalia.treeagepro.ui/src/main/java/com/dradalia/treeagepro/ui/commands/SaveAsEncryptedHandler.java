/*
 * Saves the active tree diagram editor's file in encrypted form through the save helper.
 * File-system Save As is switched on in the shared resources manager just for that call. Nothing
 * happens when no tree diagram editor is active.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditorSaveHelper;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IFileEditorInput;

/**
 * Handler
 */
public class SaveAsEncryptedHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		TreeDiagramEditor editor = EditorsUtil.getActiveTreeDiagramEditor();
		if (editor != null) {
			ResourcesManager resourcesManager = ResourcesManager.getInstance();
			resourcesManager.setAllowFileSystemSaveAs(true);
			try {
				// Assumes the editor input is file based; a failed cast or save is caught and
				// logged below.
				TreeDiagramEditorSaveHelper.doSaveAsEncrypted(editor, true, ((IFileEditorInput) editor.getEditorInput()).getFile());
			} catch (Exception ex) {
				LoggingUtil.getLog().error("", ex);
			}
			// Placed after the try block, so the flag returns to false whether the save succeeded
			// or an exception was logged.
			resourcesManager.setAllowFileSystemSaveAs(false);
		}
		
		return null;
	}

}
