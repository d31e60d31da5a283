/*
 * Builds a preferences page for Monte Carlo random seeding: a checkbox that turns seeding on, a
 * seed text field whose button fills in a new random seed and, for any product type other than
 * BUSINESS, four stabilization checkboxes. createControls builds the widgets, fillFields loads
 * each one from the stored preferences by key, and saveFields writes them back under the same
 * keys. Under BUSINESS the stabilization editors are never created, so fillFields and saveFields
 * test for null before touching them. When the page sits in a TreePreferencesDialog, fillFields
 * then lets the dialog's unsaved boolean values override the stabilization boxes it just loaded.
 */
package com.dradalia.treeagepro.ui.dialogs.pages.montecarlo;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.core.util.SeedingUtil;
import com.dradalia.treeagepro.ui.dialogs.CheckBoxEditor;
import com.dradalia.treeagepro.ui.dialogs.TextFieldButtonEditor;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.AbstractPreferencesPage;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Represents a page for monte carlo seeding options.
 */
public class MonteCarloSeedingPage extends TreePreferencesPage {

    /**
     * Its checked state drives whether genRandomSeed is enabled, through refreshControls.
     */
    private CheckBoxEditor checkSeedGenerator;
    private TextFieldButtonEditor genRandomSeed;

    /**
     * These four editors are created together in createGeneratorGroupControls and stay null under
     * the BUSINESS product type, so a non-null stabilizeFirstOrder means the second-order and
     * sensitivity editors exist too.
     */
    private CheckBoxEditor stabilizeFirstOrder;
    private CheckBoxEditor stabilizeSecondOrder;
    private CheckBoxEditor stabilizeSensitivity;
    private CheckBoxEditor stabilizeStrategies;

    public MonteCarloSeedingPage() {
        super(Messages.dlg_AdvancedMonteCarloSeedingPage_PageName);
    }

    @Override
    protected Control createControls(Composite container) {
        container.setLayout(new GridLayout());
        createGeneratorGroupControls(container);
        return container;
    }

    @Override
    protected void fillFields() {
        checkSeedGenerator.setSelectedValue(get("seedRandomNumberGenerator"));
        // A new random seed is generated on every fill and passed as the second argument to get,
        // formatted as decimal text.
        genRandomSeed.setTextValue(get("generatorSeed", Integer.toString(SeedingUtil.randomSeed())));

        if (stabilizeFirstOrder != null) {
            stabilizeFirstOrder.setSelectedValue(get("seedStabilize1stOrder"));
            stabilizeSecondOrder.setSelectedValue(get("seedStabilize2ndOrder"));
            stabilizeSensitivity.setSelectedValue(get("seedStabilizeSensitivity"));

            if (stabilizeStrategies != null) {
                stabilizeStrategies.setSelectedValue(get("seedStabilizeStrategies"));
            }

            // check for any volatile (not saved yet) changes
            if (getContainer() instanceof TreePreferencesDialog) {
                // cast to reach the dialog's volatile preferences
                ImmutableMap<String, Boolean> volatileBoolPrefs = ((TreePreferencesDialog) getContainer())
                        .getVolatileBoolPrefs();

                // getOrDefault falls back to the selection that was just loaded from stored
                // preferences, so a key missing from the volatile map leaves the box as stored,
                // while a key that is present wins; this is why the stored values must be set
                // first.
                stabilizeFirstOrder.getCheck().setSelection(volatileBoolPrefs.getOrDefault(
                        "seedStabilize1stOrder",
                        stabilizeFirstOrder.getCheck().getSelection()));
                stabilizeSecondOrder.getCheck().setSelection(volatileBoolPrefs.getOrDefault(
                        "seedStabilize2ndOrder",
                        stabilizeSecondOrder.getCheck().getSelection()));
                stabilizeSensitivity.getCheck().setSelection(volatileBoolPrefs.getOrDefault(
                        "seedStabilizeSensitivity",
                        stabilizeSensitivity.getCheck().getSelection()));

                if (stabilizeStrategies != null) {
                    stabilizeStrategies.getCheck().setSelection(volatileBoolPrefs.getOrDefault(
                            "seedStabilizeStrategies",
                            stabilizeStrategies.getCheck().getSelection()));
                }
            }
        }
    }

    @Override
    protected void saveFields() {
        setValue("seedRandomNumberGenerator", checkSeedGenerator.getSelectedValue());
        setValue("generatorSeed", genRandomSeed.getTextValue());

        if (stabilizeFirstOrder != null) {
            setValue("seedStabilize1stOrder", stabilizeFirstOrder.getSelectedValue());
            setValue("seedStabilize2ndOrder", stabilizeSecondOrder.getSelectedValue());
            setValue("seedStabilizeSensitivity", stabilizeSensitivity.getSelectedValue());
        }

        // Tested on its own, outside the first-order null check, because the strategies editor has
        // its own null guard.
        if (stabilizeStrategies != null) {
            setValue("seedStabilizeStrategies", stabilizeStrategies.getSelectedValue());
        }
    }

    @Override
    protected void refreshControls() {
        // The seed field can be edited only while the seeding checkbox is checked.
        genRandomSeed.setEnabled(checkSeedGenerator.getCheck().getSelection());
    }

    @Override
    protected void relateControls() {
        checkSeedGenerator.getCheck().addSelectionListener(new AbstractPreferencesPage.RelationListener());
    }

    private void createGeneratorGroupControls(Composite group) {
        checkSeedGenerator = new CheckBoxEditor(group, Messages.dlg_AdvancedMonteCarloOptionsPage_CheckSeedLabel);
        genRandomSeed = new TextFieldButtonEditor(group, Messages.dlg_AdvancedMonteCarloOptionsPage_Seed + ": ",
                100, "Generate random seed");

        // Attached as soon as the seed editor exists, so the generate button works on every page
        // instance.
        addButtonListener();

        // Stabilization options are built only outside the BUSINESS product; everywhere else they
        // remain null.
        if (ProductType.get() != ProductType.BUSINESS) {
            stabilizeFirstOrder = new CheckBoxEditor(group,
                    "Stabilize Microsimulation when run as inner loop within PSA");
            stabilizeSecondOrder = new CheckBoxEditor(group,
                    "Stabilize PSA sampling when run as inner loop within EVPPI simulation");
            stabilizeSensitivity = new CheckBoxEditor(group,
                    "Stabilize Microsimulation when run as inner loop within Sensitivity Analysis");
            stabilizeStrategies = new CheckBoxEditor(group,
                    "Stabilize random walks across strategies");
        }
    }

    @Override
    public String getDescription2() {
        return "Set seeding options for Monte Carlo simulations to generate consistent results.";
    }

    private void addButtonListener() {
        // A click replaces the field text with a new seed; it reaches the preferences only when
        // saveFields runs.
        genRandomSeed.getButton().addSelectionListener((SimpleSelectionListener) ()
                -> genRandomSeed.setTextValue(Integer.toString(SeedingUtil.randomSeed())));
    }
}
