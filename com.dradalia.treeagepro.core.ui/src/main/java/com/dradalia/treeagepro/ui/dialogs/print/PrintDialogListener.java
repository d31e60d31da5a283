/*
 * Selection listener that enables one fixed list of controls and disables another whenever its
 * widget is selected.
 */
package com.dradalia.treeagepro.ui.dialogs.print;

import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;

public class PrintDialogListener implements SelectionListener {

	private final List<Control> controlsToEnable;
	private final List<Control> controlsToDisable;

	public PrintDialogListener(List<Control> controlsToEnable, List<Control> controlsToDisable) {
		this.controlsToEnable = controlsToEnable;
		this.controlsToDisable = controlsToDisable;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Enabling runs before disabling, so a control that appears in both lists ends up
		// disabled. Default selection does nothing.
		for (Control enable : controlsToEnable) {
			enable.setEnabled(true);
		}
		for (Control disable : controlsToDisable) {
			disable.setEnabled(false);
		}
	}

}
