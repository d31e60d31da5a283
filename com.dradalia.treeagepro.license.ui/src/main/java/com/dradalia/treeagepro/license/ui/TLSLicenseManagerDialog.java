/*
 * Shows an information message after activation and after release, then schedules restart, which
 * closes this dialog and opens a fresh one on the same parent shell. asyncExec lets the current
 * handler finish before the dialog closes.
 */
package com.dradalia.treeagepro.license.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.LoggerFactory;

public class TLSLicenseManagerDialog extends StandaloneLicenseManagerDialog {

	public TLSLicenseManagerDialog(Shell parentShell) {
		super(parentShell);
	}


	@Override
	protected void onLicenseReleaseRequired() {
		MessageDialog.openInformation(getShell(), "Decision Suite", "The license has been deactivated on this server.");
		Display.getCurrent().asyncExec(this::restart);
	}


	@Override
	protected void onLicenseActivated() {
		MessageDialog.openInformation(getShell(), "Decision Suite", "Your license is now active on this server.");
		Display.getCurrent().asyncExec(this::restart);
	}


	@Override
	public void restart() {
		close();
		try {
			// A failure to open the replacement dialog is only logged.
			new TLSLicenseManagerDialog(getParentShell()).open();
		} catch (Exception e) {
			LoggerFactory.getLogger(TLSLicenseManagerDialog.class).error("", e);
		}
	}

}
