/*
 * Builds the page for other calculation settings, then loads and stores each setting through the
 * inherited fill and set helpers, keyed by preference name. The probability-coherence checkbox is
 * always created. Outside the BUSINESS product the page also adds a Markov stages spinner, a radio
 * group for tracker modification order, and a checkbox that hides the microsimulation warning on
 * expected value runs. createControls must run before fillFields and saveFields. Those two methods
 * repeat the same product check, so they never touch controls that were not created.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.core.util.ProductType;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesPage;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Spinner;

public class OtherCalcSettingsPage extends TreePreferencesPage
{
    /**
     * These three fields stay null in the BUSINESS product, so every use must sit behind the same
     * ProductType check that guards their creation.
     */
    private Group trackerOrder;
    private Spinner spinnerMaxStages;
    private Button checkAllow;
    private Button checkSkipEVMicrosimCheck;

    public OtherCalcSettingsPage ()
    {
        super(Messages.dlg_OtherCalcSettingsPage_OtherCalcSettings);
    }

    @Override
    protected Control createControls (Composite composite)
    {
    	composite.setLayout(new GridLayout());

        // The group created inline is not kept in a field, because only the checkbox inside it is
        // needed later.
        checkAllow = DialogUtilities.createCheckBox(
            DialogUtilities.createLittleGroup(composite, Messages.dlg_OtherCalcSettingsPage_PropabilityCoherence),
            Messages.dlg_OtherCalcSettingsPage_AllowProbabilitiestoNotSumTo100,
            false);
        checkAllow.setToolTipText("Change Probability Coherence for specific tree nodes instead of applying this option globally");

        if (ProductType.get() != ProductType.BUSINESS) {

            Group group = DialogUtilities.createLittleGroup(composite, Messages.dlg_OtherCalcSettingsPage_TrialsAndTrackers);

            spinnerMaxStages =
                DialogUtilities.createSpinnerAndLabel(group, Messages.dlg_OtherCalcSettingsPage_MarkovStagesLimit);
            
            ((GridData) spinnerMaxStages.getLayoutData()).minimumWidth = 100;
            ((GridData) spinnerMaxStages.getLayoutData()).grabExcessHorizontalSpace = true;

            spinnerMaxStages.layout();
            spinnerMaxStages.setMinimum(1000);
            spinnerMaxStages.setMaximum(100000000);

            trackerOrder =
                DialogUtilities.createBigGroup(group, Messages.dlg_OtherCalcSettingsPage_TrackerModificationOrder);

            Button revAlphBut =
                DialogUtilities.createRadioButton(trackerOrder, Messages.dlg_OtherCalcSettingsPage_TrackerModificationsRevAlpha, true, 1);
            Button fwdAlphBut =
                DialogUtilities.createRadioButton(trackerOrder, Messages.dlg_OtherCalcSettingsPage_TrackerModificationsFwdAlpha, false, 1);
            Button priAscBut =
                DialogUtilities
                    .createRadioButton(trackerOrder, Messages.dlg_OtherCalcSettingsPage_TrackerModificationsAscPriority, false, 1);
            Button priDescBut =
                DialogUtilities
                    .createRadioButton(trackerOrder, Messages.dlg_OtherCalcSettingsPage_TrackerModificationsDescPriority, false, 1);
            Button srcOrderBut =
                DialogUtilities.createRadioButton(trackerOrder, Messages.dlg_OtherCalcSettingsPage_TrackerModificationsSourceOrder, false, 1);

            // The radios carry enum constant names rather than the constants themselves, so the
            // tracker order setting is handled as its name string.
            revAlphBut.setData(PrefConst.TrackerModificationOrder.REVERSE_ALPHA_DEFAULT.name());
            fwdAlphBut.setData(PrefConst.TrackerModificationOrder.FORWARD_ALPHA.name());
            priAscBut.setData(PrefConst.TrackerModificationOrder.PRIORITY_ASCENDING.name());
            priDescBut.setData(PrefConst.TrackerModificationOrder.PRIORITY_DESCENDING.name());
            srcOrderBut.setData(PrefConst.TrackerModificationOrder.MODEL_SIMPLE_ORDER.name());

            checkSkipEVMicrosimCheck = DialogUtilities.createCheckBox(
                DialogUtilities.createLittleGroup(composite, "Microsimulation Check"),
                "Hide warning when running expected value calculations on model with trackers and/or patient distributions",
                false);
        }
        
        setTitle(Messages.dlg_OtherCalcSettingsPage_OtherCalculationSettings);

        return composite;
    }

    @Override
    protected void fillFields ()
    {
        // This check must match the one in createControls, because in the BUSINESS product the
        // guarded fields are null and must not be passed to fill.
        if (ProductType.get() != ProductType.BUSINESS) {
            fill("TrackerModificationEvalOrder", trackerOrder);
            fill("maxMarkovStages", spinnerMaxStages);
            fill("skipEVMicrosimulationCheck", checkSkipEVMicrosimCheck);
        }
        fill("allowProbabilitiesNotSumTo1", checkAllow);
    }

    @Override
    protected void saveFields ()
    {
        // This is the same guard as in fillFields, so a save never reads controls that this
        // product did not create.
        if (ProductType.get() != ProductType.BUSINESS) {
            set("TrackerModificationEvalOrder", trackerOrder);
            set("maxMarkovStages", spinnerMaxStages);
            set("skipEVMicrosimulationCheck", checkSkipEVMicrosimCheck);
        }
        set("allowProbabilitiesNotSumTo1", checkAllow);
    }

    /**
     * Returns fixed text rather than a localized message, unlike the page and group titles, which
     * come from Messages.
     */
    @Override
    public String getDescription2 ()
    {
        return "Set customized settings for model calculation.";
    }
}
