package com.dradalia.treeagepro.excel.addin;

import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class AddinInstallerDialog extends WizardDialog
{

	public AddinInstallerDialog(Shell parentShell)
	{
		super(parentShell, new AddinInstallerWizard());

		// Clears only the RESIZE bit; the other style bits stay as they were.
		setShellStyle(getShellStyle() & ~SWT.RESIZE);

		final AddinInstallerWizard wiz = (AddinInstallerWizard) getWizard();

		addPageChangedListener(new IPageChangedListener()
		{
			public void pageChanged(PageChangedEvent event)
			{
				// Entering the installer page starts the install. updateButtons refreshes Back,
				// which the page hides while running.
				if(event.getSelectedPage() == wiz.getInstallerPage())
				{
					wiz.runInstaller();
					updateButtons();
				}
			}
		});
	}

	@Override
	public int open()
	{
		// The shell must exist before it can be sized. Window.open creates it only if it is
		// missing.
		create();
		getShell().setSize(600, 500);

		return super.open();
	}

}
