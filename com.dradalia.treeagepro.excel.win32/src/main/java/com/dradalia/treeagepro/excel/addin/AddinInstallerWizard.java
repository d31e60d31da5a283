package com.dradalia.treeagepro.excel.addin;

import com.dradalia.treeagepro.excel.Activator;
import com.dradalia.treeagepro.excel.l10n.Messages;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class AddinInstallerWizard extends Wizard
{
	private final AddinInstaller installer;
	private final InstallerPage instPage;

	public AddinInstallerWizard()
	{
		setWindowTitle(Messages.Wizard_title);
		setDefaultPageImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
				Activator.PLUGIN_ID,
				"icons/addin_inst.png"));

		installer = new AddinInstaller();
		instPage = new InstallerPage();
	}

	public InstallerPage getInstallerPage()
	{
		return instPage;
	}

	/**
	 * Runs each time the installer page is shown. AddinInstaller.run returns at once if a run is
	 * still in progress.
	 */
	public void runInstaller()
	{
		instPage.setMessage(Messages.Wizard_InstallerPage_running, IMessageProvider.INFORMATION);
		instPage.getLog().setText(Messages.Wizard_InstallerPage_installerInit + "\n");

		installer.run(getShell().getDisplay(), instPage);
	}

	@Override
	public boolean performFinish()
	{
		return true;
	}

	@Override
	public boolean performCancel()
	{
		// Clearing the flag is what stops the reader thread's polling loops.
		installer.setRunning(false);

		return true;
	}

	@Override
	public void addPages()
	{
		addPage(new StartPage());
		addPage(instPage);
	}

	/**
	 * Shared by both pages: a single-column grid that fills the page.
	 */
	private Composite createTopComposite(Composite parent)
	{
		Composite topComposite = new Composite(parent, SWT.NONE);

		topComposite.setLayout(new GridLayout());
		topComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		topComposite.setSize(topComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		topComposite.setFont(parent.getFont());

		return topComposite;
	}

	private class StartPage extends WizardPage
	{
		public StartPage()
		{
			super("startpage", Messages.Wizard_StartPage_title, null);
			setDescription(Messages.Wizard_StartPage_description);
		}
		
		@Override
		public void createControl(Composite parent)
		{
			Composite topComposite = createTopComposite(parent);
			setControl(topComposite);

			Label label = new Label(topComposite, SWT.WRAP);
			label.setLayoutData(new GridData(GridData.FILL_BOTH));
			label.setText(Messages.Wizard_StartPage_text);
		}
	}

	/**
	 * Complete only after finish(), so Finish stays disabled until the installer reports a result.
	 */
	public class InstallerPage extends WizardPage
	{
		private Text log;

		public InstallerPage()
		{
			super("instpage", Messages.Wizard_InstallerPage_title, null);
			setPageComplete(false);
		}

		public Text getLog()
		{
			return log;
		}

		/**
		 * Called on the UI thread from AddinInstaller.finish. Completes the page whether or not
		 * the install succeeded.
		 */
		public void finish(boolean success)
		{
			if(success)
				setMessage(Messages.Wizard_InstallerPage_finished, IMessageProvider.INFORMATION);
			else
				setMessage(Messages.Wizard_InstallerPage_error, IMessageProvider.ERROR);

			setPageComplete(true);
		}

		@Override
		public void setVisible(boolean visible)
		{
			// Re-entering the page starts a new run, which must again reach finish() before Finish
			// is enabled.
			if(!visible)	// leaving the page drops the Complete flag
				setPageComplete(false);

			super.setVisible(visible);
		}

		@Override
		public void createControl(Composite parent)
		{
			Composite topComposite = createTopComposite(parent);
			setControl(topComposite);
			
			Label label = new Label(topComposite, SWT.NONE);
			label.setText(Messages.Wizard_InstallerPage_logLabel + ":");

			log = new Text(topComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
			log.setBackground(new Color(null, 255, 255, 255));
			log.setLayoutData(new GridData(GridData.FILL_BOTH));
		}

		@Override
		public IWizardPage getPreviousPage()
		{
			// Returning null while installing disables Back, so the page cannot be left mid-run.
			return installer.isRunning() ? null : super.getPreviousPage();
		}
	}
}
