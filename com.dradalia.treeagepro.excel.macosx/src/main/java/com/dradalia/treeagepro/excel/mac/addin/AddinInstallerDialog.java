/*
 * Fixed-size, non-resizable wizard dialog that starts the add-in installation whenever the user
 * reaches the installer page.
 */
package com.dradalia.treeagepro.excel.mac.addin;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for Addin installation on Mac.
 */
public class AddinInstallerDialog extends WizardDialog {

	public AddinInstallerDialog(Shell parent) {
		super(parent, new AddinInstallerWizard());
		setShellStyle(getShellStyle() & ~SWT.RESIZE);
		AddinInstallerWizard wiz = (AddinInstallerWizard) getWizard();
		addPageChangedListener(new IPageChangedListener() {
			@Override
			public void pageChanged(PageChangedEvent event) {
				// Each arrival on the installer page starts a run; updateButtons then refreshes
				// Back, which is disabled while the installer is running.
				if (event.getSelectedPage() == wiz.getInstallerPage()) {
					wiz.runInstaller();
					AddinInstallerDialog.this.updateButtons();
				}
			}
		});
	}

	@Override
	public int open() {
		// create() builds the shell, which getShell needs before the size can be set.
		create();
		getShell().setSize(600, 500);
		return super.open();
	}
}
