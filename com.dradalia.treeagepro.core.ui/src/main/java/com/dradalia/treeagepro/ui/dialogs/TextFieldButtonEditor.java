/*
 * Lays out one full-width row of a label, a fixed-width text field and a button in a three-column
 * grid; callers read and write the text through the accessors and attach their own listeners to
 * the button returned by getButton.
 */
package com.dradalia.treeagepro.ui.dialogs;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * <p>
 * Internal utility class for wrapping a text field and a button
 * </p>
 */

public class TextFieldButtonEditor extends BaseEditor {

	private Label label;
	private Text text;
	private Button button;

	public TextFieldButtonEditor(Composite parent, String label, int textFieldSize, String buttonLabel) {
		super(parent);

		// Zero margins so the row adds no space of its own around its three children.
		setLayout(GridLayoutFactory.fillDefaults().numColumns(3).margins(0, 0).create());
		setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		this.label = new Label(this, SWT.NONE);
		this.label.setText(label);

		text = DialogUtilities.createText(this);
		GridData textStyle = new GridData();
		// textFieldSize is a preferred width in pixels; with no grab the field does not stretch.
		textStyle.widthHint = textFieldSize;
		text.setLayoutData(textStyle);

		button = DialogUtilities.createButton(this, buttonLabel);
		button.setText(buttonLabel);
	}

	public String getTextValue() {
		return text.getText();
	}

	public void setTextValue(String value) {
		text.setText(value);
	}

	public Button getButton() {
		return button;
	}
}
