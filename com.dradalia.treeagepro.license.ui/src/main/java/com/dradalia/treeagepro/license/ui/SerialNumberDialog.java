/*
 * Prompts for a serial number, checks it on every edit, and enables the OK button only while the
 * validator accepts the text. With no current serial, the field shows a grey placeholder that
 * clears on first focus; placeholderShowing makes validation treat the placeholder as empty. JFace
 * builds the dialog area before the button bar, so createButtonsForButtonBar runs the first
 * updateState, which needs both the error label and the OK button. getSerialNumber returns the raw
 * text captured on OK, or null if the dialog was cancelled.
 */
package com.dradalia.treeagepro.license.ui;

import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.license.ui.l10n.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Prompt the user to enter a serial number.
 */
final class SerialNumberDialog extends Dialog {

	/**
	 * Shown only while placeholderShowing is true and never passed to the validator.
	 */
	private static final String PLACEHOLDER_TEXT = "XXXXX-XXXXX-XXXXX-X";

	private final String message;
	private final IInputValidator validator;
	private final String currentSerial;
	private final String buttonLabel;

	private Text serialText;
	private boolean placeholderShowing;

	private Label errorLabel;
	private String enteredSerial;


	/**
	 * Create the dialog.
	 *
	 * @param parentShell	the parent shell
	 * @param message		the prompt message
	 * @param currentSerial	the current serial number (empty for none)
	 * @param replacement	true for replacement serial number
	 * @param authorize		true for "Authorize", false for "Save"
	 */
	SerialNumberDialog(Shell parentShell, String message, String currentSerial,
			boolean replacement, boolean authorize) {
		super(parentShell);
		this.message = message;
		this.currentSerial = currentSerial;
		// The validator reads currentSerial each time it runs, comparing against it for
		// replacements.
		validator = createValidator(replacement);
		// currentSerial must not be null: isEmpty here would throw.
		placeholderShowing = currentSerial.isEmpty();
		buttonLabel = authorize ? "Authorize" : "Save";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.LicenseManagerDialog_enterSerialNumber);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#isResizable()
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite contents = new Composite(parent, SWT.NONE);
		contents.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		contents.setLayout(GridLayoutFactory.swtDefaults().margins(10, 15).spacing(5, 10).create());

		Label label = new Label(contents, SWT.WRAP);
		label.setText(message);
		label.setLayoutData(GridDataFactory.swtDefaults().align(SWT.FILL,
		      SWT.TOP).grab(true, false).create());

		serialText = new Text(contents, SWT.BORDER);
		serialText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		if (currentSerial.isEmpty()) {
			// The normal colour is saved before greying, so the focus listener can restore it once
			// the placeholder is cleared.
			Color foreground = serialText.getForeground();
			serialText.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_GRAY));
			serialText.setText(PLACEHOLDER_TEXT);
			serialText.addFocusListener(FocusListener.focusGainedAdapter(
			      e -> {
				      // Only the first focus clears the field; later focus changes keep whatever
				      // the user typed.
				      if (placeholderShowing) {
					      serialText.setText("");
					      serialText.setForeground(foreground);
					      placeholderShowing = false;
				      }
			      }));
		} else
			serialText.setText(currentSerial);
		serialText.addModifyListener(e -> {
			updateState();
		});

		errorLabel = new Label(contents, SWT.WRAP);
		errorLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

		return contents;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// If the current serial is valid, OK is the default button and has focus; otherwise, e.g.
		// when empty, Cancel is the default, so Enter does not submit.
		if (validator.isValid(currentSerial) == null) {
			createButton(parent, IDialogConstants.OK_ID, buttonLabel, true).setFocus();
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		} else {
			createButton(parent, IDialogConstants.OK_ID, buttonLabel, false);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true).setFocus();
		}
		updateState();
	}

	private void updateState() {
		final String text = serialText.getText();
		// The placeholder is validated as "", giving "Enter serial number." until the user types.
		final String errorMessage = validator.isValid(placeholderShowing ? "" : text);
		final boolean valid = errorMessage == null;
		// While hidden, the label keeps two blank lines so it holds room for a message and the
		// dialog does not jump when one appears.
		errorLabel.setText(valid ? " \n " : errorMessage);
		errorLabel.setVisible(!valid);
		// A new layout lets a longer, wrapped message take its full height.
		errorLabel.getParent().layout();
		getButton(OK).setEnabled(valid);
	}

	@Override
	protected void okPressed() {
		// The raw text is stored, not the normalized form used in validation; the placeholder
		// cannot reach here because OK is disabled while it shows.
		enteredSerial = serialText.getText();
		super.okPressed();
	}

	/**
	 * Get the entered serial number.
	 *
	 * @return serial number as entered by the user
	 */
	public String getSerialNumber() {
		return enteredSerial;
	}

	/**
	 * Creates an validator for the license serial number.  Current restrictions:
	 * 1) Looks for a 16 character alpha-numeric string (1-9a-z) after normalization
	 *
	 * @param replacement	true for replacement serial number
	 */
	private IInputValidator createValidator(boolean replacement) {

		// Checks run in order, and the first failure gives the message; null means valid. The
		// replacement check comes first, so with replacement set, an empty current serial and an
		// empty entry, the message is "same as the current serial" rather than "Enter serial
		// number". A normalized 17-character value reports "too long". A 16-character value
		// containing 0 or any character outside 1-9 and a-z fails the final pattern.
		return serial -> {
			final int length = 16;
			serial = LicenseManager.normalizeSerial(serial);

			if (replacement && serial.equals(LicenseManager.normalizeSerial(currentSerial)))
				return "The replacement serial number is the same as the current serial number.";

			if (serial.isEmpty())
				return "Enter serial number.";

			if (serial.length() < length)
				return "Serial number is too short.";

			if (serial.length() > length)
				return "Serial number is too long.";

			if (!serial.matches("[1-9a-z]{" + length + "}"))
				return "Serial is invalid. Please make sure that you have entered it correctly.";

			return null;
		};
	}
}
