/*
 * Edits a report filter held as one string: the filter expression, then one ";"-separated payoff
 * number for each active-payoff combo. setValueToEdit splits that string into the expression and
 * activePayoffs before the dialog opens. createDialogArea shows the expression in a text viewer
 * and builds a ReportFilterEditorGroup that inserts trackers, distributions and payoffs into it.
 * It then adds the payoff combos, which read that group's payoff lists. On OK the expression must
 * parse to a FilterNode before the selected payoff numbers are appended and the dialog closes, so
 * getValueToEdit then returns the joined string.
 */
package com.dradalia.treeagepro.ui.report.dialogs.pages;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.filter.FilterNode;
import com.dradalia.treeagepro.report.filter.MCVisitor;
import com.dradalia.treeagepro.report.filter.ParserHelper;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ReportFilterEditorDialog extends Dialog {
	
	/**
	 * Holds only the expression part while editing; okPressed appends the ";n" payoff suffixes
	 * after a successful parse.
	 */
	private String valueToEdit = "";
	TextViewer expressionViewer;
	TreePreferencesCache selectedPrefs;
	ReportFilterPage.FilterElementsInfo elementsInfo;
	private ReportFilterEditorGroup elementGroups;
	/**
	 * Payoff numbers parsed from the suffixes of the string given to setValueToEdit; empty when
	 * that string had no suffixes.
	 */
	private int[] activePayoffs;

	/**
	 * Starts empty so okPressed appends nothing when the calculation type matches none of the
	 * branches in addActivePayoffGroup.
	 */
	private Combo[] payoffCombos = new Combo[0];
	
	protected ReportFilterEditorDialog(Shell parentShell, TreePreferencesCache selectedPrefs,ReportFilterPage.FilterElementsInfo elementsInfo) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.selectedPrefs = selectedPrefs;
		// Set default value
		setValueToEdit("");
		this.elementsInfo = elementsInfo;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.ReportFilterEditorDialog_ReportFilterEditor);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite composite = DialogUtilities.createComposite(parent, 1);

		Label l = new Label(composite, SWT.NONE);
		l.setText(Messages.ReportFilterEditorDialog_Expression);
		l.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 2, 1));
		expressionViewer = new TextViewer(composite, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		expressionViewer.setDocument(new Document(valueToEdit));

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.minimumHeight = 35;
		expressionViewer.getTextWidget().setLayoutData(gd);
		
		// The group must exist before the payoff combos, which fill from its payoff labels and
		// look up its payoffNumbers; it also reads expressionViewer, which is already set at this
		// point.
		elementGroups = new ReportFilterEditorGroup(composite, this);
		// Combos for choosing the active payoffs
		addActivePayoffGroup(composite);
		
		return composite;
	}

	private void addActivePayoffGroup(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(2, false));
		c.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		// Gives one combo for a simple calculation, two for cost-effectiveness or benefit-cost,
		// and none for any other type.
		String calcType = TreePreferencesUtils.getPref(selectedPrefs, "calcType");
		int quantity = 0;
		if (calcType.equals(PrefConst.V_SIMPLE)) {
			quantity = 1;
			payoffCombos = new Combo[quantity];
			addPayoffCombo(c, 0, "mainPayoff", Messages.ReportFilterEditorDialog_ActivePayoff + ": ");
		} else {
			if (calcType.equals(PrefConst.V_COST_EFFECTIVENESS)) {
				quantity = 2;
				payoffCombos = new Combo[quantity];
				addPayoffCombo(c, 0, "ceCostPayoff", Messages.ReportFilterEditorDialog_ActiveCost + ": ");
				addPayoffCombo(c, 1, "ceEffPayoff", Messages.ReportFilterEditorDialog_ActiveEff + ": ");
			} else if (calcType.equals(PrefConst.V_BENEFIT_COST)) {
				quantity = 2;
				payoffCombos = new Combo[quantity];
				addPayoffCombo(c, 0, "bcBenPayoff", Messages.ReportFilterEditorDialog_ActiveBenefit + ": ");
				addPayoffCombo(c, 1, "bcCostPayoff", Messages.ReportFilterEditorDialog_ActiveCost + ": ");
			}
		}
	}

	private void addPayoffCombo(Composite parent, int comboIndex, String preferenceName, String label) {
		Label l = new Label(parent, SWT.NONE);
		l.setText(label);
		payoffCombos[comboIndex] = new Combo(parent, SWT.NONE);
		// Combo entries follow the order of the payoff labels, so combo index i corresponds to
		// payoffNumbers.get(i).
		for (String payoff : elementGroups.groups.get(ReportFilterEditorGroup.GroupList.payoffs.msg)) {
			payoffCombos[comboIndex].add(payoff);
		}
		
		// A number stored in the edited string wins over the preference; e.g. activePayoffs {4, 2}
		// gives 2 for combo 1, while an empty array falls back to the preference named by
		// preferenceName.
		int active = activePayoffs.length > comboIndex ? activePayoffs[comboIndex] : TreePreferencesUtils.getInt(selectedPrefs, preferenceName);
		// The entry showing payoff number 3 is selected. SWT ignores the index -1 of a number not
		// listed and leaves the combo unselected.
		payoffCombos[comboIndex].select(elementGroups.payoffNumbers.indexOf(active));
	}
	
	@Override
	protected void okPressed() {
		// Overwritten even when parsing fails, so the dialog stays open still showing the same
		// text.
		valueToEdit = expressionViewer.getTextWidget().getText();
		
		if (! isParseOk(valueToEdit)) {
			MessageDialog.openError(getShell(), "Parse error", "Couldn't parse the filter query");
			return;
		}
			
		// Each selected entry is stored as the number of its payoff. An unselected combo returns -1,
		// which is stored as 0.
		for (Combo payoffCombo : payoffCombos) {
			// Example: expression "x > 1" with the combos on the entries for payoffs 2 and 3
			// becomes "x > 1;2;3".
			valueToEdit += ";" + (payoffCombo.getSelectionIndex() < 0 ? 0 : elementGroups.payoffNumbers.get(payoffCombo.getSelectionIndex()));
		}
		
		super.okPressed();
	}
	
	private boolean isParseOk(String valueToEdit2) {
		// The group's payoff alias sets, tracker names and distribution names let the visitor
		// resolve the names used in the expression.
		Object tree = ParserHelper.parse(valueToEdit2, new MCVisitor(elementGroups.getPayoffs(), elementGroups.getTrackers(), elementGroups.getDistributions()));
		if (tree != null && tree instanceof FilterNode) {
			return true;
		}
		return false;
	}

	public String getValueToEdit() {
		return valueToEdit;
	}

	public void setValueToEdit(String valueToEdit) {
		// Example: "x > 1;2;3" gives expression "x > 1" and activePayoffs {2, 3}; a suffix that is
		// not an integer makes Integer.parseInt throw NumberFormatException.
		String[] parts = valueToEdit.split(";");
		this.valueToEdit = parts[0];
		activePayoffs = new int[parts.length - 1];
		for (int i = 0; i < activePayoffs.length; i++) {
			activePayoffs[i] = Integer.parseInt(parts[i + 1]);
		}
	}
}
