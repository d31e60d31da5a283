/*
 * Builds a modal dialog for authorizing a license by hand: the user opens a web page to get a site
 * key, pastes it in, and submits it to LicenseManager, or contacts support by email or phone.
 * createDialogArea stacks two groups; the authorization group reads the serial number and site
 * code once from LicenseManager and shares them among the read-only fields, the browser link and
 * the unlock call. The Authorize button is enabled only while the key field is non-empty. A
 * successful unlock restarts the owning StandaloneLicenseManagerDialog.
 */
package com.dradalia.treeagepro.license.ui;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.license.LicenseException;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.license.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;

/**
 * A modal, resizable dialog with a single Close button. It stays open until closed, and unlock
 * attempts do not close it.
 */
public class ManualAuthorizationDialog extends TrayDialog {
	/**
	 * The owning dialog. It supplies the parent shell and is restarted after a successful unlock.
	 */
	private final StandaloneLicenseManagerDialog licenseManagerDialog;

	protected ManualAuthorizationDialog(final StandaloneLicenseManagerDialog licenseManagerDialog) {
		super(licenseManagerDialog.getShell());

		this.licenseManagerDialog = licenseManagerDialog;

		// setBlockOnOpen(true) makes open() return only after the dialog closes.
		setHelpAvailable(true);

		setBlockOnOpen(true);

		setShellStyle(getShellStyle() | SWT.BORDER | SWT.CLOSE | SWT.RESIZE);
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);

		shell.setText(Messages.ManualAuthorizationDialog_title);

