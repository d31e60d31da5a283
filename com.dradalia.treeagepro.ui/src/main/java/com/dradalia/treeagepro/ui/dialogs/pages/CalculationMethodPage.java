/*
 * Lets the user pick how strategies are compared (simple, cost-effectiveness, benefit-cost or
 * multi-attribute) and edit the payoff settings of that method. Cost-effectiveness is offered only
 * when SemanticUtil.isCEEnabled() is true. Each method radio carries its PrefConst value and
 * triggers refreshControls. That method writes calcType to the preference set, keeps the
 * enabled-payoff count from shrinking, caps the spinners at that count and brings the matching
 * panel of a StackLayout to the top. isValid rejects equal payoff numbers in the selected method's
 * pair, and getNextPage sends cost-effectiveness to its parameter page except for the business
 * product.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.widgets.PayoffsEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Spinner;

public class CalculationMethodPage extends TreePreferencesPage {
	/**
	 * Holds only the method radios, so that calcType can be filled and set from this composite as
	 * one group.
	 */
	private Composite calcMethod;
	private Button radio1;
	private Button radio2;
	private Button radio3;
	private Button radio4;

	/**
	 * One panel per method in radio order: 0 simple, 1 cost-effectiveness, 2 benefit-cost, 3
	 * multi-attribute; slot 1 stays null when cost-effectiveness is disabled.
	 */
	private Composite[] methodSpecific;

    /**
     * Stacked container in which only the current topControl is visible.
     */
    private Composite bottom;

    /**
     * High/low direction for the simple method, stored per payoff under "optType" plus the active
     * payoff number.
     */
    private Group groupOptimalPath1;
    private Spinner spinnerActive;

    private Spinner spinnerCost1;

    private Spinner spinnerEffect;

    private Spinner spinnerCost2;

    private Spinner spinnerBenefit;

    /**
     * High/low direction for the multi-attribute method, stored under a single key.
     */
    private Group groupOptimalPath2;

	private PayoffsEditor payoffsEditor;

	public CalculationMethodPage() {
		super(Messages.dlg_CalculationMethodPage_CalcMethod);
	}

	@Override
	protected Control createControls(Composite parent) {
		parent.setLayout(new GridLayout());

		Composite activeMethodComposite = DialogUtilities.createLittleGroup(parent, Messages.dlg_CalculationMethodPage_activeMethod);
		activeMethodComposite.setLayout(new GridLayout(2, true));
		calcMethod = new Composite(activeMethodComposite, SWT.SHADOW_IN);

		// One listener is shared by every method radio, so each change of method reruns
		// refreshControls.
		final SimpleSelectionListener listener = this::refreshControls;

		calcMethod.setLayout(new GridLayout(1, true));
		radio1 = new Button(calcMethod, SWT.RADIO);
		radio1.setText(Messages.dlg_CalculationMethodPage_Simple);
		radio1.setData(PrefConst.V_SIMPLE);
		radio1.addSelectionListener(listener);
        // radio2 stays null when cost-effectiveness is disabled, and every later use checks for
        // that.
        if (SemanticUtil.isCEEnabled()) {
            radio2 = new Button(calcMethod, SWT.RADIO);
            radio2.setText(Messages.dlg_CalculationMethodPage_CostEffec);
            radio2.setData(PrefConst.V_COST_EFFECTIVENESS);
            radio2.addSelectionListener(listener);
        }
		radio3 = new Button(calcMethod, SWT.RADIO);
		radio3.setText(Messages.dlg_CalculationMethodPage_BenefCost);
		radio3.setData(PrefConst.V_BENEFIT_COST);
		radio3.addSelectionListener(listener);
		radio4 = new Button(calcMethod, SWT.RADIO);
		radio4.setText(Messages.dlg_CalculationMethodPage_MultiAttrib);
		radio4.setData(PrefConst.V_MULTI_ATTRIBUTE);
		radio4.addSelectionListener(listener);

		methodSpecific = new Composite[4];

		bottom = new Composite(parent, SWT.NULL);
		bottom.setLayout(new StackLayout());
		// The stack fills the rest of the page so the tallest panel fits.
		bottom.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));

		// #################################### Simple

		methodSpecific[0] = new Composite(bottom, SWT.NULL);
		methodSpecific[0].setLayout(new GridLayout(2, false));

		groupOptimalPath1 = DialogUtilities.createLittleGroup(methodSpecific[0], Messages.dlg_SimplePage_OptimalPathIs);

        spinnerActive = DialogUtilities.createSpinnerAndLabel(methodSpecific[0], Messages.dlg_SimplePage_ActivePayoff + ": ");
        ((GridData) spinnerActive.getLayoutData()).widthHint = 50;

        // The radios carry PrefConst.V_HIGH and V_LOW; High starts selected until fillFields loads
        // the stored direction.
        Button rb1 = new Button(groupOptimalPath1, SWT.RADIO);
        Button rb2 = new Button(groupOptimalPath1, SWT.RADIO);
		rb1.setText(Messages.dlg_SimplePage_High);
        rb2.setText(Messages.dlg_SimplePage_Low);
        rb1.setData(PrefConst.V_HIGH);
        rb2.setData(PrefConst.V_LOW);
        rb1.setSelection(true);

        // 1 is min for active payoff
        spinnerActive.setMinimum(1);
        // Show the direction stored for the newly selected payoff.
        spinnerActive.addSelectionListener((SimpleSelectionListener) () -> fill("optType" + spinnerActive.getSelection(), groupOptimalPath1)); //$NON-NLS-1$

        // #################################### CE

        if (radio2 != null) {
            // This panel and its two spinners exist only when the cost-effectiveness radio was
            // created.
            methodSpecific[1] = new Composite(bottom, SWT.NULL);
            methodSpecific[1].setLayout(new GridLayout(2, false));

            spinnerCost1 = DialogUtilities.createSpinnerAndLabel(methodSpecific[1], Messages.dlg_CostEffectivenessPage_CostPayoff + ": ");
            spinnerEffect = DialogUtilities.createSpinnerAndLabel(methodSpecific[1], Messages.dlg_CostEffectivenessPage_EffectivenessPayoff + ": ");

            spinnerCost1.setMinimum(1);
            spinnerEffect.setMinimum(1);

            // Validation reruns on each spinner change, so equal cost and effectiveness payoffs
            // are flagged at once.
            spinnerCost1.addModifyListener(event -> setValid(isValid()));
            spinnerEffect.addModifyListener(event -> setValid(isValid()));

            Button button = DialogUtilities.createButton(methodSpecific[1], Messages.dlg_CostEffectivenessPage_ceParams);
            // Fields are saved before switching, so the parameter page sees the current selections
            // in the preference set.
            button.addSelectionListener((SimpleSelectionListener) () -> {
                saveFields();
                ((TreePreferencesDialog) getContainer()).setCurrentPageId(
                        "TreePreferences_CalcMethod_CEParams");
            });
        }

        // #################################### B-C

		methodSpecific[2] = new Composite(bottom, SWT.NULL);
		methodSpecific[2].setLayout(new GridLayout(2, false));

        spinnerCost2 = DialogUtilities.createSpinnerAndLabel(methodSpecific[2], Messages.dlg_BenefitCostPage_CostPayoff + ": ");
        spinnerBenefit = DialogUtilities.createSpinnerAndLabel(methodSpecific[2], Messages.dlg_BenefitCostPage_BenefitPayoff + ": ");

        spinnerCost2.setMinimum(1);
        spinnerBenefit.setMinimum(1);

        // Defaults of 1 and 2 make the pair valid from the start; fillFields later replaces them
        // with stored values.
        spinnerCost2.setSelection(1);
        spinnerBenefit.setSelection(2);

        spinnerBenefit.addModifyListener(event -> setValid(isValid()));
        spinnerCost2.addModifyListener(event -> setValid(isValid()));

        // #################################### MA

        methodSpecific[3] = new Composite(bottom, SWT.NULL);
		methodSpecific[3].setLayout(new GridLayout(1, false));

		groupOptimalPath2 = DialogUtilities.createLittleGroup(methodSpecific[3], Messages.dlg_MultiAttributePage_OptimaPath);

        Button rb3 = new Button(groupOptimalPath2, SWT.RADIO);
        // High starts selected for the multi-attribute direction.
        rb3.setSelection(true);
        Button rb4 = new Button(groupOptimalPath2, SWT.RADIO);
        rb3.setText(Messages.dlg_SimplePage_High);
        rb4.setText(Messages.dlg_SimplePage_Low);
        rb3.setData(PrefConst.V_HIGH);
        rb4.setData(PrefConst.V_LOW);

		// Editor pairing payoffs with weights; its list is loaded from and saved to the
		// attributeWeight preference.
		payoffsEditor = new PayoffsEditor(methodSpecific[3], Messages.dlg_MultiAttributePage_Payoff, Messages.dlg_MultiAttributePage_Weight, true, null);

        getPayoffNamesButton(parent, 1);

		return parent;
	}


	@Override
	public boolean isValid() {
		// Example: cost-effectiveness selected with cost 2 and effectiveness 2 sets the error and
		// returns false; the check is skipped when radio2 is null.
		if (radio2 != null && radio2.getSelection() && spinnerCost1.getSelection() == spinnerEffect.getSelection()) {
			setErrorMessage(Messages.dlg_CostEffectivenessPage_CostAndBenShouldBeDiff);
			return false;
		}

		// Checked only while benefit-cost is selected, so an equal pair left on a hidden panel
		// does not block the page.
		if (radio3.getSelection() && spinnerCost2.getSelection() == spinnerBenefit.getSelection()) {
			setErrorMessage(Messages.dlg_BenefitCostPage_Error);
			return false;
		}

		// Clears any earlier message once both checks pass.
		setErrorMessage(null);
		return true;
	}

	@Override
	protected void fillFields() {
		// Every method's fields are filled, not only the selected one, so switching methods shows
		// stored values.
		fill("calcType", calcMethod);
		fill("mainPayoff", spinnerActive);
		// mainPayoff must be filled first, because the direction is read for the payoff number now
		// in the spinner.
		fill("optType" + spinnerActive.getSelection(), groupOptimalPath1);
        if (radio2 != null) {
            fill("ceCostPayoff", spinnerCost1);
            fill("ceEffPayoff", spinnerEffect);
        }
		fill("bcCostPayoff", spinnerCost2);
		fill("bcBenPayoff", spinnerBenefit);
		fill("optimalPathMultiAttribute", groupOptimalPath2);
		payoffsEditor.setPayoffsList(loadPayoffs("attributeWeight"));
	}

	@Override
	protected void refreshControls() {
		// Count taken before calcType is written, to compare with the count the new method
		// implies.
		int prevPayoffs = TreePreferencesUtils.getNumberOfEnabledPayoffs(getPrefSet());
		set("calcType", calcMethod);
		int maxPayoffs = TreePreferencesUtils.getNumberOfEnabledPayoffs(getPrefSet());
		// Example: 3 payoffs before and 2 after gives 3, which is kept; 1 before and 2 after gives
		// 2. The larger count is then written back.
		maxPayoffs = Math.max(prevPayoffs, maxPayoffs);

		// if the number of payoffs has risen, set the maxPayoffs on the prefSet
		TreePreferencesUtils.setNumberOfEnabledPayoff(getPrefSet(), Math.max(prevPayoffs, maxPayoffs));

		// Only one branch runs, chosen by the selected radio, and it raises that method's panel.
		if (radio1.getSelection()) {
			((StackLayout) bottom.getLayout()).topControl = methodSpecific[0];
            spinnerActive.setMaximum(maxPayoffs);
            // With a single payoff there is nothing to choose, so the spinner is disabled.
            spinnerActive.setEnabled(maxPayoffs != 1);
		} else if (radio2 != null && radio2.getSelection()) {
			((StackLayout) bottom.getLayout()).topControl = methodSpecific[1];
            spinnerEffect.setMaximum(maxPayoffs);
            spinnerCost1.setMaximum(maxPayoffs);
		} else if (radio3.getSelection()) {
			spinnerBenefit.setMaximum(maxPayoffs);
			spinnerCost2.setMaximum(maxPayoffs);
			((StackLayout) bottom.getLayout()).topControl = methodSpecific[2];
		} else if (radio4.getSelection()) {
			// The editor is resized to the payoff count first, then its weights are reloaded from
			// the preferences.
			payoffsEditor.applyNumberOfEnabledPayoffs(maxPayoffs);
			payoffsEditor.setPayoffsList(loadPayoffs("attributeWeight"));
			((StackLayout) bottom.getLayout()).topControl = methodSpecific[3];
		}
		// Relayout is needed for the StackLayout to show the new topControl.
		bottom.layout();
	}

	@Override
	protected void saveFields() {
		// Only the selected method's fields are saved; edits on the other panels are not stored.
		if (radio1.getSelection()) {
			set("mainPayoff", spinnerActive);
			set("optType" + spinnerActive.getSelection(), groupOptimalPath1);
		} else if (radio2 != null && radio2.getSelection()) {
            set("ceCostPayoff", spinnerCost1);
            set("ceEffPayoff", spinnerEffect);
        } else if (radio3.getSelection()) {
			set("bcCostPayoff", spinnerCost2);
			set("bcBenPayoff", spinnerBenefit);
		} else if (radio4.getSelection()) {
			set("optimalPathMultiAttribute", groupOptimalPath2);
			// Weights are written under the same key that fillFields and refreshControls read.
			savePayoffs("attributeWeight", payoffsEditor.getPayoffsList());
		}
	}

	@Override
	public String getNextPage() {
		// Example: cost-effectiveness selected on a non-business product leads to the CE
		// parameters page; any other case goes to payoffs.
		if (radio2 != null && radio2.getSelection()
		        && ProductType.get() != ProductType.BUSINESS) {
		    return "TreePreferences_CalcMethod_CEParams";
		}
		return "TreePreferences_Payoffs";
	}

	@Override
	public String getDescription2() {
		return "Choose the calculation method to be used when comparing strategies";
	}
}
