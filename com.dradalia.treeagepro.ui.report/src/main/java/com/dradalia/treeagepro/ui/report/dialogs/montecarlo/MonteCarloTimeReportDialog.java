/*
 * Lets the user choose one of five patient tracking report layouts for a finished Monte Carlo run,
 * then starts the matching report action with the chosen options. createDialogArea reads the run's
 * counts, strategy map and output from the editor input's report parameters into fields, builds
 * every option group, and wires the report-type radios to one listener that shows only the groups
 * the selected layout uses. okPressed reads those widgets into a parameter map and runs the action
 * for the selected layout. The All Data and periodical actions run before the dialog closes, while
 * the Cohort and Trial actions run after it. show opens the dialog only when the temporary
 * database holds rows in TimeDataVariCol.
 */
package com.dradalia.treeagepro.ui.report.dialogs.montecarlo;

import static com.google.common.base.MoreObjects.firstNonNull;
import static com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil.getFilteredDistributions;
import static com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil.getFilteredPayoffs;
import static com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil.getFilteredTrackers;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMap.Builder;
import com.google.common.primitives.Ints;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil.DistInfo;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.PersistableDialog;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomLabelProvider;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.internal.Activator;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloMultipleTrialsPeriodicalDataAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloMultipleTrialsPeriodicalDataAction.Type;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloTimeAllDataAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloTimeCohortAction;
import com.dradalia.treeagepro.ui.reports.montecarlo.MonteCarloTimeTrialAction;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog allowing selection of different patient tracking reports.
 */
public final class MonteCarloTimeReportDialog extends PersistableDialog {

    private final IReportContextEditorInput<AnalysisParams> editorInput;

    /**
     * Set in createDialogArea from the report parameters, and read later by getTrialsPerStrategy,
     * so that method relies on the dialog area having been built.
     */
    private MonteCarloOutput monteCarloOutput;

    /**
     * The three counts come from the data provider parameters; a missing entry becomes 0, and both
     * sample counts being 0 is what enables the Trial and Cohort layouts.
     */
    private int numTrials;
    private int numSamples;
    private int numInnerSamples;

    private Button radioAll;
    private Button radioTrialData;
    private Button radioDataTrial;
    private Button radioCohort;
    private Button radioTrial;

    private Combo strategyCombo;
    private IterationComposite startIterationComposite;
    private IterationComposite endIterationComposite;
    private Button nodeTypeColumnCheckBox;
    private Button nodeLabelColumnCheckBox;
    private Button nodeIDColumnCheckBox;
    private Button period1;
    private Spinner interval;
    private Combo attrCombo;
    private Table strategiesTable;

    /**
     * Keyed by 1-based strategy number. okPressed maps key k to table row k-1, and strategy combo
     * position p to key p+1.
     */
    private Map<Integer, NodeInfo> strategies;

    /**
     * Preferred size of the dialog area plus 40 pixels of width, measured in createDialogArea
     * before any group is hidden.
     */
    private Point computedSize;

    private String reportId;

    public MonteCarloTimeReportDialog(IReportContextEditorInput<AnalysisParams> editorInput) {
        this.editorInput = editorInput;
        // SWT.RESIZE is added to the inherited style so the user can resize the dialog, and the
        // FILL layouts then stretch the strategy table and combos.
        this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
    }

    @Override
    public Plugin getPlugin() {
        return Activator.getDefault();
    }

    @Override
    protected void configureShell (final Shell shell) {
        super.configureShell(shell);
        shell.setText("Patient tracking parameters");
    }

