/*
 * Builds a preferences page with two radio buttons, one for within-cycle correction and one for
 * traditional half-cycle correction, plus two content-assisted text fields for the default Markov
 * and DES termination conditions. fillFields loads the stored values into the widgets and records
 * the selected radio button in activeCheckbox. The shared selection listener checks that field to
 * ask for confirmation when a mode switch may convert rewards, and it reverts the switch if the
 * user cancels. saveFields writes back only values that differ from the stored ones and passes any
 * changed termination conditions to TerminationConditionChangedDialog.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.TerminationConditionChangedDialog;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.TextButtonControl;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class MarkovPage extends TreePreferencesPage {

	private TextButtonControl markovDefaultTermCond;
	private TextButtonControl desDefaultTermCond;

	private Button wccCheckBox;
	private Button hccCheckBox;
	/**
	 * Holds the radio button selected before the current click. fillFields sets it, and the
	 * listener updates it only when a button ends up selected, so a cancelled switch leaves it on
	 * the old choice.
	 */
	private Button activeCheckbox;

	public MarkovPage() {
		super("Markov/DES");
	}

	@Override
	protected Control createControls(Composite parent) {
		parent.setLayout(new GridLayout());
		Group group = DialogUtilities.createLittleGroup(parent, "WCC");
		group.setLayout(new GridLayout(1, false));
		createWCCGroup(group);

		Group defaultTermGroup = DialogUtilities.createLittleGroup(parent, Messages.dlg_OtherCalcSettingsPage_DefaultTerminationConditions);
		TreeDocument treeDocument = getTreeDocument();
		// One content assist processor, bound to the tree being edited, is shared by both
		// termination-condition fields.
		ParseableContentAssistProcessor processor = new ParseableContentAssistProcessor(treeDocument);
		markovDefaultTermCond = createDefaultTermConditionControls(defaultTermGroup, Messages.dlg_OtherCalcSettingsPage_Markov, Messages.dlg_OtherCalcSettingsPage_MarkovDefaultTerminationConditionTooltip, processor, treeDocument);
		desDefaultTermCond = createDefaultTermConditionControls(defaultTermGroup, Messages.dlg_OtherCalcSettingsPage_DES, Messages.dlg_OtherCalcSettingsPage_DESDefaultTerminationConditionTooltip, processor, treeDocument);

		return parent;
	}

	private void createWCCGroup(Group group) {
		hccCheckBox = DialogUtilities.createRadioButton(group, "Traditional Half-Cycle Correction", false, 1);
		wccCheckBox = DialogUtilities.createRadioButton(group, "Within-Cycle Correction", false, 1);
		// Each button carries, as its data string, the wccEnabled value it stands for.
		wccCheckBox.setData("true");
		hccCheckBox.setData("false");

		SelectionAdapter selAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent se) {
				// Events from the already active button, such as its own deselection when the
				// other one is picked, skip the confirmation, so it is asked at most once per
				// switch.
				if (se.getSource() != activeCheckbox) {
					boolean wcc = (se.getSource() == wccCheckBox);
					// The warning appears only when SemanticUtil reports that rewards in the
					// current tree can be converted for the target mode; otherwise the switch goes
					// through without a prompt.
					if (SemanticUtil.wccRewardsConversionPossible(getTreeDocument(), wcc)) {
						MessageDialog msg = new MessageDialog(getShell(), "Warning", null,
								(wcc ? Messages.MarkovPage_ConfirmMessageWCC : Messages.MarkovPage_ConfirmMessageHCC) + "\n\n" +
								Messages.MarkovPage_ConfirmMessageEnding,
								MessageDialog.CONFIRM, new String[]{"Confirm", "Cancel"}, 0);
						// Index 0 is "Confirm"; anything else is "Cancel" or a closed dialog.
						if (msg.open() != 0) {
							// Cancelled: restore the previously selected radio button
							hccCheckBox.setSelection(true);
							// Selecting both buttons and then clearing the clicked one leaves only
							// the other button selected.
							wccCheckBox.setSelection(true);
							((Button) se.getSource()).setSelection(false);
						}
					}
				}
				// A deselection event or a cancelled switch leaves the source unselected, so
				// activeCheckbox changes only when a button is actually selected.
				if (((Button) se.getSource()).getSelection()) {
					activeCheckbox = wccCheckBox.getSelection() ? wccCheckBox : hccCheckBox;
				}
			}
		};

		wccCheckBox.addSelectionListener(selAdapter);
		hccCheckBox.addSelectionListener(selAdapter);
	}

	private TextButtonControl createDefaultTermConditionControls(
			Group parent,
			String caption,
			String tooltipText,
			ParseableContentAssistProcessor processor,
			TreeDocument treeDocument)
	{
		Label lb = new Label(parent, SWT.NONE);
		TextButtonControl textFieldWithButton = new TextButtonControl(parent, SWT.BORDER, SWT.NONE);
		textFieldWithButton.setProcessor(processor);
		textFieldWithButton.setTreeDocument(treeDocument);
		DialogUtilities.layoutControlAndLabel(textFieldWithButton, lb, caption, tooltipText, true);
		return textFieldWithButton;
	}

	/**
	 * The page must be hosted by a TreePreferencesDialog, because this cast throws for any other
	 * container.
	 */
	private TreeDocument getTreeDocument() {
		TreePreferencesDialog dialog = (TreePreferencesDialog) getContainer();
		return dialog.getTreeDocument();
	}

	@Override
	protected void fillFields() {
		fill("markovDefaultTerminationCondition", markovDefaultTermCond.getTextControl());
		fill("desDefaultTerminationCondition", desDefaultTermCond.getTextControl());
		fill("wccEnabled", wccCheckBox.getParent());
		// Recorded after the stored value is applied, so the first click is compared against the
		// loaded choice.
		activeCheckbox = wccCheckBox.getSelection() ? wccCheckBox : hccCheckBox;
	}

	@Override
	protected void saveFields() {
		String markovTC = markovDefaultTermCond.getTextControl().getText();
		String desTC = desDefaultTermCond.getTextControl().getText();
		// An unchanged value becomes null, which tells the dialog call below that it did not
		// change; only changed values are written.
		if (markovTC.equals(get("markovDefaultTerminationCondition"))) markovTC = null;
		else setValue("markovDefaultTerminationCondition", markovTC);

		if (desTC.equals(get("desDefaultTerminationCondition"))) desTC = null;
		else setValue("desDefaultTerminationCondition", desTC);

		// The termination dialog runs only when at least one of the two conditions differs from
		// its stored text.
		if (markovTC != null || desTC != null) {
			TerminationConditionChangedDialog.onTerminationConditionChanged(markovTC, desTC, getTreeDocument());
		}

		// wccEnabled is written only when the radio choice differs from the boolean in the
		// preference set.
		if (TreePreferencesUtils.getBoolean(getPrefSet(), "wccEnabled") == wccCheckBox.getSelection()) return;
		set("wccEnabled", wccCheckBox);
	}

	@Override
	public String getDescription2() {
		return "Set settings for Markov models";
	}
}
