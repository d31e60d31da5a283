/*
 * Prompts for a database password in a masked input dialog on the SWT UI thread and returns what
 * was typed. syncExec blocks the caller until the dialog closes, and a one-element array carries
 * the value out of the runnable.
 */
package com.dradalia.treeagepro.tables.sql.ui;

import com.dradalia.treeagepro.tables.sql.IAuthProvider;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DialogAuthProvider implements IAuthProvider {

	@Override
	public String getPasswordForConnection(final String connectionDescription) {
		final String[] password = new String[1];
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				Shell parentShell = new Shell(display);
				InputDialog dialog = new InputDialog(parentShell, "Updating database tables", connectionDescription, "", null) {
					@Override
					protected int getInputTextStyle() {
						return super.getInputTextStyle() | SWT.PASSWORD;
					}
				};
				dialog.open();
				// On cancel, JFace leaves the dialog's value null, so the caller gets null.
				password[0] = dialog.getValue();
				parentShell.dispose();
			}
		});
		return password[0];
	}

}
