/*
 * Builds the rollback preferences page: two display checkboxes, a cohort size text box, a group of
 * four radios choosing what rollback calculates, a group of four radios choosing where path
 * probabilities appear, and a formulas checkbox. Each radio carries a preference constant as data.
 * fillFields and saveFields move every control to and from the same six keys in the same order.
 * Selecting a calculation radio fires a RelationListener, and refreshControls enables or disables
 * the dependent controls based on the current calculation choice.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class RollBackPage extends TreePreferencesPage {
	private Group groupRoll;
	private Group displayPathProbsGroup;
	private Button checkProb;
	private Button checkEV;
	private Text textCohortSize;
	private Button checkFormulas;

	private Button[] radios;
	private Button[] displayPathProbsRadios;

	public RollBackPage() {
		super(Messages.dlg_RollBackPage_RollBack);
	}

	@Override
	protected Control createControls(Composite parent) {
		parent.setLayout(new GridLayout(2, false));

		checkProb = DialogUtilities.createCheckBox(parent, Messages.dlg_RollBackPage_DisplayCalculatedProbabilities, false);
		checkEV = DialogUtilities.createCheckBox(parent, Messages.dlg_RollBackPage_DisplayEVatterminalanddecisionnodes, false);

		// Only the Text is kept in a field; the label created with it is not referenced again.
		textCohortSize = DialogUtilities.createTextBoxAndLabel(parent, "Constant cohort size:",  //$NON-NLS-1$
				"Used as a multiplier for probabilities in Rollback and Decision Tree Pathway Report"); //$NON-NLS-1$
		groupRoll = DialogUtilities.createLittleGroup(parent, Messages.dlg_RollBackPage_RollbackCalculates);
		// Array positions matter: refreshControls reads radios[0] and radios[1] by index, so
		// reordering these entries changes which choices enable the dependent controls.
		radios = new Button[] {
				DialogUtilities.createRadioButton(groupRoll, Messages.dlg_RollBackPage_ExpectedValues, true, 2),
				DialogUtilities.createRadioButton(groupRoll, Messages.dlg_RollBackPage_PathProbabilities, false, 2),
				DialogUtilities.createRadioButton(groupRoll, Messages.dlg_RollBackPage_PayoffsOnly, false, 2),
				DialogUtilities.createRadioButton(groupRoll, Messages.dlg_RollBackPage_Maximin, false, 2) };

		radios[0].setData(PrefConst.V_EXPECTED_VALUES);
		radios[1].setData(PrefConst.VALUE_PATH_PROBABILITIES);
		radios[2].setData(PrefConst.VALUE_PAYOFFS_ONLY);
		radios[3].setData(PrefConst.VALUE_MAXIMIN);

		
		//checkProb is only available if radios[0] or [1] is selected.
		for (Button b : radios)
			b.addSelectionListener(new AbstractPreferencesPage.RelationListener());
		
		
		// Group "Display path probabilities with active payoffs"
		displayPathProbsGroup = DialogUtilities.createLittleGroup(parent, "Display path probabilities with active payoffs"); //$NON-NLS-1$
		displayPathProbsRadios = new Button[] {
				DialogUtilities.createRadioButton(displayPathProbsGroup, "At all nodes", true, 2), //$NON-NLS-1$
				DialogUtilities.createRadioButton(displayPathProbsGroup, "At no nodes", false, 2), //$NON-NLS-1$
				DialogUtilities.createRadioButton(displayPathProbsGroup, "Only at branches of chance nodes", false, 2), //$NON-NLS-1$
				DialogUtilities.createRadioButton(displayPathProbsGroup, "At terminal nodes", false, 2), //$NON-NLS-1$
		};

		// Each radio stores the property string of its DisplayPathProbabilitiesAt constant, the
		// value that identifies this choice within displayPathProbsGroup.
		displayPathProbsRadios[0].setData(PrefConst.DisplayPathProbabilitiesAt.ALL_NODES.getProp());
		displayPathProbsRadios[1].setData(PrefConst.DisplayPathProbabilitiesAt.NO_NODES.getProp());
		displayPathProbsRadios[2].setData(PrefConst.DisplayPathProbabilitiesAt.CHANCE_NODES_BRANCHES.getProp());
		displayPathProbsRadios[3].setData(PrefConst.DisplayPathProbabilitiesAt.TERMINAL_NODES.getProp());
		
		checkFormulas = DialogUtilities.createCheckBox(parent, "Show formulas and calculated values", false); //$NON-NLS-1$
		return parent;
	}
	
	@Override
	protected void refreshControls()
	{
		// disabled is true exactly when Expected values (radios[0]) is selected, and it then
		// enables the path-probability group. For example, choosing Path probabilities enables
		// checkProb but disables the group, while choosing Payoffs only or Maximin disables both.
		boolean disabled = radios[0].getSelection();
		checkProb.setEnabled(disabled || radios[1].getSelection());
		
		displayPathProbsGroup.setEnabled(disabled);
		// The group and each of its radios are toggled separately, so every radio's own enabled
		// state matches the group.
		for (Button b : displayPathProbsRadios) b.setEnabled(disabled);
	}

	@Override 
	protected void fillFields() {
		// Keys here must match those in saveFields one for one, or a value would load from one
		// preference and save to another.
		fill("constantCohortSize", textCohortSize); //$NON-NLS-1$
		fill("rollbackCalc", groupRoll); //$NON-NLS-1$
		fill("displayPathProbabilities", displayPathProbsGroup); //$NON-NLS-1$
		fill("displayCalculatedProbabilities", checkProb); //$NON-NLS-1$
		fill("displayEV", checkEV); //$NON-NLS-1$
		fill("rollbackDisplayFormulas", checkFormulas); //$NON-NLS-1$
	}

	@Override
	protected void saveFields() {
		set("constantCohortSize", textCohortSize); //$NON-NLS-1$
		set("rollbackCalc", groupRoll); //$NON-NLS-1$
		set("displayPathProbabilities", displayPathProbsGroup); //$NON-NLS-1$
		set("displayCalculatedProbabilities", checkProb); //$NON-NLS-1$
		set("displayEV", checkEV); //$NON-NLS-1$
		set("rollbackDisplayFormulas", checkFormulas); //$NON-NLS-1$
	}
	
	@Override
	public String getDescription2() {
		return "Customize the display of calculated values when the model is rolled back."; //$NON-NLS-1$
	}
	

}
