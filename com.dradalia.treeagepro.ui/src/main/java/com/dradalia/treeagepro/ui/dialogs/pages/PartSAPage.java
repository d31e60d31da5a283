/*
 * Builds the PartSA preferences page: time unit combos, an integration step choice between default
 * and custom, a default time horizon, a graphing steps spinner and two checkboxes. The preference
 * snapshot is taken once in createControls, and fillFields reads from it. onIntegrationStepChanged
 * keeps the two integration-step radios mutually exclusive, enables the step text only for the
 * custom choice, and resets a default step value to match the survival time unit. saveFields
 * stores each time unit as its period and writes the step text only when the custom choice is
 * selected.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.google.common.base.MoreObjects;
import com.dradalia.treeagepro.preferences.PartSAPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.Arrays;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * "PartSA" preferences page
 */
public final class PartSAPage extends TreePreferencesPage {
    private TreePreferencesCache prefs;

    private Combo survivalTimeUnitCombo;
    private Combo timeReportUnitCombo;
    private Button defaultIntegrationStepButton;
    private Button customIntegrationStepButton;
    private Text integrationStepText;
    private Text defaultTimeHorizonText;
    private Spinner defaultGraphingStepsSpinner;
    private Button showSurvivalCurvesShowDialogCheckBox;
    private Button showCrossoverDialogCheckBox;

    /**
     * Constructor
     */
    public PartSAPage() {
        super("PartSA");
    }

    @Override
    protected Control createControls(Composite parent) {
        // This snapshot is taken once here and is not refreshed later; fillFields reads all its
        // values from it.
        prefs = new TreePreferencesCache(getPrefSet());

        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        container.setLayout(new GridLayout());

        createTimeUnitsGroup(container);
        createSurvivalCurvesGroup(container);
        // The groups are created in this order, and the single-column layout stacks them
        // vertically in the same order.
        creatCrossoversGroup(container);

        return parent;
    }

    /**
     * "Time units" group
     *
     * @param parent The parent composite
     */
    private void createTimeUnitsGroup(Composite parent) {
        Group timeUnitsGroup = new Group(parent, SWT.NONE);
        timeUnitsGroup.setText("Time units");
        timeUnitsGroup.setLayoutData(
            GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).create());
        timeUnitsGroup.setLayout(new GridLayout(2, false));

        createLabel(timeUnitsGroup, "Survival time unit:", "");
        survivalTimeUnitCombo = new Combo(timeUnitsGroup, SWT.DROP_DOWN);
        // The combo items are read back by index through PartSAPrefs, so their order is tied to
        // that index mapping.
        survivalTimeUnitCombo.setItems(new String[] {PrefConst.TimeUnit.ANNUAL.getName(), PrefConst.TimeUnit.MONTHLY.getName()});
        // Changing the survival unit re-runs the handler with the current radio state, so a
        // default step value follows the new unit.
        survivalTimeUnitCombo.addSelectionListener(
            (SimpleSelectionListener)() -> onIntegrationStepChanged(customIntegrationStepButton.getSelection()));

        createLabel(timeUnitsGroup, "Time report unit:", "");
        timeReportUnitCombo = new Combo(timeUnitsGroup, SWT.DROP_DOWN);
        timeReportUnitCombo.setItems(new String[] {PrefConst.TimeUnit.ANNUAL.getName(), PrefConst.TimeUnit.MONTHLY.getName()});

        createLabel(timeUnitsGroup, "Integration step:", "");
        createIntegrationStepGroup(timeUnitsGroup);

