/*
 * Command handler that creates a new tree, possibly from a template. It shows the new-diagram
 * dialog and, when the user confirms and asks for a file, writes the template into a fresh
 * temporary file. It opens that file in the tree diagram editor and then shows the model
 * configuration dialog.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.ResourcesManager;
import com.dradalia.treeagepro.ui.dialogs.ModelConfigurationDialog;
import com.dradalia.treeagepro.ui.dialogs.newdiagram.NewDiagramDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

public class NewTreeFromTemplateHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// A throwaway shell parents the dialog and is disposed in the finally block even when open
		// throws; only the returned result is used afterwards.
		final Shell shell = new Shell();
		final NewDiagramDialog diagramDialog = new NewDiagramDialog(shell);
		final int result;
		try {
			result = diagramDialog.open();
		} finally {
			shell.dispose();
		}
		if (result == Window.OK) {
			try {
				// When the dialog asks for no file, the command ends without creating anything.
				if (diagramDialog.doFileCreate()) {
					IFile file = ResourcesManager.getInstance().createTempFile(null);
					FileEditorInput input = new FileEditorInput(file);
					if (diagramDialog.getTemplate() != null) {
						// The template stream replaces the temporary file's contents, with force
						// and keep-history both set.
						file.setContents(diagramDialog.getTemplate(), true, true, null);
					}
					final IEditorPart openTreeDiagramEditor = CreateDiagramHandler.openTreeDiagramEditor(input);
					// Marks the diagram resource modified when it was filled from a template, so
					// the editor shows it as unsaved.
					if (diagramDialog.getTemplate() != null) {
						((TreeDiagramEditor) openTreeDiagramEditor).getDiagramDocument().getDiagram().eResource().setModified(true);
					}
					new ModelConfigurationDialog().open();
					return null;
				} else {
					return null;
				}
			} catch (Exception e) {
				// Any failure while creating, filling or opening the file is rethrown as an
				// ExecutionException with a localized message.
				throw new ExecutionException(Messages.cmd_CreateDiagramHandler_Error, e);
			}
		}
		return null;
	}
}
