package com.dradalia.treeagepro.ui.report.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Utility class with prebuilt controls
 */
public final class MarkovDialogControlsUtil {

	private MarkovDialogControlsUtil() {
		// Utility Class
	}

	/**
	 * Group control to be added to Dialog
	 *
	 * @param parent parent composite
	 * @param text   group text
	 * @return Group control with 2 columns
	 */
	public static Group createGroup(Composite parent, String text) {
		// Two columns match the span of 2 used by the check box and radio button and the
		// label-plus-text pair of createText.
		return createGroup(parent, text, 2);
	}

	/**
	 * @param parent  parent composite
	 * @param text    group text
	 * @param columns number of columns
	 * @return Group control
	 */
	public static Group createGroup(Composite parent, String text, int columns) {
		GridLayout layout = new GridLayout(columns, false);
		GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
		// Fixed preferred width for every group.
		gd.widthHint = 325;
		Group group = new Group(parent, SWT.NONE);
		group.setLayoutData(gd);
		group.setLayout(layout);
		group.setText(text);
		return group;
	}

	/**
	 * check box control to be added to Dialog
	 *
	 * @param parent parent composite
	 * @param text   checkbox text
	 * @param value  initial value
	 * @return checkbox
	 */
	public static Button createCheckBox(Composite parent, String text, boolean value) {
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		// Spans both columns so the button takes a whole row in a two-column group.
		gd.horizontalSpan = 2;

		Button btn = new Button(parent, SWT.CHECK);
		btn.setText(text);
		btn.setLayoutData(gd);
		btn.setSelection(value);
		return btn;
	}

	/**
	 * checkbox (radiobutton) to be added to Dialog
	 *
	 * @param parent parent composite
	 * @param text   checkbox text
	 * @param value  initial value
	 * @return checkbox
	 */
	public static Button createRadioButton(Composite parent, String text, boolean value) {
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.horizontalSpan = 2;

		Button btn = new Button(parent, SWT.RADIO);
		btn.setText(text);
		btn.setLayoutData(gd);
		btn.setSelection(value);
		return btn;
	}

	/**
	 * Text control to be added to Dialog
	 *
	 * @param parent parent composite
	 * @param label  text label
	 * @param value  initial value
	 * @return text control with specific sizes
	 */
	public static Text createText(Composite parent, String label, String value) {
		// Default label width of 100.
		return createText(parent, label, value, 100);
	}

	/**
	 * Text control to be added to Dialog
	 *
	 * @param parent parent composite
	 * @param label  text label
	 * @param value  initial value
	 * @param width  width of the label
	 * @return text control with specific sizes
	 */
	public static Text createText(Composite parent, String label, String value, int width) {
		// The text field always gets a width hint of 50; the width argument applies to the label.
		GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.widthHint = 50;

		// The label and text take two cells, so in a two-column group they share one row.
		Label l = new Label(parent, SWT.NONE);
		GridData labelGd = new GridData(SWT.FILL, SWT.FILL, false, false);
		labelGd.widthHint = width;
		l.setLayoutData(labelGd);
		l.setText(label);

		Text t = new Text(parent, SWT.BORDER);
		t.setLayoutData(gd);
		// The value must not be null; SWT Text.setText rejects null.
		t.setText(value);
		return t;
	}

}
