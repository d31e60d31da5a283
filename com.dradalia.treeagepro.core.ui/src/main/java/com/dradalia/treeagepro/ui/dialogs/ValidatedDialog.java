/*
 * Adds input checking to a tray dialog: a subclass registers its controls, each qualifying event
 * from one of them calls the subclass's validateInput, and that method reports through
 * setErrorMessage. A hidden error row below the dialog area then shows an icon and the message and
 * disables OK, or hides again and re-enables OK. The error row is built in createDialogArea, so
 * setErrorMessage needs that to have run, and the OK button must exist by the time the row's
 * visibility changes.
 */
package com.dradalia.treeagepro.ui.dialogs;

import java.util.EventObject;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public abstract class ValidatedDialog extends TrayDialog {

	/** message area **/
	private DialogErrorArea messageArea;

	public ValidatedDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Built in parent rather than composite, so the error row is a sibling placed after the
		// dialog area.
		createErrorArea(parent);
		return composite;
	}

	protected void createErrorArea(Composite parent) {
		messageArea = new DialogErrorArea(parent);
	}

	public void addValidatingControls(Control... controls) {
		for (Control control : controls) {
			// Spinner and Text validate on every edit; Table, Button and Combo on selection; any
			// other control only when it loses focus.
			if (control instanceof Spinner) {
				((Spinner) control).addModifyListener(validateListener(control)::accept);
			} else if (control instanceof Text) {
				((Text) control).addModifyListener(validateListener(control)::accept);
			} else if (control instanceof Table) {
				((Table) control).addSelectionListener(SelectionListener.widgetSelectedAdapter(validateListener(control)));
			} else if (control instanceof Button) {
				((Button) control).addSelectionListener(SelectionListener.widgetSelectedAdapter(validateListener(control)));
			} else if (control instanceof Combo) {
				((Combo) control).addSelectionListener(SelectionListener.widgetSelectedAdapter(validateListener(control)));
			} else {
				control.addFocusListener(FocusListener.focusLostAdapter(validateListener(control)));
			}
		}
	}

	private <T extends EventObject> Consumer<T> validateListener(Control control) {
		return event -> {
			// Validates only for events whose source is the registered control.
			if (event.getSource().equals(control)) {
				validateInput();
			}
		};
	}

	/**
	 * subclass must override to check if input is valid
	 */
	protected abstract void validateInput();

	/**
	 * Sets or clears the error message. If not <code>null</code>, the OK button is
	 * disabled.
	 *
	 * @param newErrorMessage the message to display, or <code>null</code> to clear
	 */
	protected void setErrorMessage(String newErrorMessage) {
		if (newErrorMessage == null) {
			messageArea.hideError();
		} else {
			messageArea.showError(newErrorMessage);
		}
	}

	/**
	 * Error row whose visibility change is what enables or disables the OK button.
	 */
	private class DialogErrorArea {

		private Composite messageComposite;
		private Label messageImageLabel;
		private Text messageText;

		public DialogErrorArea(Composite parent) {
			createContents(parent);
		}

		public void createContents(Composite parent) {
			// create composite
			messageComposite = new Composite(parent, SWT.NONE);

			// Fills the width with a 10-pixel left indent and takes no extra height.
			GridData layoutData = GridDataFactory.fillDefaults().grab(true, false).indent(10, 0).create();
			messageComposite.setLayoutData(layoutData);
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			layout.marginWidth = 10;
			layout.marginHeight = 0;
			layout.makeColumnsEqualWidth = false;
			messageComposite.setLayout(layout);

			messageImageLabel = new Label(messageComposite, SWT.NONE);
			messageImageLabel.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR));
			messageImageLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));

			messageText = new Text(messageComposite, SWT.NONE);
			messageText.setEditable(false);
			GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
			messageText.setLayoutData(gridData);

			// Hidden controls keep their space in a GridLayout unless excluded, so showing the row
			// later does not shift the other controls.
			messageComposite.setVisible(false);
		}

		public void hideError() {
			// Acts only on a change from visible, so repeated clears are harmless.
			if (messageComposite.getVisible()) {
				messageComposite.setVisible(false);
				// Don't set the text to "" as this would set the label to be
				// the default height. Keep the old string so that the layout
				// is not affected.
				// Enable the Ok button if error message is empty
				getButton(IDialogConstants.OK_ID).setEnabled(true);
			}
		}

		public void showError(String errorMessage) {
			// The message is cut to fit the field's width, while the tooltip keeps the full text.
			messageText.setText(Dialog.shortenText(errorMessage, messageText));
			messageText.setToolTipText(errorMessage);

			// When already visible, only the text and tooltip change; OK stays disabled.
			if (!messageComposite.getVisible()) {
				messageComposite.setVisible(true);
				// Disable the Ok button if error message is not empty
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}
		}
	}

}
