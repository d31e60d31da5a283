/*
 * Asks for confirmation in a Yes/No dialog on the active shell, with Yes as the default button. It
 * calls PrivilegeUtils.restartPlatformPrivileged(false) only when Yes is chosen.
 */
package com.dradalia.treeagepro.ui.commands;

import com.dradalia.treeagepro.core.util.PrivilegeUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class RestartAsAdminHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		MessageDialog dialog = new MessageDialog(shell, "Restart as Administrator", null,
								"Do you really want to restart DradaLia Pro?", MessageDialog.CONFIRM,
								new String[]{"Yes", "No"}, 0);
		int result = dialog.open();
		// open returns the index of the pressed button, and 0 is Yes. Any other result, including
		// closing the dialog, does nothing.
		if (result == 0) {
			PrivilegeUtils.restartPlatformPrivileged(false);
		}
		return null;
	}
}
