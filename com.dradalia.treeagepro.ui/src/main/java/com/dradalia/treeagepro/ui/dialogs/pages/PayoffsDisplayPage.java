/*
 * Builds a preferences page of four check boxes for payoff display, each tied to a preference key
 * string. createControls stacks the boxes in a one-column grid, fillFields loads each box from its
 * key, and saveFields writes it back under the same key. refreshControls lets the three secondary
 * boxes be used only while the first is checked.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Preferences page for displaying payoffs.
 */
public class PayoffsDisplayPage extends TreePreferencesPage {

	/**
	 * Master option whose selection gates the three boxes below it.
	 */
	private Button checkShowPayoffs;
	private Button checkShowExtraPayoffs;
	private Button checkShowActivePayoffsBelowTerminalNodes;
	private Button checkDisplayPayoffsBoxed;

	public PayoffsDisplayPage() {
		super("Payoffs");
	}

	@Override
	protected Control createControls(Composite parent) {
		// A default GridLayout has one column, so the boxes stack in creation order.
		parent.setLayout(new GridLayout());

		checkShowPayoffs = DialogUtilities.createCheckBox(parent, Messages.dlg_TerminalNodesPage_DisplayPayoffNames, true);
		checkShowExtraPayoffs = DialogUtilities.createCheckBox(parent, Messages.dlg_TerminalNodesPage_ShowExtraPayoffs, false);
		checkShowActivePayoffsBelowTerminalNodes = DialogUtilities.createCheckBox(parent, Messages.dlg_TerminalNodesPage_ShowActivePayoffsBelowTerminalNodes, false);
		checkDisplayPayoffsBoxed = DialogUtilities.createCheckBox(parent, Messages.dlg_TerminalNodesPage_DisplayPayoffsBoxed, false);

		// The parent itself is returned as the page's control.
		return parent;
	}

	@Override
	protected void fillFields() {
		// Each key must match the one in saveFields, or a saved value would not be read back.
		fill("displayPayoffsName", checkShowPayoffs);
		fill("displayExtraPayoffs", checkShowExtraPayoffs);
		fill("displayActivePayoffsBelowTerminalNodes", checkShowActivePayoffsBelowTerminalNodes);
		fill("displayPayoffsBoxed", checkDisplayPayoffsBoxed);
	}

	@Override
	protected void saveFields() {
		set("displayPayoffsName", checkShowPayoffs);
		set("displayExtraPayoffs", checkShowExtraPayoffs);
		set("displayActivePayoffsBelowTerminalNodes", checkShowActivePayoffsBelowTerminalNodes);
		set("displayPayoffsBoxed", checkDisplayPayoffsBoxed);
	}

	@Override
	protected void relateControls() {
		// Pairs the master box with each dependent box, the same three that refreshControls
		// enables from it.
		DialogUtilities.relate(checkShowPayoffs, checkShowExtraPayoffs);
		DialogUtilities.relate(checkShowPayoffs, checkShowActivePayoffsBelowTerminalNodes);
		DialogUtilities.relate(checkShowPayoffs, checkDisplayPayoffsBoxed);
	}

	@Override
	protected void refreshControls() {
		// Unchecking the master disables the dependents without clearing their selection, so their
		// values still reach saveFields.
		checkShowExtraPayoffs.setEnabled(checkShowPayoffs.getSelection());
		checkShowActivePayoffsBelowTerminalNodes.setEnabled(checkShowPayoffs.getSelection());
		checkDisplayPayoffsBoxed.setEnabled(checkShowPayoffs.getSelection());
	}

	@Override
	public String getDescription2() {
		return "Customize how payoffs are displayed";
	}
}