		// Help is registered only when a workbench instance exists, so the dialog also opens
		// outside a running workbench.
		if (Workbench.getInstance() != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, "license.manAuth");
		}
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// The only button carries OK_ID with the Close label, so closing through it returns OK.
		// There is no Cancel.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite containerComposite = new Composite(parent, SWT.NONE);
		// A vertical spacing of 50 separates the authorization group from the contact group.
		containerComposite.setLayout(GridLayoutFactory.swtDefaults().spacing(0, 50).create());
		containerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createAuthorizationGroup(containerComposite);

		createContactGroup(containerComposite);

		return parent;
	}

	private void createAuthorizationGroup(final Composite containerComposite) {
		final Group authorizeGroup = new Group(containerComposite, SWT.NONE);
		authorizeGroup.setLayout(new GridLayout());
		authorizeGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		authorizeGroup.setText(Messages.ManualAuthorizationDialog_authorize);

		final Label unlockNotes = new Label(authorizeGroup, SWT.LEFT | SWT.WRAP);
		unlockNotes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 4, 1));
		unlockNotes.setText(Messages.ManualAuthorizationDialog_unlockNotes);

		// Each row of this two-column grid is filled by createLabeledButton with a step label and
		// its button. The step-2 label spans both columns because that step has no button.
		final Composite buttonComposite = new Composite(authorizeGroup, SWT.NONE);
		buttonComposite.setLayout(new GridLayout(2, false));
		buttonComposite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		Button getKeyButton = createLabeledButton(buttonComposite, Messages.ManualAuthorizationDialog_step1,
			Messages.ManualAuthorizationDialog_submitCodeButton);

		final Label pasteKeyLabel = new Label(buttonComposite, SWT.LEFT | SWT.WRAP);
		pasteKeyLabel.setLayoutData(
			GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).create());
		pasteKeyLabel.setText(Messages.ManualAuthorizationDialog_step2);

		Button pasteKeyButton = createLabeledButton(buttonComposite, Messages.ManualAuthorizationDialog_step3,
			Messages.ManualAuthorizationDialog_pasteKeyButton);

		Button authorizeButton = createLabeledButton(buttonComposite, Messages.ManualAuthorizationDialog_step4,
			Messages.ManualAuthorizationDialog_authorize);
		// This starts disabled and is toggled by the modify listener at the end of this method.
		authorizeButton.setEnabled(false);

		// In this three-column grid, each createLabeledTextField call fills one row: label, field
		// and description.
		final Composite authorizeComposite = new Composite(authorizeGroup, SWT.NONE);
		authorizeComposite.setLayout(new GridLayout(3, false));
		authorizeComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Both values are read once and captured by the listeners below. The contact group reads
		// them again with the same keys.
		final String serialNumber = (String) LicenseManager.get(403261053, new Object[0]);
		final String siteCode = (String) LicenseManager.get(112277480, new Object[0]);

		createLabeledTextField(authorizeComposite, Messages.ManualAuthorizationDialog_serialLabel, serialNumber,
			Messages.ManualAuthorizationDialog_serialDescription, true);

		createLabeledTextField(authorizeComposite, Messages.ManualAuthorizationDialog_siteCodeLabel, siteCode,
			Messages.ManualAuthorizationDialog_siteCodeDescription, true);

		final Text siteKeyField = createLabeledTextField(authorizeComposite, Messages.ManualAuthorizationDialog_siteKeyLabel, "",
			Messages.ManualAuthorizationDialog_siteKeyDescription, false);
		// Focus goes to the only editable field, so the pasted or typed key lands there.
		siteKeyField.setFocus();

		// Opens the system browser on the license server's site-key page. The query carries the
		// serial number, the site code and a fixed version number.
		getKeyButton.addSelectionListener((SimpleSelectionListener) () -> Program.launch(
			getLicenseServerUrl() + MessageFormat.format("/shop/sitekey.asp?sn={0}&sc={1}&version={2}", serialNumber,
				siteCode, Integer.valueOf(43))));

		// setText fires the modify listener, so a paste updates the Authorize button state. An
		// empty clipboard, or one without text, becomes "" and disables the button again.
		pasteKeyButton.addSelectionListener(
			(SimpleSelectionListener) () -> siteKeyField.setText(Strings.nullToEmpty(
				(String) new Clipboard(getShell().getDisplay()).getContents(TextTransfer.getInstance()))));

		authorizeButton.addSelectionListener((SimpleSelectionListener) () -> {
			try {
				final String siteKey = siteKeyField.getText().trim();

				// Any trimmed key of 50 characters or fewer is rejected before LicenseManager is
				// called. For example, a 40-character key shows the "site key required" error.
				if (siteKey.length() <= 50) {
					MessageDialog.openError(getShell(), Messages.ManualAuthorizationDialog_errorTitle,
							Messages.ManualAuthorizationDialog_siteKeyRequired);
					return;
				}

				// Failures arrive as LicenseException and are handled below. The info message and
				// the restart run only after this call returns normally.
				LicenseManager.getManager().unlockLicense(siteCode, siteKey);

				MessageDialog.openInformation(getShell(), Messages.ManualAuthorizationDialog_infoTitle,
					Messages.ManualAuthorizationDialog_infoText);

				licenseManagerDialog.restart();
			} catch (final LicenseException ex) {
				// code 6: maintenance expired before this build was released
				if (ex.getCode() == 6) {
					// GMT keeps a day count that converts to midnight GMT from showing as the
					// previous day in time zones west of GMT.
					final DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
					format.setTimeZone(TimeZone.getTimeZone("GMT"));

					// both dates are stored as days since the epoch
					final String message = MessageFormat.format(Messages.ManualAuthorizationDialog_maintenanceExpired,
							format.format(new Date(TimeUnit.DAYS.toMillis(((Integer) LicenseManager.get(532489335, new Object[0])).intValue()))),
							format.format(new Date(TimeUnit.DAYS.toMillis(LicenseManager.BUILD_DATE))));

					MessageDialog.openError(getShell(), Messages.ManualAuthorizationDialog_errorTitle, message);
				} else {
					// Every other LicenseException code gets the generic "could not be authorized"
					// message.
					MessageDialog
						.openError(getShell(), Messages.ManualAuthorizationDialog_errorTitle, Messages.ManualAuthorizationDialog_couldNotBeAuthorized);
				}
			}
		});

		// The check uses the untrimmed text, so whitespace alone enables the button. The length
		// check at submit then rejects it.
		siteKeyField.addModifyListener(
			e -> authorizeButton.setEnabled(!siteKeyField.getText().isEmpty()));
	}

	/**
	 * Adds one three-widget row to a three-column grid and returns the Text. A null value is shown
	 * as empty, and readOnly adds SWT.READ_ONLY.
	 */
	private static Text createLabeledTextField(final Composite authorizeComposite, final String labelText, final String text,
		final String descriptionText, final boolean readOnly) {
		Label serialLabel = new Label(authorizeComposite, SWT.LEFT);
		serialLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		serialLabel.setText(labelText);

		Text serialField = new Text(authorizeComposite, SWT.LEFT | SWT.BORDER | (readOnly ? SWT.READ_ONLY : SWT.NONE));
		serialField.setText(Strings.nullToEmpty(text));
		serialField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label serialDescription = new Label(authorizeComposite, SWT.NONE);
		serialDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		serialDescription.setText(descriptionText);

		return serialField;
	}

	/**
	 * Adds a wrapping label and a button as one row of a two-column grid. The caller attaches the
	 * selection behavior.
	 */
	private static Button createLabeledButton(final Composite buttonComposite, final String labelText, final String buttonText) {
		Label getKeyLabel = new Label(buttonComposite, SWT.LEFT | SWT.WRAP);
		getKeyLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		getKeyLabel.setText(labelText);

		Button getKeyButton = new Button(buttonComposite, SWT.WRAP);
		getKeyButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		getKeyButton.setText(buttonText);
		return getKeyButton;
	}

	/**
	 * Two-column support group. The notes and the phone text span both columns, with the email
	 * label and button sharing the middle row.
	 */
	private void createContactGroup(final Composite containerComposite) {
		final Group contactGroup = new Group(containerComposite, SWT.NONE);
		contactGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		contactGroup.setLayout(new GridLayout(2, false));
		contactGroup.setText(Messages.ManualAuthorizationDialog_contactTitle);

		final Label contactNotes = new Label(contactGroup, SWT.LEFT | SWT.WRAP);
		contactNotes.setText(Messages.ManualAuthorizationDialog_contactNotes);
		contactNotes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));

		final Label emailLabel = new Label(contactGroup, SWT.LEFT | SWT.WRAP);
		emailLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		emailLabel.setText(Messages.ManualAuthorizationDialog_contactSubmit);

		final Button emailButton = new Button(contactGroup, SWT.WRAP);
		emailButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		emailButton.setText(Messages.ManualAuthorizationDialog_emailButton);

		// Fills the localized email link pattern with the serial number as argument 0 and the site
		// code as argument 1, then hands the link to the system's default handler.
		emailButton.addSelectionListener((SimpleSelectionListener) () -> Program.launch(MessageFormat.format(Messages.ManualAuthorizationDialog_emailCodeLink,
			LicenseManager.<Object>get(403261053, new Object[0]), LicenseManager.<Object>get(112277480, new Object[0]))));

		final Label phoneLabel = new Label(contactGroup, SWT.LEFT | SWT.WRAP);
		// Bottom alignment with vertical grab pushes the phone text to the bottom of the group
		// when the dialog is enlarged.
		phoneLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 2, 1));
		phoneLabel.setText(Messages.ManualAuthorizationDialog_phoneContent);
	}

	/**
	 * Returns the base URL for the site-key page.
	 */
	private String getLicenseServerUrl() {
		// Boolean.parseBoolean is true only for "true" in any case, so a missing property keeps
		// the built-in server.
		if (Boolean.parseBoolean(System.getProperty("com.dradalia.allowLSLocationOverride"))) {
			return System.getProperty("com.dradalia.LSLocation");
		}
		return "https://server.example";
	}
}