    @Override
    protected Point getInitialSize() {
        // JFace creates the contents before asking for the initial size, so computedSize is
        // already set when this runs.
        return computedSize;
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final ReportParameters params = editorInput.getReportParameters();
        final Map<String, Object> dataProviderParameters =  params.getDataProviderParameters();
        final TreePreferencesCache treePrefs = editorInput.getTreePreferences();

        monteCarloOutput = MonteCarloOutput.getFromReportParameters(params);

        // Unchecked raw cast; entries are looked up later by Integer strategy number, starting
        // from 1.
        strategies = (Map) dataProviderParameters.get("strategiesMap");
        numTrials = firstNonNull((Integer) dataProviderParameters.get("numTrials"), 0);
        numSamples =  firstNonNull((Integer) dataProviderParameters.get("numSamples"), 0);
        numInnerSamples =  firstNonNull((Integer) dataProviderParameters.get("numInnerSamples"), 0);

        final Composite parent0 = (Composite)super.createDialogArea(parent);

        final Composite reportTypeGroup = new Composite(parent0, SWT.NONE);
        reportTypeGroup.setLayout(new GridLayout());

        new Label(reportTypeGroup, SWT.NONE).setText("Report type");

        // True only when there are no outer and no inner samples. For example, numSamples 0 and
        // numInnerSamples 0 preselect Trial and enable Trial and Cohort, whereas numSamples 100
        // disables both and preselects All Data instead.
        final boolean isAc2d = numSamples == 0 && numInnerSamples == 0;
        radioTrial = DialogUtilities.createRadioButton(reportTypeGroup, "Trial", isAc2d);
        radioCohort = DialogUtilities.createRadioButton(reportTypeGroup, "Cohort", false);
        radioAll = DialogUtilities.createRadioButton(reportTypeGroup, "All Data - Time/Node by Data Item", !isAc2d);
        radioTrialData = DialogUtilities.createRadioButton(reportTypeGroup, "Trial - Data Items by Time Period", false);
        radioDataTrial = DialogUtilities.createRadioButton(reportTypeGroup, "Data Item - Trials by Time Period", false);

        radioCohort.setEnabled(isAc2d);
        radioTrial.setEnabled(isAc2d);

        final Composite main = new Composite(parent0, SWT.NONE);
        main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        final GridLayout gridLayout = new GridLayout(1, true);
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.marginTop = 0;
        main.setLayout(gridLayout);

        // Strategy
        final Composite strategyComp = DialogUtilities.createGroup(main, "Strategy", 1, false);
        strategyCombo = new Combo(strategyComp, SWT.NONE);
        strategyCombo.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Combo positions follow the output's strategy order, so position i stands for strategy
        // number i+1.
        for (int i = 0; i < this.monteCarloOutput.getStrategyCt(); i++) {
            strategyCombo.add(this.monteCarloOutput.getStrategyName(i));
        }
        // The strategy group starts excluded so it is left out of the size measurement; the
        // selection listener then sets its real visibility.
        strategyCombo.select(0);
        ((GridData)strategyComp.getLayoutData()).exclude = true;

        // All Data
        final Group strategiesGroup = DialogUtilities.createGroup(main, "Strategies", 1, false);
        final Link link = new Link(strategiesGroup, SWT.NONE);
        // Two anchors in one link; the listener tells them apart by the clicked text.
        link.setText("  <a>All</a>     <a>None</a>");
        strategiesTable = new Table(strategiesGroup, SWT.MULTI | SWT.BORDER | SWT.CHECK);
        final CheckboxTableViewer strategyTableViewer = new CheckboxTableViewer(strategiesTable);
        strategiesTable.setLayoutData(new GridData(GridData.FILL_BOTH));
        strategyTableViewer.setContentProvider(new ArrayContentProvider());
        strategyTableViewer.setLabelProvider(new CustomLabelProvider() {
            @Override
            public String getColumnText(Object element, int columnIndex) {
                return element.toString();
            }
        });
        final String[] input = new String[this.monteCarloOutput.getStrategyCt()];
        for (int i = 0; i < this.monteCarloOutput.getStrategyCt(); i++) {
            // Rows are labelled 1-based, for example "Strategy 1 (name)" for index 0, so the row
            // order matches the strategy numbers used in okPressed.
            input[i] = String.format("Strategy %d (%s)", i + 1, this.monteCarloOutput.getStrategyName(i));
        }
        strategyTableViewer.setInput(input);
        strategyTableViewer.setAllChecked(true);

        // e.text is the clicked anchor's text. "All" checks every row, and "None" fails the
        // comparison and unchecks every row.
        link.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> strategyTableViewer.setAllChecked(e.text.equalsIgnoreCase("All"))));

        // Data Item
        final Composite dataItemComp = DialogUtilities.createGroup(main, "Data Item", 1);
        ((GridData)dataItemComp.getLayoutData()).horizontalSpan = 2;
        ((GridData)dataItemComp.getLayoutData()).grabExcessVerticalSpace = false;
        attrCombo = new Combo(dataItemComp, SWT.READ_ONLY);
        attrCombo.setLayoutData(new GridData(GridData.FILL_BOTH));
        // The data item combo lists payoffs, then trackers, then distributions. Each entry stores
        // its column code as data under the string of its position.
        final List<Integer> payoffs = getFilteredPayoffs(treePrefs, monteCarloOutput);
        final List<String> trackers = getFilteredTrackers(treePrefs, monteCarloOutput, false);
        final List<TimeReportsUtil.DistInfo> distInfos = getFilteredDistributions(treePrefs, monteCarloOutput);
        // index runs on through all three loops so that combo positions and data keys stay
        // aligned. For example, two payoffs take keys "0" and "1" with values "P" plus the payoff
        // number, and one tracker then takes key "2" with "T" plus its name.
        int index = 0;
        for (int i = 0; i < payoffs.size(); i++, index++) {
            attrCombo.add(treePrefs.getExtraPayoffName(payoffs.get(i), false));
            attrCombo.setData(Integer.toString(index), "P" + payoffs.get(i));
        }
        for (int i = 0; i < trackers.size(); i++, index++) {
            attrCombo.add("Tracker " + trackers.get(i));
            attrCombo.setData(Integer.toString(index), "T" + trackers.get(i));
        }
        for (final DistInfo distInfo: distInfos) {
            final List<String> distNames = distInfo.getNames();
            final List<String> distColumns = distInfo.getColumns("D");
            for (int i = 0; i < distNames.size(); i++, index++) {
                attrCombo.add("Distribution " + distNames.get(i));
                // Distribution columns come from getColumns("D") in the same order as the names,
                // so the i-th name is paired with the i-th column.
                attrCombo.setData(Integer.toString(index), distColumns.get(i));
            }
        }
        attrCombo.select(0);

        // Start Iteration
        final Composite startIterationComp = new Composite(main, SWT.NONE);
        startIterationComp.setLayout(DialogUtilities.createNoMarginLayout(2, false));
        startIterationComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        final Group startIteration = DialogUtilities.createGroup(startIterationComp, "Start Iteration", 1);
        // The start and end iteration pickers both get the trial, inner sample and outer sample
        // counts.
        startIterationComposite = new IterationComposite(startIteration, numTrials, numInnerSamples, numSamples);

        // End Iteration
        final Group endIteration = DialogUtilities.createGroup(startIterationComp, "End Iteration", 1, false);
        endIterationComposite = new IterationComposite(endIteration, numTrials, numInnerSamples, numSamples);
        // The end trial defaults to 10, or to the trial count when that is smaller; for example, 4
        // trials give 4.
        endIterationComposite.setTrial(Math.min(10, numTrials));

        // Time period
        final Group timePeriodGroup = DialogUtilities.createGroup(main, "Time Period", 1, false);
        period1 = DialogUtilities.createRadioButton(timePeriodGroup, "Native", true);
        final Button period2 = DialogUtilities.createRadioButton(timePeriodGroup, "Roll Up", false);
        interval = DialogUtilities.createSpinnerAndLabel(timePeriodGroup, "How many periods to roll up:");
        // The spinner never goes below 1, and it stays disabled until Roll Up is selected.
        interval.setMinimum(1);
        interval.setEnabled(false);
        ((GridData)interval.getLayoutData()).horizontalIndent = 20;

        // Fires on both period radios, so the spinner is enabled exactly while Roll Up is the
        // selected one.
        final SimpleSelectionListener listener = () -> interval.setEnabled(period2.getSelection());

        period1.addSelectionListener(listener);
        period2.addSelectionListener(listener);

        // Node column
        final Group nodeColumnsGroup = DialogUtilities.createGroup(main, "Node Columns", 6, false, 2);
        nodeTypeColumnCheckBox = DialogUtilities.createCheckBox(nodeColumnsGroup, "Node Type", true);
        nodeLabelColumnCheckBox = DialogUtilities.createCheckBox(nodeColumnsGroup, "Node Label", true);
        nodeIDColumnCheckBox = DialogUtilities.createCheckBox(nodeColumnsGroup, "Node ID", false);


        // set size
        computedSize = parent0.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // Measured while every group except the strategy combo is still included, so the initial
        // window fits the largest set of groups that All Data can show.
        computedSize.x += 40;

        // Each group is both excluded from the GridLayout and hidden. Exclusion alone would leave
        // the widget painted, and hiding alone would leave an empty gap. Cohort and Trial hide the
        // iteration pickers; All Data shows the strategy table and node columns instead of the
        // strategy combo; Trial - Data Items hides the end iteration; Data Item shows the data
        // item combo; and both periodical layouts show the time period group.
        final SimpleSelectionListener selectionListener = () -> {
            // Redraw is turned off while many groups change visibility, and turned back on after
            // layout(true, true) has recomputed every descendant.
            parent.setRedraw(false);

            final boolean isCohortOrTrial = radioCohort.getSelection() || radioTrial.getSelection();
            final boolean isAll = radioAll.getSelection();
            final boolean isTrialData = radioTrialData.getSelection();
            final boolean isDataTrial = radioDataTrial.getSelection();

            ((GridData) strategiesGroup.getLayoutData()).exclude = !isAll;
            strategiesGroup.setVisible(isAll);

            ((GridData) strategyComp.getLayoutData()).exclude = isAll;
            strategyComp.setVisible(!isAll);

            ((GridData) nodeColumnsGroup.getLayoutData()).exclude = !isAll;
            nodeColumnsGroup.setVisible(isAll);

            ((GridData) endIteration.getLayoutData()).exclude = isTrialData;
            endIteration.setVisible(!isTrialData);

            ((GridData) dataItemComp.getLayoutData()).exclude = !isDataTrial;
            dataItemComp.setVisible(isDataTrial);

            ((GridData) timePeriodGroup.getLayoutData()).exclude = !isTrialData && !isDataTrial;
            timePeriodGroup.setVisible(isTrialData || isDataTrial);

            ((GridData)startIterationComp.getLayoutData()).exclude = isCohortOrTrial;
            startIterationComp.setVisible(!isCohortOrTrial);

            parent.layout(true, true);
            parent.setRedraw(true);
            parent.redraw();
        };

        radioAll.addSelectionListener(selectionListener);
        radioTrialData.addSelectionListener(selectionListener);
        radioDataTrial.addSelectionListener(selectionListener);
        radioCohort.addSelectionListener(selectionListener);
        radioTrial.addSelectionListener(selectionListener);

        // Runs once so the starting visibility matches the radio preselected from isAc2d.
        selectionListener.widgetSelected();

        return parent0;
    }

    @Override
    protected void okPressed() {
        // One trial count per strategy. maxTrial is the largest, which Guava's Ints.max needs a
        // non-empty array to compute.
        final int[] trials = getTrialsPerStrategy();
        int maxTrial = Ints.max(trials);

        Action action = null;
        final IWorkbenchPage workbenchPage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // All Data runs its action at once, before the dialog closes, passing the start and end
        // iterations, the enabled strategies and the node column flags.
        if (radioAll.getSelection()) {
            final Builder<String, Object> builder = ImmutableMap.builder();
            builder.put("startTrial", startIterationComposite.getTrial());
            builder.put("startSample", startIterationComposite.getSample());
            builder.put("startVoiSample", startIterationComposite.getVOISample());
            builder.put("endTrial", endIterationComposite.getTrial());
            builder.put("endSample", endIterationComposite.getSample());
            builder.put("endVoiSample", endIterationComposite.getVOISample());
            // Only set when there are several strategies. It joins the checked strategy numbers;
            // for example, with three strategies and row 2 unchecked it becomes "1,3".
            if (strategies.size() > 1) {
                builder.put("enabledStrategies",
                        strategies.keySet().stream().filter(index -> strategiesTable.getItems()[index - 1].getChecked()).map(String::valueOf).collect(Collectors.joining(",")));
            }
            builder.put("nodeTypeColumn", nodeTypeColumnCheckBox.getSelection());
            builder.put("nodeLabelColumn", nodeLabelColumnCheckBox.getSelection());
            builder.put("nodeIDColumn", nodeIDColumnCheckBox.getSelection());
            new MonteCarloTimeAllDataAction(
                    workbenchPage,
                    "",
                    editorInput,
                    maxTrial,
                    numSamples,
                    numInnerSamples,
                    strategies,
                    Optional.of(builder.build())).run();
            new ReportParameters().setReportDesignParameters(builder.build());
        }
        else if (radioDataTrial.getSelection() || radioTrialData.getSelection()) {
            // The Data Item radio maps to TRIALS_BY_TIME, and Trial - Data Items maps to
            // DATA_ITEMS_BY_TIME.
            final Type type = radioDataTrial.getSelection() ? Type.TRIALS_BY_TIME : Type.DATA_ITEMS_BY_TIME;
            final Builder<String, Object> builder = ImmutableMap.builder();
            builder.put("startTrial", startIterationComposite.getTrial());
            builder.put("startSample", startIterationComposite.getSample());
            builder.put("startVoiSample", startIterationComposite.getVOISample());
            if (strategies.size() > 1) {
                // The periodical layouts use the single strategy chosen in the combo, stored as
                // its 1-based number.
                builder.put("enabledStrategies", String.valueOf(strategyCombo.getSelectionIndex() + 1));
            }
            // Native is stored as an interval of 1; Roll Up takes the spinner value, which is at
            // least 1.
            builder.put("timeInterval", period1.getSelection() ? 1 : interval.getSelection());
            // End iteration and data item are sent only for trials-by-time, which matches the
            // listener showing those groups only for that layout.
            if (type == Type.TRIALS_BY_TIME) {
                builder.put("endTrial", endIterationComposite.getTrial());
                builder.put("endSample", endIterationComposite.getSample());
                builder.put("endVoiSample", endIterationComposite.getVOISample());
                // Uses the selected position as the key. Position 2 in the earlier example yields
                // "T" plus the tracker name.
                builder.put("timeDataItem", attrCombo.getData(Integer.toString(attrCombo.getSelectionIndex())));
            }
            new MonteCarloMultipleTrialsPeriodicalDataAction(
                    workbenchPage,
                    editorInput,
                    "",
                    maxTrial,
                    numSamples,
                    numInnerSamples,
                    type,
                    strategies.size(),
                    Optional.of(builder.build())).run();
        }
        else if (radioCohort.getSelection()) {
            // The combo position plus one is the strategy key. The cohort action gets that
            // strategy's NodeInfo and a DES flag taken from its node subtype.
            final int index = strategyCombo.getSelectionIndex() + 1;
            final NodeInfo nodeInfo = strategies.get(index);
            final boolean isDes = nodeInfo.getNodeSubtype() == NodeSubtype.DES_NODE;
            boolean areMultipleTreesAvailable = strategies.size() > 1;
            // The strategy number is passed only when more than one strategy exists; otherwise an
            // empty Optional is passed.
            action = new MonteCarloTimeCohortAction(
                    workbenchPage,
                    "",
                    nodeInfo,
                    areMultipleTreesAvailable ? Optional.of(index) : Optional.empty(),
                    isDes,
                    editorInput);
        }
        else if (radioTrial.getSelection()) {
            final int index = strategyCombo.getSelectionIndex() + 1;
            boolean areMultipleTreesAvailable = strategies.size() > 1;
            // The trial action gets the selected strategy's own trial count from the per-strategy
            // array, not maxTrial.
            action = new MonteCarloTimeTrialAction(
                    null,
                    "",
                    areMultipleTreesAvailable ? Optional.of(index) : Optional.empty(),
                    trials[index - 1],
                    workbenchPage,
                    editorInput);
        }

        // Closes the dialog first; the Cohort and Trial actions, held in action, run only after
        // that, while the other two layouts have already run theirs above.
        super.okPressed();

        if (action != null) {
            action.run();
        }
    }


    public String getReportId () {
        return reportId;
    }

    /**
     * Every strategy starts at numTrials. With dynamic trials, each entry is replaced by the
     * highest trial number recorded in TimeDataVariCol for that strategy, filtered by the Strategy
     * column only when there are several. For example, 1000 trials with recorded maxima of 750 and
     * 820 give [750, 820]. If a query fails, the error is logged; entries already queried keep
     * their values and the rest keep numTrials.
     */
    public int[] getTrialsPerStrategy() {
        final int numStrategies = monteCarloOutput.getStrategyCt();
        final int[] trialsPerStrategy = new int[numStrategies];
        Arrays.fill(trialsPerStrategy, numTrials);
        if (monteCarloOutput.getBasicParams().isDoDynamicTrials()) {
            try {
                final MonteCarloDataManager data = monteCarloOutput.getTemporaryDatabase();
                String query = "SELECT MAX(trial) FROM TimeDataVariCol";
                for (int i = 1; i <= numStrategies; i++) {
                    trialsPerStrategy[i - 1] = (int)data.getSingleValue(numStrategies > 1 ? query + " WHERE Strategy = " + i : query);
                }
            }
            catch (Exception e) {
                LoggingUtil.getLog().error("", e);
            }
        }
        return trialsPerStrategy;
    }

    /**
     * The passed output is used only for the row check; the dialog reads its own output again from
     * the report parameters.
     */
    public static void show(IReportContextEditorInput<AnalysisParams> editorInput, MonteCarloOutput monteCarloOutput) {
        final Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        // The dialog opens only when patient tracking rows exist; otherwise an information message
        // is shown over the active workbench window.
        if (monteCarloOutput.getTemporaryDatabase().hasRows("TimeDataVariCol", false)) {
            new MonteCarloTimeReportDialog(editorInput).open();
        }
        else {
            MessageDialog.openInformation(parentShell, "No patient tracking data",
                    "No patient tracking data available. Patient tracking data are only recorded for Markov/DES models.");
        }
    }
}
