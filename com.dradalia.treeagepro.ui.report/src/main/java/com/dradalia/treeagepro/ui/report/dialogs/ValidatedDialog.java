/*
 * Base JFace dialog that adds a hidden error row, an error icon beside a read-only text, to the
 * dialog area and ties the OK button to it. Subclasses register controls through
 * addValidatingControls, whose listeners call the abstract validateInput, which reports through
 * setErrorMessage. A message shows the row and disables OK, and null hides it and re-enables OK. A
 * subclass overriding createDialogArea must call this one, because messageArea is created only
 * there and setErrorMessage needs it.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * This abstract class implements a dialog with support for
 * validation and error message reporting.
 *
 */
public abstract class ValidatedDialog extends Dialog {
	
	/**
	 * Both toggles check the current visibility first, so OK's enabled state changes only on a
	 * show or hide transition.
	 */
	private class DialogErrorArea {
		private Text messageText;
		private Label messageImageLabel;
		private Composite messageComposite;
		
		public DialogErrorArea(Composite parent) {
			createContents(parent);
		}
		
		public void createContents(Composite parent) {
			messageComposite = new Composite(parent, SWT.NONE);
			// Grabs spare width but not height, keeping the row one line tall.
			messageComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			GridLayout layout = new GridLayout();
			layout.numColumns = 2;
			layout.marginWidth = 0;
			layout.marginHeight = 0;
			layout.makeColumnsEqualWidth = false;
			messageComposite.setLayout(layout);
			
			messageImageLabel = new Label(messageComposite, SWT.NONE);
			messageImageLabel.setImage(JFaceResources.getImage(Dialog.DLG_IMG_MESSAGE_ERROR));
			messageImageLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER));
			
			messageText = new Text(messageComposite, SWT.NONE);
			messageText.setEditable(false);
			GridData messageTextData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_CENTER);
			messageText.setLayoutData(messageTextData);
			// Hidden at start, but a GridLayout still reserves its space, so a later error does
			// not reflow the dialog.
			messageComposite.setVisible(false);
			
		}
		
		/**
		 * getButton needs the button bar, which JFace builds after the dialog area, so the toggles
		 * apply only once the dialog is fully created.
		 */
		public void hideError() {
			if(messageComposite.getVisible()) {
				messageComposite.setVisible(false);
				getButton(Dialog.OK).setEnabled(true);
			}		
		}
		
		public void showError(String message) {
			// The text is replaced on every call, even when already shown; shortenText fits it to
			// the field width and the tooltip keeps the full message.
			messageText.setText(Dialog.shortenText(message, messageText));
			messageText.setToolTipText(message);			
			if(!messageComposite.getVisible()) {
				messageComposite.setVisible(true);
				getButton(Dialog.OK).setEnabled(false);
			}
		}
		
	}
	
	private DialogErrorArea messageArea;
	
	public ValidatedDialog(Shell parentShell) {
		super(parentShell);
	}
	
	/**
	 * Creates the base dialog area.
	 * 
	 * @param parent <code>Composite</code>
	 * @return base Dialog area containing error message area.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		messageArea = new DialogErrorArea(composite);
		return composite;
	}
	
	/**
	 * Adds validation listeners to specified <code>Control</code>s.
	 * 
	 * @param controls	<code>Control</code>s requiring validation when corresponding fields are edited.
	 */
	public void addValidatingControls(Control[] controls) {
		// Spinner and Text validate on every modification, Table and Button on selection, and any
		// other control only when it loses focus.
		for(final Control control : controls) {
			if(control instanceof Spinner) {
				((Spinner)control).addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						if(e.getSource().equals(control)) {
							validateInput();
						}
					}					
				});
			} else if(control instanceof Text) {
				((Text)control).addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						if(e.getSource().equals(control)) {
							validateInput();
						}
					}					
				});				
			} else if(control instanceof Table) {
				((Table)control).addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if(e.getSource().equals(control)) {
							validateInput();
						}						
					}
				});
			} else if(control instanceof Button) {
				((Button)control).addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						if(e.getSource().equals(control)) {
							validateInput();
						}						
					}
				});
			} else {
				control.addFocusListener(new FocusListener() {
					public void focusLost(FocusEvent e) {
						if(e.getSource().equals(control)) {
							validateInput();
						}						
					};
					public void focusGained(FocusEvent e){};						
				});
			}
			
		}

	}
	
	/**
	 * Method to display input errors.
	 * @param message	error message to display. To hide error message pass <code>null</code> as a value.
	 */
	protected void setErrorMessage(String message) {
		if(message == null) {
			messageArea.hideError();
		} else {
			messageArea.showError(message);
		}
	}

	/**
	 * Implemented by classes extending {@link ValidatedDialog} to perform input validation.
	 */
	protected abstract void validateInput();
	
}
