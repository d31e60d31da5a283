package com.dradalia.treeagepro.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * A titled set of radio buttons, each standing for a value. Each row of the radio data is
 * { value, button text, tooltip or null }.
 */
public class RadioGroupEditor extends BaseEditor {

	private final List<Button> radios = new ArrayList<>();

	/**
	 * @param title the text above the buttons, or the group's title
	 * @param description an optional line under the title, or null
	 * @param radioData one { value, text, tooltip } row per button
	 * @param inGroup true to frame the buttons in a group box titled with title
	 * @param horizontal true to lay the buttons out in one row, false for one per line
	 */
	public RadioGroupEditor(Composite parent, String title, String description, String[][] radioData,
			boolean inGroup, boolean horizontal) {
		super(parent);
		setLayout(GridLayoutFactory.fillDefaults().create());

		Composite buttons;
		if (inGroup) {
			Group group = new Group(this, SWT.NONE);
			group.setText(title);
			group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			buttons = group;
		} else {
			Label titleLabel = new Label(this, SWT.NONE);
			titleLabel.setText(title);
			buttons = new Composite(this, SWT.NONE);
			buttons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		buttons.setLayout(GridLayoutFactory.swtDefaults().numColumns(horizontal ? radioData.length : 1).create());
		if (description != null) {
			Label descriptionLabel = new Label(buttons, SWT.WRAP);
			descriptionLabel.setText(description);
			GridData descriptionData = new GridData(GridData.FILL_HORIZONTAL);
			descriptionData.horizontalSpan = horizontal ? radioData.length : 1;
			descriptionLabel.setLayoutData(descriptionData);
		}

		for (String[] row : radioData) {
			Button radio = new Button(buttons, SWT.RADIO);
			radio.setText(row[1]);
			radio.setData(row[0]);
			if (row.length > 2 && row[2] != null) {
				radio.setToolTipText(row[2]);
			}
			radios.add(radio);
		}
	}

	/**
	 * A group of buttons laid out one per line, without a description.
	 *
	 * @param key the name of the preference the caller stores the selected value under
	 * @param inGroup true to frame the buttons in a group box titled with title
	 */
	public RadioGroupEditor(Composite parent, String title, String key, String[][] radioData, boolean inGroup) {
		this(parent, title, null, radioData, inGroup, false);
	}

	/**
	 * Adds the listener to every button, so it hears each change of the selection.
	 */
	public void addSelectionListener(SelectionListener listener) {
		for (Button radio : radios) {
			radio.addSelectionListener(listener);
		}
	}

	/**
	 * Selects the button of the given value; no button is selected when no row has it.
	 */
	public void setSelectedValue(String value) {
		for (Button radio : radios) {
			radio.setSelection(radio.getData().equals(value));
		}
	}

	/**
	 * @return the value of the selected button, or null when none is selected
	 */
	public String getSelectedValue() {
		for (Button radio : radios) {
			if (radio.getSelection()) {
				return (String) radio.getData();
			}
		}
		return null;
	}
}
