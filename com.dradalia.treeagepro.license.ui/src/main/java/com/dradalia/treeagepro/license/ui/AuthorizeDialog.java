/*
 * Single-field variant of manual authorization. open2 reads the serial number and site code from
 * LicenseManager, opens the site-key web page for them, then blocks on a dialog where the user
 * pastes the returned key. The Authorize button stays disabled while the key field is empty.
 * okPressed closes the dialog only when authorize succeeds, so a rejected key leaves it open for
 * another try.
 */
package com.dradalia.treeagepro.license.ui;

import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.license.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.GridLayoutHelper;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class AuthorizeDialog extends AuthorizationDialogBase
{
	/**
	 * Site code captured when the dialog opens; it is paired with whatever key the user enters.
	 */
	private final String siteCode;

	private Text siteKeyText;

	private AuthorizeDialog(StandaloneLicenseManagerDialog owner, String siteCode)
	{
		super(owner);

		this.siteCode = siteCode;
	}

	static void open2(StandaloneLicenseManagerDialog owner)
	{
		String serialNumber = (String) LicenseManager.get(363286073);
		String siteCode = (String) LicenseManager.get(658336500);

		openSiteKeyPage(serialNumber, siteCode);

		new AuthorizeDialog(owner, siteCode).open();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, "Authorize", true);
		// Disabled because the key field starts empty; the modify listener in createDialogArea
		// enables it again.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite result = (Composite) super.createDialogArea(parent);
		// Two columns: the key field and the paste button share a row, while both labels span the
		// full width.
		GridLayoutHelper.onGridLayout(result).numColumns(2);
		Label label = new Label(result, SWT.NONE);
		label.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
		label.setText(Messages.ManualAuthorizationDialog_unlockNotes);

		label = new Label(result, SWT.NONE);
		label.setText("Paste Site Key from the web page:");
		label.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).indent(0, 15).create());

		siteKeyText = new Text(result, SWT.BORDER);
		siteKeyText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		// Only an empty field disables the button. Text made only of whitespace enables it, and
		// authorize then rejects it after trimming.
		siteKeyText.addModifyListener((e) -> getButton(IDialogConstants.OK_ID).setEnabled(!siteKeyText.getText().isEmpty()));

		Button pasteKeyButton = new Button(result, SWT.PUSH);
		pasteKeyButton.setText(Messages.ManualAuthorizationDialog_pasteKeyButton);
		bindPasteButton(pasteKeyButton, siteKeyText);

		return result;
	}

	@Override
	protected void okPressed()
	{
		if (authorize(siteCode, siteKeyText.getText()))
			super.okPressed();
	}

}
