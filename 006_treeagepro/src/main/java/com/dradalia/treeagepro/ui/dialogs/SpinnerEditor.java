package com.dradalia.treeagepro.ui.dialogs;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * One row holding a label and a spinner; the value is read back as text.
 */
public class SpinnerEditor extends BaseEditor {

	private final Spinner spinner;

	/**
	 * @param spinnerWidth the width hint of the spinner
	 */
	public SpinnerEditor(Composite parent, String label, int spinnerWidth) {
		super(parent);
		setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());

		Label labelControl = new Label(this, SWT.NONE);
		labelControl.setText(label);

		spinner = new Spinner(this, SWT.BORDER);
		GridData spinnerData = new GridData();
		spinnerData.widthHint = spinnerWidth;
		spinner.setLayoutData(spinnerData);
	}

	public Spinner getSpinner() {
		return spinner;
	}

	/**
	 * Same as {@link Spinner#setValues(int, int, int, int, int, int)}.
	 */
	public void setValues(int selection, int minimum, int maximum, int digits, int increment, int pageIncrement) {
		spinner.setValues(selection, minimum, maximum, digits, increment, pageIncrement);
	}

	/**
	 * @return the spinner's selection as text, e.g. "100"
	 */
	public String getSelectedValue() {
		return String.valueOf(spinner.getSelection());
	}
}
