/*
 * Step-by-step manual authorization dialog with two groups. The authorization group shows the
 * serial number and site code from LicenseManager in read-only fields. It also has a button that
 * opens the site-key page for them, a paste button, and an Authorize button that submits the
 * entered key. The contact group offers an email link built from the same two values. Unlike
 * AuthorizeDialog, authorizing does not close this dialog: on success the owner restarts, and the
 * only bar button is Close.
 */
package com.dradalia.treeagepro.license.ui;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.license.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

final class StepsAuthorizationDialog extends AuthorizationDialogBase
{
	StepsAuthorizationDialog(StandaloneLicenseManagerDialog owner)
	{
		super(owner);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// OK_ID is labelled Close, so the inherited okPressed just closes the dialog without
		// authorizing.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		// A vertical spacing of 50 pixels separates the authorization group from the contact
		// group.
		composite.setLayout(GridLayoutFactory.swtDefaults().spacing(0, 50).create());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		createAuthorizationGroup(composite);
		createContactGroup(composite);

		return parent;
	}

	private void createAuthorizationGroup(Composite parent)
	{
		Group authorizationGroup = new Group(parent, SWT.NONE);
		authorizationGroup.setLayout(new GridLayout());
		authorizationGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		authorizationGroup.setText(Messages.ManualAuthorizationDialog_authorize);

		Label label = new Label(authorizationGroup, SWT.LEFT | SWT.WRAP);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 4, 1));
		label.setText(Messages.ManualAuthorizationDialog_unlockNotes);

		Composite buttonPanel = new Composite(authorizationGroup, SWT.NONE);
		// Two-column grid: each createStepButton call fills one row with a label and a button. The
		// step-2 label spans both columns because step 2 has no button.
		buttonPanel.setLayout(new GridLayout(2, false));
		buttonPanel.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));

		Button submitCodeButton = createStepButton(buttonPanel, Messages.ManualAuthorizationDialog_step1, Messages.ManualAuthorizationDialog_submitCodeButton);

		label = new Label(buttonPanel, SWT.LEFT | SWT.WRAP);
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).create());
		label.setText(Messages.ManualAuthorizationDialog_step2);

		Button pasteKeyButton = createStepButton(buttonPanel, Messages.ManualAuthorizationDialog_step3, Messages.ManualAuthorizationDialog_pasteKeyButton);
		Button authorizeButton = createStepButton(buttonPanel, Messages.ManualAuthorizationDialog_step4, Messages.ManualAuthorizationDialog_authorize);
		// The key field's modify listener enables it once the field has text.
		authorizeButton.setEnabled(false);

		Composite textFieldsComposite = new Composite(authorizationGroup, SWT.NONE);
		// Three columns match the label, field and description that createLabeledText adds per
		// row.
		textFieldsComposite.setLayout(new GridLayout(3, false));
		textFieldsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Read once when the dialog area is built; the same values feed the fields, the site-key
		// page and authorize.
		String serialNumber = (String) LicenseManager.get(363286073);
		String siteCode = (String) LicenseManager.get(658336500);

		createLabeledText(textFieldsComposite, Messages.ManualAuthorizationDialog_serialLabel, serialNumber, Messages.ManualAuthorizationDialog_serialDescription, true);
		createLabeledText(textFieldsComposite, Messages.ManualAuthorizationDialog_siteCodeLabel, siteCode, Messages.ManualAuthorizationDialog_siteCodeDescription, true);
		Text siteKeyText = createLabeledText(textFieldsComposite, Messages.ManualAuthorizationDialog_siteKeyLabel, "", Messages.ManualAuthorizationDialog_siteKeyDescription, false);
		// Focus goes to the only editable field.
		siteKeyText.setFocus();

		submitCodeButton.addSelectionListener((SimpleSelectionListener) () -> openSiteKeyPage(serialNumber, siteCode));
		bindPasteButton(pasteKeyButton, siteKeyText);
		// The result of authorize is not used here. On failure the error has already been shown
		// and the dialog simply stays open.
		authorizeButton.addSelectionListener((SimpleSelectionListener) () -> authorize(siteCode, siteKeyText.getText()));
		siteKeyText.addModifyListener(
				(e) -> authorizeButton.setEnabled(!siteKeyText.getText().isEmpty()));

	}

	/**
	 * Adds one row of label, text field and description to a three-column grid and returns the
	 * field. A null text gives an empty field through nullToEmpty, and readOnly lets the shown
	 * values be selected and copied but not edited.
	 */
	private static Text createLabeledText(Composite parent, String label, String text, String description, boolean readOnly)
	{
		Label sl = new Label(parent, SWT.LEFT);
		sl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		sl.setText(label);

		Text textField = readOnly ? new Text(parent, SWT.LEFT | SWT.BORDER | SWT.READ_ONLY) : new Text(parent, SWT.LEFT | SWT.BORDER);
		textField.setText(Strings.nullToEmpty(text));
		textField.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Label descriptionLabel = new Label(parent, SWT.NONE);
		descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		descriptionLabel.setText(description);

		return textField;
	}

	/**
	 * Adds a wrapping step label that grabs spare width and a button that does not grab, in the
	 * next two grid cells. It returns the button so the caller can attach its listener.
	 */
	private static Button createStepButton(Composite parent, String stepText, String buttonText)
	{
		Label step1Label = new Label(parent, SWT.LEFT | SWT.WRAP);
		step1Label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		step1Label.setText(stepText);

		Button result = new Button(parent, SWT.WRAP);
		result.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		result.setText(buttonText);

		return result;
	}

	private static void createContactGroup(Composite parent)
	{
		Group contactGroup = new Group(parent, SWT.NONE);
		contactGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		contactGroup.setLayout(new GridLayout(2, false));
		contactGroup.setText(Messages.ManualAuthorizationDialog_contactTitle);

		Label contactNotesLabel = new Label(contactGroup, SWT.LEFT | SWT.WRAP);
		contactNotesLabel.setText(Messages.ManualAuthorizationDialog_contactNotes);
		contactNotesLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 2, 1));

		Label emailStepLabel = new Label(contactGroup, SWT.LEFT | SWT.WRAP);
		emailStepLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		emailStepLabel.setText(Messages.ManualAuthorizationDialog_contactSubmit);

		Button emailButton = new Button(contactGroup, SWT.WRAP);
		emailButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		emailButton.setText(Messages.ManualAuthorizationDialog_emailButton);
		// The email link is formatted from the message pattern with the serial number and site
		// code as arguments 0 and 1. Both are fetched from LicenseManager at click time, not read
		// from the fields.
		emailButton.addSelectionListener((SimpleSelectionListener) () -> Program.launch(MessageFormat.format(Messages.ManualAuthorizationDialog_emailCodeLink, LicenseManager.<Object>get(363286073), LicenseManager.<Object>get(658336500))));

		Label phoneStepLabel = new Label(contactGroup, SWT.LEFT | SWT.WRAP);
		phoneStepLabel.setText(Messages.ManualAuthorizationDialog_phoneContent);
		// Phone text spans both columns and aligns to the bottom of the group.
		phoneStepLabel.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 2, 1));
	}

}
