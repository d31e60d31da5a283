/*
 * Collects the parameters for a Monte Carlo report over time and turns them into a report-design
 * parameter map. createDialogArea builds a strategy combo, start iteration spinners and a
 * Native/Roll Up period choice. When type is TRIALS_BY_TIME it also adds a data item combo and end
 * iteration spinners. okPressed copies the strategy, interval and data item from the widgets into
 * fields. getReportParameters combines those fields with the iteration composites' values, so its
 * strategy, interval and data item entries reflect the user's choices only after okPressed has
 * run.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil.DistInfo;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloMultipleTrialsPeriodicalDataAction.Type;

import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

public class DataItemByTimeParametersDialog extends ReportParametersDialog {

    private final Type type;
    private final int numTrials;
    private final int numSamples;
    private final int numInnerSamples;
    private final MonteCarloOutput output;
    private final TreePreferencesCache prefs;

    /**
     * Stays empty unless OK is pressed with more than one strategy; then it holds the 1-based
     * number of the chosen strategy, so a single-strategy model sends no enabledStrategies key.
     */
    private Optional<Integer> strategyOut = Optional.empty();
    /**
     * 1 for Native, otherwise the roll-up count taken from the spinner, which cannot go below 1.
     */
    private int intervalOut;
    /**
     * Encoded data item key looked up in attrCombo's data map; set only for TRIALS_BY_TIME.
     */
    private String dataItemOut;

    /**
     * Supplies the start trial, sample and VOI sample to getReportParameters.
     */
    private IterationComposite startIterationComposite;

    /**
     * Created only for TRIALS_BY_TIME, so it stays null for other types.
     */
    private IterationComposite endIterationComposite;
    private Combo strategyCombo;
    private Combo attrCombo;
    private Button period1;
    private Button period2;
    private Spinner interval;

    public DataItemByTimeParametersDialog(MonteCarloOutput output, TreePreferencesCache prefs, int numSimulations,
            int numTimeSteps, int numInnerLoops, Type type) {
        // Adds resizing to whatever shell style the superclass chose.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        numTrials = numSimulations;
        numSamples = numTimeSteps;
        numInnerSamples = numInnerLoops;
        this.output = output;
        this.prefs = prefs;
        this.type = type;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Parameters");
        shell.setMinimumSize(400, 0);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite dialog = (Composite) super.createDialogArea(parent);

        // create component group
        Composite g = new Composite(dialog, SWT.NONE);
        g.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Two equal columns: groups that set horizontalSpan to 2 take a full row, while the start
        // and end iteration groups share one row.
        GridLayout topPanel = new GridLayout(2, true);
        topPanel.marginWidth = 0;
        topPanel.marginHeight = 0;
        topPanel.marginTop = 0;
        g.setLayout(topPanel);

        Composite strategyGroup = DialogUtilities.createGroup(g, "Strategy", 1);
        GridData gd = (GridData) strategyGroup.getLayoutData();
        gd.grabExcessVerticalSpace = false;
        gd.horizontalSpan = 2;

        strategyCombo = new Combo(strategyGroup, SWT.NONE);
        strategyCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH));

        for (int i = 0; i < output.getStrategyCt(); i++) {
            strategyCombo.add(output.getStrategyName(i));
        }
        // Preselects the first strategy; okPressed turns the combo index into a 1-based number.
        strategyCombo.select(0);

        if (type == Type.TRIALS_BY_TIME) {
            Composite dataItemGroup = DialogUtilities.createGroup(g, "Data Item", 1);
            gd = (GridData) dataItemGroup.getLayoutData();
            gd.horizontalSpan = 2;
            gd.grabExcessVerticalSpace = false;

            attrCombo = new Combo(dataItemGroup, SWT.READ_ONLY);
            attrCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_BOTH));

            // Only the payoffs, trackers and distributions left by the preference filters are
            // offered.
            List<Integer> payoffs = TimeReportsUtil.getFilteredPayoffs(prefs, output);
            List<String> trackers = TimeReportsUtil.getFilteredTrackers(prefs, output, false);
            List<DistInfo> distributions = TimeReportsUtil.getFilteredDistributions(prefs, output);

            // pos is the running combo index across all three loops, and each item's encoded key
            // is stored under that index as a string so okPressed can map the selection back to
            // it. For example, payoffs 0 and 2 and tracker "A" give "0"->"P0", "1"->"P2",
            // "2"->"TA", and distributions continue from "3".
            int pos = 0;
            for (int i = 0; i < payoffs.size(); i++, pos++) {
                attrCombo.add(prefs.getExtraPayoffName(payoffs.get(i), false));
                attrCombo.setData(Integer.toString(pos), "P" + payoffs.get(i));
            }

            for (int i = 0; i < trackers.size(); i++, pos++) {
                attrCombo.add("Tracker " + trackers.get(i));
                attrCombo.setData(Integer.toString(pos), "T" + trackers.get(i));
            }

            for (DistInfo info : distributions) {
                List<String> names = info.getNames();
                // Distribution keys come already encoded from getColumns("D") and are paired with
                // the display names by position.
                List<String> shortNames = info.getColumns("D");
                for (int i = 0; i < names.size(); i++, pos++) {
                    attrCombo.add("Distribution " + names.get(i));
                    attrCombo.setData(Integer.toString(pos), shortNames.get(i));
                }
            }

            attrCombo.select(0);
        }

        Composite startIterationComposite = DialogUtilities.createGroup(g, "Start Iteration", 1);
        this.startIterationComposite = new IterationComposite(startIterationComposite, numTrials, numInnerSamples,
                numSamples);

        if (type == Type.TRIALS_BY_TIME) {
            Composite endIterationComposite = DialogUtilities.createGroup(g, "End Iteration", 1, false);
            this.endIterationComposite = new IterationComposite(endIterationComposite, numTrials, numInnerSamples,
                    numSamples);
            // Defaults the end trial to 10, or to the trial count when there are fewer trials; for
            // example, 4 trials gives 4.
            this.endIterationComposite.setTrial(Math.min(10, numTrials));
        } else {
            // Without an end group, the start group spans both columns so it fills the row alone.
            gd = (GridData) startIterationComposite.getLayoutData();
            gd.horizontalSpan = 2;
        }

        Composite timePeriodGroup = DialogUtilities.createGroup(g, "Time Period", 1);
        gd = (GridData) timePeriodGroup.getLayoutData();
        gd.horizontalSpan = 2;

        // Attached to both radio buttons, so the roll-up spinner is enabled only while Roll Up is
        // selected, whichever button fires.
        SelectionAdapter periodSelected = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent selectionEvent) {
                interval.setEnabled(period2.getSelection());
            }
        };
        period1 = DialogUtilities.createRadioButton(timePeriodGroup, "Native", true);
        period2 = DialogUtilities.createRadioButton(timePeriodGroup, "Roll Up", false);
        period1.addSelectionListener(periodSelected);
        period2.addSelectionListener(periodSelected);

        interval = DialogUtilities.createSpinnerAndLabel(timePeriodGroup, "How many periods to roll up:");
        // A minimum of 1 keeps a roll-up from producing a zero interval.
        interval.setMinimum(1);
        interval.setEnabled(false);
        gd = (GridData) interval.getLayoutData();
        gd.horizontalIndent = 20;

        return dialog;
    }

    @Override
    protected void validateInput() {
        // no validation required
    }

    @Override
    protected void okPressed() {
        if (output.getStrategyCt() > 1) {
            // Combo index 0 becomes strategy 1.
            strategyOut = Optional.of(strategyCombo.getSelectionIndex() + 1);
        }

        // Native always yields 1; Roll Up with the spinner at 3 yields 3.
        intervalOut = period1.getSelection() ? 1 : interval.getSelection();

        if (type == Type.TRIALS_BY_TIME) {
            // Fetches the key stored under the selected index; with the example above, index 2
            // gives "TA".
            dataItemOut = (String) attrCombo.getData(Integer.toString(attrCombo.getSelectionIndex()));
        }

        super.okPressed();
    }

    @Override
    public ReportParameters getReportParameters() {
        ImmutableMap.Builder<String, Object> builder = ImmutableMap.builder();

        builder.put("startTrial", startIterationComposite.getTrial());
        builder.put("startSample", startIterationComposite.getSample());
        builder.put("startVoiSample", startIterationComposite.getVOISample());

        // The strategy number is passed as a string.
        strategyOut.ifPresent(s -> builder.put("enabledStrategies", s.toString()));

        builder.put("timeInterval", intervalOut);

        if (type == Type.TRIALS_BY_TIME) {
            builder.put("endTrial", endIterationComposite.getTrial());
            builder.put("endSample", endIterationComposite.getSample());
            builder.put("endVoiSample", endIterationComposite.getVOISample());

            builder.put("timeDataItem", dataItemOut);
        }

        ReportParameters params = new ReportParameters();
        // The collected map becomes the report design parameters.
        params.setReportDesignParameters(builder.build());

        return params;
    }
}
