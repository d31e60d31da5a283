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

	/** The spinner's width hint when the caller gives none. */
	public static final int DEFAULT_WIDTH = 100;

	private final Spinner spinner;

	public SpinnerEditor(Composite parent, String label) {
		this(parent, label, DEFAULT_WIDTH);
	}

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

	public void setMinimum(int minimum) {
		spinner.setMinimum(minimum);
	}

	public void setMaximum(int maximum) {
		spinner.setMaximum(maximum);
	}

	public void setTextLimit(int limit) {
		spinner.setTextLimit(limit);
	}

	/**
	 * Selects the number the text holds; text that is no integer (e.g. null) leaves the selection
	 * as it is. The spinner keeps the value within its minimum and maximum.
	 */
	public void setSelectedValue(String value) {
		try {
			spinner.setSelection(Integer.parseInt(value.trim()));
		} catch (NullPointerException | NumberFormatException e) {
			// keeps the current selection
		}
	}

	/**
	 * @return the spinner's selection as text, e.g. "100"
	 */
	public String getSelectedValue() {
		return String.valueOf(spinner.getSelection());
	}
}
