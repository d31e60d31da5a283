/*
 * Lets the user choose whether the application uses a network license server and which host it
 * contacts, then saves that choice to configuration/config.ini under the install location and
 * restarts the workbench. createDialogArea builds the widgets, filled in from
 * LicenseManager.getNetworkServerName(). okPressed checks the input and stores the choice in
 * hostName. open runs the modal dialog and, only after OK, calls updateConfigIni and then
 * restarts. The checkbox exists only while a server name is currently set, so with no server
 * configured, OK always means "use this host".
 */
package com.dradalia.treeagepro.license.ui;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;
import com.google.common.io.CharSource;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.license.ui.l10n.Messages;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.slf4j.LoggerFactory;

/**
 * The network license server settings dialog.
 *
 */
final class NetworkServerDialog extends Dialog {

	/** The configuration property key for the network license server host name. */
	private static final String SERVER_KEY = "tpnls";

	/**
	 * Stays null when no server name was configured; okPressed treats a null button as if it were
	 * checked.
	 */
	private Button useServerButton;
	private Label hostNameLabel;
	private Text hostNameText;

	/**
	 * Assigned only in okPressed: empty means the key is removed from config.ini, present means it
	 * is written. updateConfigIni reads it, and it runs only after OK, so the field is set by
	 * then.
	 */
	private Optional<String> hostName;


	NetworkServerDialog(Shell shell) {
		super(shell);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.LicenseManagerDialog_NetworkLicenseServerSettings);
	}

	/**
	 * Two-column grid: the description and the checkbox span both columns, while the host label
	 * and text share a row. The 500-pixel width hint makes the description wrap rather than widen
	 * the dialog.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		// Add layout
		final Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		contents.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(10, 15).spacing(5, 20).create());

		// Add description
		final Label description = new Label(contents, SWT.WRAP);
		description.setText(Messages.LicenseManagerDialog_NetworkLicenseServerDescription);
		description.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).align(
		      SWT.FILL, SWT.TOP).grab(true, false).hint(500, -1).create());

		// Add groupings
		final String currentServerHostName = LicenseManager.getNetworkServerName();
		// The checkbox appears only when a server is already configured and starts checked;
		// unchecking it disables the host label and field, and in okPressed unchecking means
		// remove the setting.
		if (currentServerHostName != null) {
			this.useServerButton = new Button(contents, SWT.CHECK);
			useServerButton.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
			useServerButton.setText(Messages.LicenseManagerDialog_UseNetworkLicenseServer);
			useServerButton.setSelection(true);
			useServerButton.setToolTipText(Messages.LicenseManagerDialog_UseNetworkLicenseServerToolTip);
			useServerButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(
			      e -> {
				      // hostNameLabel is assigned further down, but this listener runs only on a
				      // user click after the dialog is built, so both fields are set by then.
				      this.hostNameLabel.setEnabled(this.useServerButton.getSelection());
				      this.hostNameText.setEnabled(this.useServerButton.getSelection());
			      }));
		}
		this.hostNameLabel = new Label(contents, SWT.NONE);
		hostNameLabel.setText(Messages.LicenseManagerDialog_ServerHostName);
		hostNameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		this.hostNameText = new Text(contents, SWT.BORDER);
		hostNameText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// A null current name shows as an empty field, which okPressed then rejects.
		hostNameText.setText(MoreObjects.firstNonNull(currentServerHostName, ""));
		hostNameText.addFocusListener(FocusListener.focusGainedAdapter(
		      e -> {
			// Select contents after the focus event has been handled
			hostNameText.getDisplay().asyncExec(() -> {
				// The select-all runs later on the UI thread, and the dialog may have closed in
				// the meantime, so a disposed field is skipped.
				if (!hostNameText.isDisposed())
					hostNameText.selectAll();
			});
		}));

		return contents;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#isResizable()
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
	      // The OK button says "Apply and Restart" because open restarts the workbench whenever
	      // the dialog returns OK.
	      createButton(parent, IDialogConstants.OK_ID, "Apply and Restart", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {

		// Sanity check
		if ((useServerButton == null || useServerButton.getSelection()) && hostNameText.getText().isEmpty()) {
			MessageDialog.openError(this.getShell(), "Error", "Enter Server Host Name");
			return;
		}

		// Record new values
		if (useServerButton != null && !useServerButton.getSelection())
			hostName = Optional.empty();
		else
			hostName = Optional.of(hostNameText.getText());

		// Done
		super.okPressed();
	}

	/**
	 * On Cancel it returns at once and config.ini is left unchanged. On OK it rewrites the file
	 * and restarts; if either step throws, the error is logged and shown, and OK is still
	 * returned.
	 */
	@Override
	public int open() {

		// Open dialog
		final int ok = super.open();

		// Was OK clicked?
		if (ok != OK)
			return ok;

		// Restart
		try {

			// Set up new property file
			this.updateConfigIni();

			// Restart
			PlatformUI.getWorkbench().restart();
		} catch (Exception e) {
			LoggerFactory.getLogger(NetworkServerDialog.class).error("", e);
			// Shows the exception type and message, e.g. "NoSuchFileException: " followed by the
			// path when config.ini is absent.
			MessageDialog.openError(this.getShell(), "Error", e.getClass().getSimpleName() + ": " + e.getMessage());
		}

		// Done
		return ok;
	}

	// Update the "config.ini" file, replacing the "tpnls" property
	private void updateConfigIni() throws Exception {

		// Read existing configuration file
		final Path configIniPath = new File(Platform.getInstallLocation().getURL().getPath(),
		      "configuration/config.ini").toPath();
		// Copied into an ArrayList so the set, add and remove below work on a list this method
		// owns.
		final List<String> configIniLines = new ArrayList<String>(Files.readAllLines(configIniPath));
		// Index of the first line that begins with the key, or -1 when there is none; only that
		// one line is replaced or removed.
		final int oldLine = Iterables.indexOf(configIniLines, s -> s.startsWith(SERVER_KEY));

		// Update
		if (hostName.isPresent()) {

			// Create new property line
			final Properties properties = new Properties();
			properties.setProperty(SERVER_KEY, hostName.get());
			final StringWriter writer = new StringWriter();
			// Properties.store writes a timestamp comment line before the entry, even with a null
			// comment, which is why only the last line is kept.
			properties.store(writer, null);
			// The kept line is escaped in properties format, e.g. host "srv:1" becomes
			// "tpnls=srv\:1". The rewritten list then replaces the whole file.
			final String newLine = Iterables.getLast(CharSource.wrap(writer.toString()).readLines());

			// Replace old line (if any) or add as new line
			if (oldLine >= 0)
				configIniLines.set(oldLine, newLine);
			else
				configIniLines.add(newLine);
		} else {

			// Remove old line (if any)
			if (oldLine >= 0)
				configIniLines.remove(oldLine);
		}

		// Rewrite file
		Files.write(configIniPath, configIniLines);
	}
}
