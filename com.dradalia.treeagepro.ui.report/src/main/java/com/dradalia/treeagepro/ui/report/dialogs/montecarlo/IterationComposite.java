/*
 * Shows up to three labelled spinners, for VOI sample, sample and trial, each running from 1 to
 * its limit, and keeps the last chosen value of each in a map. A spinner is created only when its
 * limit is positive; otherwise it is null and its getter returns 1. Values enter the map only
 * through user selection events or setTrial, and the getters read the map rather than the widgets.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import gnu.trove.map.TObjectIntMap;
import gnu.trove.map.hash.TObjectIntHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

public class IterationComposite extends Composite {
    private static final int SPINNER_INCREMENT = 1;
    private static final int SPINNER_PAGE_INCREMENT = 10;

    private final Spinner trialSpinner;
    private final Spinner sampleSpinner;
    private final Spinner voiSampleSpinner;
    /**
     * A spinner missing from the map reads as 1, which matches its initial selection.
     */
    private final TObjectIntMap<Spinner> spinnerValues = new TObjectIntHashMap<>();

    public IterationComposite(Composite parent, int numSimulations, int voiSamples, int numTimeSteps) {
        super(parent, SWT.NONE);
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        setLayout(new GridLayout(2, false));

        // voi samples (optional)
        this.voiSampleSpinner = createSpinner(this, voiSamples, Messages.dlg_MonteCarloReportActionInfo_VOISample);

        // samples (optional)
        this.sampleSpinner = createSpinner(this, numTimeSteps, Messages.dlg_MonteCarloReportActionInfo_Sample);

        // trials
        this.trialSpinner = createSpinner(this, numSimulations, Messages.dlg_MonteCarloReportActionInfo_Trial);
    }

    private Spinner createSpinner(Composite parent, int max, String labelText) {
        if (max > 0) {
            Spinner sp = DialogUtilities.createSpinnerAndLabel(parent, labelText);
            ((GridData) sp.getLayoutData()).widthHint = 100;
            // Initial selection 1, range 1 to max, no decimal digits, step 1 and page step 10.
            sp.setValues(SPINNER_INCREMENT, SPINNER_INCREMENT, max, 0, SPINNER_INCREMENT, SPINNER_PAGE_INCREMENT);
            sp.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    spinnerValues.put(sp, sp.getSelection());
                }
            });
            return sp;
        }
        return null;
    }

    public int getTrial() {
        return getSpinnerValue(trialSpinner);
    }

    public int getSample() {
        return getSpinnerValue(sampleSpinner);
    }

    public int getVOISample() {
        return getSpinnerValue(voiSampleSpinner);
    }

    /**
     * Returns 1 for a spinner never changed by the user or by setTrial, including a null spinner.
     */
    public int getSpinnerValue(Spinner spinner) {
        return spinnerValues.containsKey(spinner) ? spinnerValues.get(spinner) : SPINNER_INCREMENT;
    }

    /**
     * setSelection fires no selection event, so the map is updated directly to keep getTrial in
     * step.
     */
    public void setTrial(int trial) {
        trialSpinner.setSelection(trial);
        spinnerValues.put(trialSpinner, trial);
    }

}
