/*
 * Two-page wizard: an introduction page, then an installer page whose read-only log shows progress
 * from a single AddinInstaller owned by the wizard. The dialog calls runInstaller when the
 * installer page appears; the installer later calls the page's finish, which sets the outcome
 * message and marks the page complete so Finish can be pressed. Cancel clears the installer's
 * running flag.
 */
package com.dradalia.treeagepro.excel.mac.addin;

import com.dradalia.treeagepro.excel.mac.Activator;
import com.dradalia.treeagepro.excel.mac.l10n.Messages;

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

/**
 * Wizard appeared on installation Excel Addin.
 */
public class AddinInstallerWizard extends Wizard {

	private final AddinInstaller installer;
	private final InstallerPage instPage;

	public AddinInstallerWizard() {
		setWindowTitle(Messages.Wizard_title);
		setDefaultPageImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(Activator.PLUGIN_ID,
				"icons/addin_inst.png"));
		installer = new AddinInstaller();
		instPage = new InstallerPage();
	}

	public InstallerPage getInstallerPage() {
		return instPage;
	}

	/**
	 * Resets the message and log for a fresh run; the page control must already exist, since
	 * getLog returns null before createControl.
	 */
	public void runInstaller() {
		instPage.setMessage(Messages.Wizard_InstallerPage_running, IMessageProvider.INFORMATION);
		instPage.getLog().setText(Messages.Wizard_InstallerPage_installerInit + "\n");
		installer.run(getShell().getDisplay(), instPage);
	}

	@Override
	public boolean performFinish() {
		return true;
	}

	@Override
	public boolean performCancel() {
		// Clearing the flag stops further log lines and makes install return before copying if it
		// has not reached that step yet.
		installer.setRunning(false);
		return true;
	}

	@Override
	public void addPages() {
		addPage(new StartPage());
		addPage(instPage);
	}

	private static Composite createTopComposite(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout());
		c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		c.setSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		c.setFont(parent.getFont());
		return c;
	}

	private static final class StartPage extends WizardPage {

		private StartPage() {
			super("startpage", Messages.Wizard_StartPage_title, null);
			setDescription(Messages.Wizard_StartPage_description);
		}

		@Override
		public void createControl(Composite parent) {
			Composite c = createTopComposite(parent);
			setControl(c);
			Label label = new Label(c, SWT.WRAP);
			label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			label.setText(Messages.Wizard_StartPage_text);
		}
	}

	/**
	 * Non-static so it can consult the enclosing wizard's installer.
	 */
	final class InstallerPage extends WizardPage {

		private Text log;

		InstallerPage() {
			super("instpage", Messages.Wizard_InstallerPage_title, null);
			setPageComplete(false);
		}

		Text getLog() {
			return log;
		}

		/**
		 * Called on the UI thread by the installer; completing this page is what enables Finish,
		 * since the start page never marks itself incomplete.
		 */
		void finish(boolean success) {
			if (success) {
				setMessage(Messages.Wizard_InstallerPage_finished, IMessageProvider.INFORMATION);
			} else {
				setMessage(Messages.Wizard_InstallerPage_error, IMessageProvider.ERROR);
			}
			setPageComplete(true);
		}

		@Override
		public void setVisible(boolean visible) {
			if (!visible) {
				setPageComplete(false);
			}
			super.setVisible(visible);
		}

		@Override
		public void createControl(Composite parent) {
			Composite c = createTopComposite(parent);
			setControl(c);
			new Label(c, SWT.NONE).setText(Messages.Wizard_InstallerPage_logLabel + ":");
			log = new Text(c, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
			log.setBackground(new Color(null, 255, 255, 255));
			log.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}

		@Override
		public IWizardPage getPreviousPage() {
			return installer.isRunning() ? null : super.getPreviousPage();
		}
	}
}
