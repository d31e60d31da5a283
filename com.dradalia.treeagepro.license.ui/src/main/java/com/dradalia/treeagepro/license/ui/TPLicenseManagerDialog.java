/*
 * Adapts the standalone dialog to the workbench, where restart restarts the whole workbench. After
 * a release the user chooses between restarting and closing the workbench. After activation,
 * confirming resets the save limit and restarts, while declining leaves things running. Without a
 * serial number, internet authorization starts on its own once the dialog is created.
 */
package com.dradalia.treeagepro.license.ui;

import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.license.ui.l10n.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class TPLicenseManagerDialog extends StandaloneLicenseManagerDialog
{
	
	public TPLicenseManagerDialog(Shell parentShell) {
		super(parentShell);
	}
	
	
	@Override
	protected void onLicenseReleaseRequired() {
		if (MessageDialog.openQuestion(getShell(), Messages.LicenseManagerDialog_DradaLiaPro, Messages.LicenseManagerDialog_licenseReleaseInfo))
			restart();
		else
			PlatformUI.getWorkbench().close();
	}


	@Override
	public void restart() {
		PlatformUI.getWorkbench().restart();
	}


	@Override
	protected void onLicenseActivated() {
		if (MessageDialog.openConfirm(getShell(), Messages.LicenseManagerDialog_DradaLiaPro, Messages.LicenseManagerDialog_licenseOkInfo)) {
			LicenseManager.getManager().resetSaveLimit();
			restart();
		}
	}


	@Override
	public void create() {
		// asyncExec defers authorization until after create returns, so the controls, including
		// the progress monitor, exist by then.
		super.create();
		// Without a serial number, start internet authorization once the dialog has been created.
		if (!hasSerialNumber())
			getShell().getDisplay().asyncExec(() -> authorizeOverInternet(false));
	}
}
