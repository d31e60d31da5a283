/*
 * Preference page for how many payoffs are open for data entry, plus two payoff flags.
 * createControls builds a two-column grid and calls updateSpinner. updateSpinner asks
 * getMaxActivePayoff for the highest payoff index the current calculation method uses, raises the
 * spinner's minimum to it and names that payoff in a label. fillFields loads the stored count and
 * then applies that minimum again. saveFields writes the count back only when it changed, then
 * stores the two checkboxes.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.util.Pair;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class PayoffsPage extends TreePreferencesPage {

    private Spinner spinnerNum;
    /**
     * Spans both grid columns below the spinner, and stays empty unless the calculation method
     * forces a minimum above 1.
     */
    private Label spinnerLabel;
    private Button checkCalc;
    private Button checkAllowPayoffs;

    public PayoffsPage() {
        super(Messages.dlg_PayoffsPage_Payoffs);
    }

    @Override
    protected Control createControls(Composite parent) {
        parent.setLayout(new GridLayout(2, false));

        checkCalc = DialogUtilities.createCheckBox(parent, Messages.dlg_PayoffsPage_CalculateExtraPayoffs, false);
        checkAllowPayoffs = DialogUtilities.createCheckBox(parent, Messages.dlg_PayoffsPage_AllowPayoffsPriorToTerminalNodes, false);

        this.spinnerNum = DialogUtilities.createSpinnerAndLabel(parent, Messages.dlg_PayoffsPage_NumberOofEnabledPayoffs + ": ");
        // Caps the payoff count at 256; updateSpinner sets the minimum separately.
        this.spinnerNum.setMaximum(256);
        this.spinnerLabel = new Label(parent, SWT.NONE);
        this.spinnerLabel.setLayoutData(GridDataFactory.swtDefaults().span(2,1).create());

        updateSpinner();

        return parent;
    }

    private void updateSpinner() {

        Pair<Integer, String> maxActivePayoff = getMaxActivePayoff();
        // A null result (a method outside the three handled cases) or a payoff index of 0 or 1
        // keeps the floor at 1 with no explanation shown.
        if (maxActivePayoff == null || maxActivePayoff.left() <= 1) {
            this.spinnerNum.setMinimum(1);
            this.spinnerLabel.setText("");
        } else {
            this.spinnerNum.setMinimum(maxActivePayoff.left());
            // Example: cost-effectiveness with ceCostPayoff 3 and ceEffPayoff 5 gives minimum 5
            // and the text "Cannot be less than 5 (Effectiveness payoff)".
            this.spinnerLabel.setText(String.format("Cannot be less than %s (%s)", maxActivePayoff.left(), maxActivePayoff.right()));
        }
        // Resizes the label to its new text, which may be longer, shorter or empty.
        spinnerLabel.pack();
    }

    /**
     * Returns the higher of the payoff indices the method reads, with its display name. On a tie
     * the cost payoff wins for cost-effectiveness and the benefit payoff wins for benefit-cost.
     */
    private Pair<Integer, String> getMaxActivePayoff() {
        TreePreferencesSet set = getPrefSet();
        switch (TreePreferencesUtils.getCalculationMethod(set)) {
            case ct_simple:
                return new Pair<>(TreePreferencesUtils.getInt(set, "mainPayoff"), "Active payoff");
            case ct_costEff:
                int costPayoff = TreePreferencesUtils.getInt(set, "ceCostPayoff");
                int effPayoff = TreePreferencesUtils.getInt(set, "ceEffPayoff");
                return costPayoff >= effPayoff ? new Pair<>(costPayoff, "Cost payoff") : new Pair<>(effPayoff, "Effectiveness payoff");
            case ct_benCost:
                int benPayoff = TreePreferencesUtils.getInt(set, "bcBenPayoff");
                int bcCostPayoff = TreePreferencesUtils.getInt(set, "bcCostPayoff");
                return benPayoff >= bcCostPayoff ? new Pair<>(benPayoff, "Benefit payoff") : new Pair<>(bcCostPayoff, "Cost payoff");
            default:
                return null;
        }
    }

    @Override
    protected void fillFields() {
        // The stored count is placed in the spinner first, so updateSpinner applies the new
        // minimum to that value.
        spinnerNum.setSelection(TreePreferencesUtils.getNumberOfEnabledPayoffs(getPrefSet()));
        updateSpinner();
        fill("calculateExtraPayoffs", checkCalc);
        fill("allowPayoffsPriorToTerminalNodes", checkAllowPayoffs);
    }

    @Override
    protected void saveFields() {
        int curNum = TreePreferencesUtils.getNumberOfEnabledPayoffs(getPrefSet());
        int num = spinnerNum.getSelection();

        // Calls the setter only when the spinner no longer shows the stored count.
        if (num != curNum) {
            TreePreferencesUtils.setNumberOfEnabledPayoff(getPrefSet(), num);
        }
        set("calculateExtraPayoffs", checkCalc);
        set("allowPayoffsPriorToTerminalNodes", checkAllowPayoffs);
    }

    @Override
    public String getNextPage() {
        // The business product goes on to the payoff names page; every other product skips to
        // discounting.
        return ProductType.get() == ProductType.BUSINESS  ? "TreePreferences_Calc_PayoffNames" : "TreePreferences_Calc_Discounting";
    }

    @Override
    public String getDescription2() {
        return "Set the number of payoffs enabled for data entry. Choose whether to calculate extra payoff sets in addition to those active for the current calculation method.";
    }
}