        defaultTimeHorizonText = createText(timeUnitsGroup, "Default time horizon:",
            "Default time horizon for new PartSA nodes");
    }

    /**
     * "Integration step" group
     *
     * @param parent the parent composite
     */
	private void createIntegrationStepGroup(Group parent) {
        Composite integrationStepGroup = new Composite(parent, SWT.NONE);
        // The two columns hold the default radio and a nested composite holding the custom radio
        // and its text.
        integrationStepGroup.setLayout(
            GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 0).create());
        integrationStepGroup.setLayoutData(
            new GridData(SWT.FILL, SWT.TOP, true, false));

        defaultIntegrationStepButton = new Button(integrationStepGroup, SWT.RADIO);
        defaultIntegrationStepButton.setText("Default");

        Composite customIntegrationStepGroup = new Composite(integrationStepGroup, SWT.NONE);
        customIntegrationStepGroup.setLayout(
            GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).create());
        customIntegrationStepGroup.setLayoutData(
            new GridData(SWT.FILL, SWT.TOP, true, false));

        customIntegrationStepButton = new Button(customIntegrationStepGroup, SWT.RADIO);
        customIntegrationStepButton.setText("Custom:");

        integrationStepText = DialogUtilities.createText(customIntegrationStepGroup);
        integrationStepText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        // The two radios sit in different composites, so SWT does not group them automatically;
        // the handler sets both selections to keep them exclusive.
        defaultIntegrationStepButton.addSelectionListener((SimpleSelectionListener)()->onIntegrationStepChanged(false));
        customIntegrationStepButton.addSelectionListener((SimpleSelectionListener)()->onIntegrationStepChanged(true));
    }

	/**
	 * "Survival Curves Graph" group
	 * @param parent the parent composite
	 */
    private void createSurvivalCurvesGroup(Composite parent) {
        Group survialCurvesGraphGroup = new Group(parent, SWT.NONE);
        survialCurvesGraphGroup.setText("Survival curves graph");
        survialCurvesGraphGroup.setLayoutData(
            GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).create());
        survialCurvesGraphGroup.setLayout(new GridLayout(2, false));

        Label numberLabel = new Label(survialCurvesGraphGroup, SWT.NONE);
        numberLabel.setText("Graphing steps:");
        defaultGraphingStepsSpinner = new Spinner(survialCurvesGraphGroup, SWT.BORDER);
        // The spinner only accepts whole values from 2 to 5000.
        defaultGraphingStepsSpinner.setMinimum(2);
        defaultGraphingStepsSpinner.setMaximum(5000);
        defaultGraphingStepsSpinner.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        showSurvivalCurvesShowDialogCheckBox = new Button(survialCurvesGraphGroup, SWT.CHECK);
        // Spanning both columns puts the checkbox on a row of its own.
        showSurvivalCurvesShowDialogCheckBox.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).create());
        showSurvivalCurvesShowDialogCheckBox.setText("Show parameters dialog");
	}

    /**
     * Crossovers group
     *
     * @param parent The parent composite
     */
    private void creatCrossoversGroup(Composite parent) {
        Group crossoversGroup = new Group(parent, SWT.NONE);
        crossoversGroup.setText("Crossovers");
        crossoversGroup.setLayoutData(
            GridDataFactory.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).create());
        crossoversGroup.setLayout(new GridLayout(2, true));

        showCrossoverDialogCheckBox = new Button(crossoversGroup, SWT.CHECK);
        showCrossoverDialogCheckBox.setLayoutData(GridDataFactory.swtDefaults().span(3, 2).create());
        showCrossoverDialogCheckBox.setText("Show crossovers by default");
    }

	/**
	 * Creates text label and field
	 *
	 * @param parent The parent composite
	 * @param labelText The label text
	 * @param tooltip The tooltip
	 *
	 * @return The created text widget
	 */
    private static Text createText(Composite parent, String labelText, String tooltip) {
        // The label and the text fill the two cells of one row in a two-column grid.
        createLabel(parent, labelText, tooltip);

        Text text = DialogUtilities.createText(parent);
        text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        text.setToolTipText(tooltip);

        return text;
    }

    /**
     * Creates label
     *
     * @param parent The parent composite
     * @param text The label text
     * @param tooltip The tooltip
     */
    private static void createLabel(Composite parent, String text, String tooltip) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        // Labels are right-aligned so they sit next to their fields.
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
        label.setToolTipText(tooltip);
    }

    /**
     * Integration step changed handler
     *
     * @param isCustomStepSelected Is custom step selected
     */
	private void onIntegrationStepChanged(boolean isCustomStepSelected) {
        defaultIntegrationStepButton.setSelection(!isCustomStepSelected);
        customIntegrationStepButton.setSelection(isCustomStepSelected);

        PrefConst.TimeUnit timeUnit = getSelectedSurvivalTimeUnit();

        integrationStepText.setEnabled(isCustomStepSelected);
        // The text is replaced only when it is empty or holds one of the two default values, so a
        // custom value typed earlier survives a switch to default. An annual unit gives "1/360";
        // any other unit gives "12/360".
        if (!isCustomStepSelected && Arrays.asList("", "1/360", "12/360").contains(integrationStepText.getText())) {
            integrationStepText.setText(timeUnit == PrefConst.TimeUnit.ANNUAL ? "1/360" : "12/360");
        }
	}

    /**
     * Returns selected survival time unit
     *
     * @return The survival time unit
     */
	private PrefConst.TimeUnit getSelectedSurvivalTimeUnit() {
        return PartSAPrefs.getTimeUnitByIndex(survivalTimeUnitCombo.getSelectionIndex());
    }

    /**
     * Returns selected time report unit
     *
     * @return The time report unit
     */
	private PrefConst.TimeUnit getSelectedTimeReportUnit() {
        return PartSAPrefs.getTimeUnitByIndex(timeReportUnitCombo.getSelectionIndex());
    }

    @Override
    protected void fillFields() {
        PrefConst.TimeUnit survivalTimeUnit = PartSAPrefs.getSurvivalTimeUnit(prefs);
        survivalTimeUnitCombo.select(PartSAPrefs.getTimeUnitIndex(survivalTimeUnit));
        timeReportUnitCombo.select(PartSAPrefs.getTimeUnitIndex(PartSAPrefs.getTimeReportUnit(prefs)));

        // A missing preference becomes an empty string, which the handler then treats as a default
        // value it may replace.
        String integrationStep = MoreObjects.firstNonNull(prefs.get("partSAIntegrationStep"), "");
        integrationStepText.setText(integrationStep);
        // The text must be set before calling the handler, because the handler decides whether to
        // overwrite it based on its current contents.
        onIntegrationStepChanged(prefs.getBoolean("partSACustomIntegrationStepEnabled"));

        fill("partSADefaultTimeHorizon", defaultTimeHorizonText);
        fill("partSASurvivalCurvesGraphingSteps", defaultGraphingStepsSpinner);
        fill("partSASurvivalCurvesShowDialog", showSurvivalCurvesShowDialogCheckBox);
        fill("partSAShowCrossovers", showCrossoverDialogCheckBox);
    }

    @Override
    protected void saveFields() {
        // Each unit is stored by its period rather than by its display name.
        setValue("partSASurvivalTimeUnit", getSelectedSurvivalTimeUnit().getPeriod());
        setValue("partSATimeReportUnit", getSelectedTimeReportUnit().getPeriod());

        set("partSACustomIntegrationStepEnabled", customIntegrationStepButton);
        // When the default choice is selected, the stored step value is left as it was.
        if (customIntegrationStepButton.getSelection()) {
            setValue("partSAIntegrationStep", integrationStepText.getText().trim());
        }

        set("partSADefaultTimeHorizon", defaultTimeHorizonText);
        set("partSASurvivalCurvesGraphingSteps", defaultGraphingStepsSpinner);
        set("partSASurvivalCurvesShowDialog", showSurvivalCurvesShowDialogCheckBox);
        set("partSAShowCrossovers", showCrossoverDialogCheckBox);
    }
}
