/*
 * Shows an information dialog on the active workbench window's shell, with an empty title and the
 * label as its message; no undo is defined here.
 */
package com.dradalia.treeagepro.stdx.editor.command;

import org.eclipse.gef.commands.Command;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class CreateDialogCommand extends Command {

	private final String label;

	public CreateDialogCommand(String label) {
		super("Create dialog");
		this.label = label;
	}

	public void execute() {
		MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "", label);
	}
}
