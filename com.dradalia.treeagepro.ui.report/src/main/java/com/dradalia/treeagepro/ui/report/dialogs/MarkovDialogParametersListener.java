/*
 * On each selection event, sets every control in the list to the one enabled state fixed at
 * construction, so enabling and disabling the same controls takes one listener for each state.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;

/**
 * Listener on parameter dialog box to enable/disable text controls
 */
public class MarkovDialogParametersListener implements SelectionListener {

	private final boolean enableTextBoxes;
	private final List<Control> controls;

	public MarkovDialogParametersListener(List<Control> controls, boolean enableTextBoxes) {
		this.controls = controls;
		this.enableTextBoxes = enableTextBoxes;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// Not Used
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The event's own selection state is not consulted; deselecting a button applies the same
		// state as selecting it.
		for (Control control : controls) {
			control.setEnabled(enableTextBoxes);
		}
	}

}
