/*
 * Shared base for the modal license-authorization dialogs. It keeps the owning license-manager
 * dialog and gives subclasses three helpers: openSiteKeyPage launches the external site-key web
 * page for a serial number and site code, bindPasteButton copies clipboard text into a field, and
 * authorize checks and submits a site key. A successful authorize unlocks the license through
 * LicenseManager, reports success and restarts the owner. Every failure shows an error dialog and
 * returns false, so the caller keeps its dialog open.
 */
package com.dradalia.treeagepro.license.ui;

import com.dradalia.treeagepro.license.LicenseException;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.license.ui.l10n.Messages;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

abstract class AuthorizationDialogBase extends TrayDialog
{
	/**
	 * Its shell parents this dialog, and its restart() runs after a successful unlock.
	 */
	final StandaloneLicenseManagerDialog owner;

	AuthorizationDialogBase(StandaloneLicenseManagerDialog owner)
	{
		super(owner.getShell());

		this.owner = owner;

		setHelpAvailable(true);
		// Blocking open means open() returns only after the dialog closes, so static openers such
		// as AuthorizeDialog.open2 wait for the user.
		setBlockOnOpen(true);
		setShellStyle(getShellStyle() | SWT.BORDER | SWT.TITLE | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText(Messages.ManualAuthorizationDialog_title);

		// F1 or the help button opens the shared product help rather than a page specific to this
		// dialog.
		shell.addHelpListener(e ->
		{
			BaseLicenseManagerDialog.launchHelp();
		});
	}

	static void openSiteKeyPage(String serialNumber, String siteCode)
	{
		// Serial number and site code go into the query string as given, and the version parameter
		// is fixed at 44.
		Program.launch(String.format("%s/shop/sitekey.asp?sn=%s&sc=%s&version=%s", getServerUrl(), serialNumber, siteCode, 44));
	}

	private static String getServerUrl()
	{
		// com.dradalia.LSLocation is used only when com.dradalia.allowLSLocationOverride is "true",
		// compared without regard to case.
		return Boolean.getBoolean("com.dradalia.allowLSLocationOverride") ? System.getProperty("com.dradalia.LSLocation") : "https://server.vendor.example";
	}

	void bindPasteButton(Button button, Text text)
	{
		button.addSelectionListener(SelectionListener.widgetSelectedAdapter(e ->
		{
			// A new clipboard is created for each click and disposed at once because it holds
			// native resources. The contents are null when the clipboard has no text, and then the
			// field is left unchanged.
			Clipboard clipboard = new Clipboard(getShell().getDisplay());
			String contents = (String) clipboard.getContents(TextTransfer.getInstance());
			clipboard.dispose();
			if (contents != null)
				text.setText(contents);
		}));
	}

	boolean authorize(String siteCode, String siteKey)
	{
		try
		{
			siteKey = siteKey.trim();
			// After trimming, a key of 50 characters or fewer is rejected before any unlock
			// attempt. For example, a 40-character paste only shows the "site key required" error.
			if (siteKey.length() <= 50)
			{
				MessageDialog.openError(getShell(), Messages.ManualAuthorizationDialog_errorTitle, Messages.ManualAuthorizationDialog_siteKeyRequired);
				return false;
			}

			LicenseManager.getManager().unlockLicense(siteCode, siteKey);
			MessageDialog.openInformation(getShell(),
					Messages.ManualAuthorizationDialog_infoTitle, Messages.ManualAuthorizationDialog_infoText);

			// restart() runs only if unlockLicense returned without throwing.
			owner.restart();
			return true;
		}
		catch (LicenseException e)
		{
			// Error code 6 gets a message that names two dates; every other LicenseException gets
			// the generic failure message.
			if (e.getCode() == 6)
			{
				DateFormat format = DateFormat.getDateInstance(DateFormat.LONG);
				TimeZone gmt = TimeZone.getTimeZone("GMT");
				format.setTimeZone(gmt);

				// Both stored values are whole days since the epoch, converted to milliseconds and
				// formatted in GMT so the date does not shift with the local offset. For example,
				// 19000 days becomes 1,641,600,000,000 ms.
				Date maintExp = new Date(TimeUnit.DAYS.toMillis((Integer) LicenseManager.get(677095571)));
				Date buildDate = new Date(TimeUnit.DAYS.toMillis(LicenseManager.BUILD_DATE));
				String message = MessageFormat.format(Messages.ManualAuthorizationDialog_maintenanceExpired, format.format(maintExp), format.format(buildDate));
				MessageDialog.openError(getShell(), Messages.ManualAuthorizationDialog_errorTitle, message);
			}
			else
			{
				MessageDialog.openError(getShell(), Messages.ManualAuthorizationDialog_errorTitle, Messages.ManualAuthorizationDialog_couldNotBeAuthorized);
			}
		}
		return false;
	}

}
