/*
 * Preference page for how probability values are formatted. It holds a decimal-places spinner
 * capped at 12 and two checkboxes, for percent display and for trailing zeros. These are laid out
 * in two columns above a wrapping note saying the settings cover branch and path probabilities.
 * fillFields and saveFields pair each control with the same key.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class ProbabilitiesPage extends TreePreferencesPage {

    private Spinner spinnerFree;
    private Button showAsPercent;
    private Button checkZeros;

    public ProbabilitiesPage() {
        super(Messages.dlg_ProbabilitiesPage_Probabilities);
    }

    @Override
    protected Control createControls(Composite parent) {
        parent.setLayout(new GridLayout(2, false));

        this.spinnerFree = DialogUtilities.createSpinnerAndLabel(parent, Messages.dlg_ProbabilitiesPage_DecimalPlaces + ": ");
        this.spinnerFree.setMaximum(12);
        this.showAsPercent = DialogUtilities.createCheckBox(parent, Messages.dlg_ProbabilitiesPage_ShowAsPercent, false);
        this.checkZeros = DialogUtilities.createCheckBox(parent, Messages.dlg_ProbabilitiesPage_AddTrailingZeros, false);

        Label label = new Label(parent, SWT.WRAP);
        // The two-column span with fill defaults lets the wrapping note stretch across the whole
        // row beneath the controls.
        label.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).create());
        label.setText("The above settings will be applied to branch probabilities and path probabilities");

        return parent;
    }

    @Override
    protected void fillFields() {
        // The key spellings differ in case ("ProbShowAsPercent", "probDecTrailZeros",
        // "DecPlacesProb") and must stay exactly as written here and in saveFields.
        fill("ProbShowAsPercent", showAsPercent);
        fill("probDecTrailZeros", checkZeros);
        fill("DecPlacesProb", spinnerFree);
    }

    @Override
    protected void saveFields() {
        set("ProbShowAsPercent", showAsPercent);
        set("probDecTrailZeros", checkZeros);
        set("DecPlacesProb", spinnerFree);
    }

    @Override
    public String getDescription2() {
        return "Set numeric formatting for calculated probability values in the model.";
    }
}
