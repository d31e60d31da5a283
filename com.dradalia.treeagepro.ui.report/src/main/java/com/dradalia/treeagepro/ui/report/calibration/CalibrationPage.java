/*
 * Builds the calibration view page: a tab folder with Setup, Inputs, Targets and Results tabs,
 * plus a status line and Run and Stop buttons, with every editor filled from the document's first
 * calibration set. A run takes the enabled inputs with their start values, steps and bounds. It
 * gives an optimizer a fitness function that writes each candidate into the model's variable
 * definitions, runs a cohort, table-cohort or microsimulation analysis and scores the outcome
 * against the targets. The optimizer runs in a background job and posts UI work to the display
 * thread, while a UI job refreshes the status text once a second. Results are kept per editor in a
 * static weak map, so a rebuilt page shows the last run, and the original variable values are
 * written back when the run ends.
 */
package com.dradalia.treeagepro.ui.report.calibration;

import com.dradalia.model.tree.CalibrationInput;
import com.dradalia.model.tree.CalibrationSet;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionSamplingRate;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.calibration.CalibrationAnalysis;
import com.dradalia.treeagepro.analysis.montecarlo.DistSamplerAnalyze;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.evaluation.VariableTable;
import com.dradalia.treeagepro.identifiers.ParserIdentifierTables;
import com.dradalia.treeagepro.identifiers.TreeDistributionSampler;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.preferences.RegionalSettingsPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesGetter;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.parameters.MCSamplingParameters;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.util.TimeoutRunnable;
import com.dradalia.treeagepro.ui.views.TreeDiagramViewPage;
import com.dradalia.treeagepro.usage.UsageHelper;
import com.dradalia.treeagepro.util.CalibrationConstants;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobFunction;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.emf.transaction.NotificationFilter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.UIJob;

public final class CalibrationPage extends TreeDiagramViewPage {
    /**
     * Snapshot of a run's input names, target names, report parameters and results. createControl
     * uses it to refill the Results tab when the page is rebuilt for the same editor.
     */
    private record CalibrationMemento(String[] inputs, String[] targets, Map<String, Object> params, CalibrationResults results) {}

    private NumericFormatting nf;
    private CTabFolder folder;
    private Button runButton, stopButton;
    private Label messageLabel;
    /**
     * Guard for update: while false, update returns at once, so calls that arrive from editor
     * listeners during setData, or during update itself, are ignored.
     */
    private boolean doUpdate;
    /**
     * The calibration that is running or ran last; null until Run is first pressed. Its running
     * and stopped flags drive the button states and the progress text.
     */
    private CalibrationAnalysis action;
    /**
     * Written from the optimizer job through the iteration callback and read by the once-a-second
     * UI job, which counts its entries.
     */
    private CalibrationResults results;
    // Message kind: 1 = error, 2 = plain status text
    private Pair<Integer, String> statusMessage = new Pair<>(2, "");
    /**
     * startTime is taken just before optimization starts; lastTime is stamped by each iteration
     * callback, so timings measure up to the last evaluation, not up to now.
     */
    private long startTime, lastTime;
    /**
     * Static so that mementos outlive any single page; weak keys let an entry go once its editor
     * is no longer referenced.
     */
    private static final Map<TreeDiagramEditor, CalibrationMemento> editorToResultsMap = new WeakHashMap<TreeDiagramEditor, CalibrationMemento>();
    private SetupEditor setupEditor;
    private InputsEditor inputsEditor;
    private TargetsEditor targetsEditor;
    private CTabItem targetsTab;
    private ResultsTab resultsViewer;
    /**
     * Built by setupBaseEvaluator; takes an optional variable table of overrides and an expression
     * to evaluate.
     */
    private BiFunction<VariableTable, String, Double> baseEvaluator;

    /**
     * setupEditor.algNumber indexes this array, so the order here decides which optimizer each
     * setup choice selects.
     */
    static final CalibrationConstants.OptimizerType[] availableTypes = {
            CalibrationConstants.OptimizerType.NELDER_MEAD,
            CalibrationConstants.OptimizerType.BOBYQA,
            CalibrationConstants.OptimizerType.DETERMINISTIC_PARAMETER
    };

    CalibrationPage(IWorkbenchPart part, IViewPart viewPart) {
        super(part, viewPart);
    }

    TreeDocument getTreeDocument() {
        return treeDocument;
    }

    CalibrationConstants.OptimizerType getOptAlgorithm() {
        // algNumber must be within 0..2, or the array access throws.
        return availableTypes[setupEditor.algNumber];
    }

    CalibrationConstants.AnalysisType getAnalysisType() {
        // analysisType is used as an ordinal, so the order of the AnalysisType constants must
        // match the choices in the setup editor.
        return CalibrationConstants.AnalysisType.values()[setupEditor.analysisType];
    }

    @Override
    public void createControl(Composite parent) {
        super.createControl(parent);

        folder = new CTabFolder(control, SWT.NONE);
        folder.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        // Switching tabs recomputes the status line, because the error messages shown depend on
        // the selected tab.
        folder.addSelectionListener((SimpleSelectionListener)() -> {
           update(false);
        });

        //button bar
        Composite buttonBar = new Composite(control, SWT.NONE);
        buttonBar.setLayout(new GridLayout(3, false));
        buttonBar.setLayoutData(GridDataFactory.fillDefaults().create());

        messageLabel = new Label(buttonBar, SWT.NONE);
        messageLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        runButton = new Button(buttonBar, SWT.NONE);
        runButton.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.END).hint(100, -1).create());
        runButton.setText("Run");
        runButton.addSelectionListener((SimpleSelectionListener)this::runCalibration);

        stopButton = new Button(buttonBar, SWT.NONE);
        // An SWT GridData object must not be shared between controls, so the Stop button gets a
        // copy of the Run button's layout data.
        stopButton.setLayoutData(GridDataFactory.copyData((GridData)runButton.getLayoutData()));
        stopButton.setText("Stop");
        stopButton.setEnabled(false);
        stopButton.addSelectionListener((SimpleSelectionListener)this::stopAction);

        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setText(" Setup ");
        Composite comp = new Composite(folder, SWT.NONE);
        item.setControl(comp);
        setupEditor = new SetupEditor(this, comp);

        CTabItem item1 = new CTabItem(folder, SWT.NONE);
        item1.setText(" Inputs ");
        Composite comp1 = new Composite(folder, SWT.NONE);
        item1.setControl(comp1);
        inputsEditor = new InputsEditor(this, comp1);
        // Refreshes the inputs table on every tab change, so it matches the algorithm currently
        // chosen on the Setup tab.
        folder.addSelectionListener((SimpleSelectionListener)()-> {
            inputsEditor.updateTable(getOptAlgorithm());
        });

        targetsTab = new CTabItem(folder, SWT.NONE);
        targetsTab.setText(" Targets ");
        Composite comp2 = new Composite(folder, SWT.NONE);
        targetsTab.setControl(comp2);
        targetsEditor = new TargetsEditor(this, comp2);

        CTabItem resultsTab = new CTabItem(folder, SWT.NONE);
        resultsTab.setText(" Results ");
        Composite comp3 = new Composite(folder, SWT.NONE);
        resultsTab.setControl(comp3);
        resultsViewer = new ResultsTab(comp3, this);

        // Restores the last run recorded for this editor into the Results tab.
        CalibrationMemento memento = editorToResultsMap.get(editor);
        if (memento != null) {
            resultsViewer.setup(memento.inputs, memento.targets, memento.params);
            resultsViewer.setResults(memento.results);
        }
        folder.setSelection(0);

        // Without the license, the content of every tab is disabled; update reports the reason in
        // the status line.
        if (!checkLicense()) {
            for (CTabItem i : folder.getItems()){
                i.getControl().setEnabled(false);
            }
        }

        // While a run is in progress, Run stays off, Stop stays on unless a stop was already
        // requested, and the Results tab is shown.
        if (action != null && action.isRunning()) {
            runButton.setEnabled(false);
            stopButton.setEnabled(!action.isStopped());
            folder.setSelection(resultsTab);
        }

        // Polls once a second on the UI thread and reschedules itself until the page's control is
        // disposed.
        UIJob job = new UIJob("Calibration progress update") {
            // Latched true once a run is seen and reset after the finish message is written. The
            // message is therefore written once, on the first tick after the run ends, and then
            // left alone.
            boolean active = false;

            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                // |= keeps the flag set across ticks, so the tick after the run stops still enters
                // the block and reports the final time.
                active |= (action != null && action.isRunning());

                if (control.isDisposed()) {
                    return Status.CANCEL_STATUS;
                }
                if (active && results != null) {
                    String str;
                    if (!action.isRunning()) {
                        // For example, a startTime of 1000 and a lastTime of 13500 give
                        // "Calibration finished in 12.50 sec.".
                        str = String.format("Calibration finished in %.2f sec.", (lastTime - startTime) / 1000.0);
                        active = false;
                    } else if (action.isStopped()) {
                        str = "Calibration canceled and will be finished soon. Please wait.";
                    } else {
                        str = String.format("Analysis time: %d sec", ((System.currentTimeMillis() - startTime) / 1000));
                    }

                    // The average divides the time up to the last callback by the iteration count:
                    // 12.5 s over 5 entries gives 2.50 sec per iteration. With no entries, the
                    // division is skipped.
                    int i = results.getEntries().size();
                    if (i > 0) {
                        str += String.format(" (%.2f sec per iteration on average)", (lastTime - startTime) / 1000.0 / i);
                    }

                    setMessage(2, str);

                    // Skipping the target checks leaves only the license check. The progress text
                    // just set is therefore not replaced by validation errors, and it is not
                    // cleared, since its kind is 2.
                    update(false, false);
                }
                schedule(1000L);
                return Status.OK_STATUS;
            }
        };
        job.setSystem(true);
        job.schedule(1000L);

        // Any model change reloads the page data through a delayed UI runnable, so a burst of
        // notifications leads to one reload.
        addResourceListener(NotificationFilter.ANY, TimeoutRunnable.createUIRunnable(100, Optional.of(parent), this::setData));

        doUpdate = true;
        setData();
    }

    /**
     * Only asks the optimizer to stop; the job keeps going until runAnalysis returns, and
     * meanwhile the UI job shows the cancel-pending text. Stop is disabled so the request is made
     * once.
     */
    void stopAction() {
        if (action != null) {
            action.stop();
            if (!stopButton.isDisposed()) {
                stopButton.setEnabled(false);
            }
        }
    }

    private void setMessage(int s, String str) {
        statusMessage = new Pair<>(s, str);
    }

    /**
     * Writes the best iteration's inputs into the model as one undoable operation, each formatted
     * to 9 digits. The values pair by position with the currently enabled inputs, so these must be
     * the same inputs, in the same order, as in the run.
     */
    void setModelInputs() {
        double[] values = results.getBestIteration().inputs;
        List<Variable> variables = inputsEditor.getEnabledInput().stream().map(e->treeDocument.findVariable(e.getVariable())).collect(Collectors.toList());
        defineVariables(getAnalysisRoot(), "Setting inputs to the model", variables,
                Arrays.stream(values).mapToObj(e -> formatDouble(e, 9)).toArray(String[]::new), true);
    }

    /**
     * Copies the best inputs into the Inputs tab as new start values and switches to that tab,
     * which is at index 1.
     */
    void setNewOrigin() {
        double[] values = results.getBestIteration().inputs;
        inputsEditor.setNewOrigin(values);
        folder.setSelection(1);
    }

    /**
     * Regional settings are read again, so parsing and formatting follow the current preferences.
     * The evaluator is rebuilt because the active root may have changed.
     */
    private void setData() {
        if (getControl().isDisposed())
            return;
    	
        doUpdate = false;

        nf = new NumericFormatting(RegionalSettingsPrefs.getRegionalSettings(TreePreferencesGetter.of(treeDocument.getActivePreferencesSet())));
        setupBaseEvaluator();

        // When no calibration set is saved, the editors get a fresh set that is not attached to
        // the document; performSave is where a set is added.
        CalibrationSet model = treeDocument.eIsSet(TreePackage.Literals.TREE_DOCUMENT__CALIBRATION_SETS) ?
                treeDocument.getCalibrationSets().getFirst() : TreeFactory.eINSTANCE.createCalibrationSet();

        setupEditor.setData(model);
        inputsEditor.setData(model);
        targetsEditor.setData(model);

        // The Targets tab label follows the analysis type chosen on the Setup tab.
        targetsTab.setText(getAnalysisType() == CalibrationConstants.AnalysisType.TABLE_COHORT ? " Table Targets " : " Payoff Targets ");

        // The guard is reopened before the final update, which would otherwise return at once.
        doUpdate = true;
        update(false);
    }
    // Creates or modifies (as needed) VariableDefinitions for provided values; on the display thread, as the diagram
    // redraws the changed definitions
    private static void defineVariables(TreeNode root, String operationLabel, List<Variable> variables, String[] values, boolean undoable) {
        // syncExec blocks the calling job thread until the transaction commits, so the analysis
        // that follows sees the new definitions. values[i] pairs with variables.get(i), and null
        // entries are skipped.
        Display.getDefault().syncExec(() -> EMFUtil.doInTransaction(root.getDocument(), operationLabel, undoable, () -> {
            for (int i = 0; i < variables.size(); i++) {
                if (values[i] != null) 
                    SemanticUtil.defineVariable(root, variables.get(i), values[i], null);
            }
        }));
    }
    /**
     * Uses the regional number format, so nf must have been set by setData first.
     */
    double parseDouble(String s) {
        return nf.parseDouble(s);
    }

    /**
     * One Evaluator and one set of identifier tables are built for the active root and captured by
     * the lambda, so every calcExpression call reuses them. When a table is given,
     * updateVariableTable applies it before evaluating.
     */
    public void setupBaseEvaluator() {
        TreeNode root = treeDocument.getActiveRootNode();
        Evaluator evaluator = Evaluator.create(root, nf);
        ParserIdentifierTables identifiers = TreeNodeProxyUtilities.newIdentifierTables(root);
        baseEvaluator = (input, expr) -> input != null ? evaluator.updateVariableTable(input).evaluateNumeric(expr, identifiers) : evaluator.evaluateNumeric(expr, identifiers);
    }

    public double calcExpression(VariableTable input, String expr) {
        return baseEvaluator.apply(input, expr).doubleValue();
    }

    /**
     * Strips all whitespace and tries a plain number after replacing the regional format
     * characters. Otherwise the text is taken as a distribution reference: a name known to the
     * document, or dist(n) by index, or dist("name") by name. A value is returned only for
     * second-order PSA distributions, as their mean; every other case yields empty.
     */
    Optional<Double> tryParseNumber(String s) {
        s = s.replaceAll("\\s", "");
        Optional<Double> d = MathUtils.tryParseNumber(nf.replaceFormatChars(s));
        if (d.isPresent()) {
            return d;
        } else {
            TreeDocumentProxy docProxy = TreeDocumentProxy.getAdapter(treeDocument);
            // A dummy analysis supplies calculation requirements, whose globals cache holds the
            // identifier tables used to look up distributions.
            AnalysisBase.CalcRequirements calcReq = AnalysisBase.createDummyAnalysis().createDummyCalcRequirements(docProxy, 1);
            ITreeGlobalsCache treeGlobalsCache = calcReq.getTreeGlobalsCacheCurrent();

            DistributionSampler distributionSampler = treeDocument.findDistribution(s);
            if (distributionSampler == null) {
                // For example, "dist(2)" fills group 1 and is looked up by index 2, while
                // dist("cost") fills group 2 and is looked up by the name cost.
                Matcher matcher = Pattern.compile("dist\\((?:(\\d+)|\"(\\w+)\")\\)$", Pattern.CASE_INSENSITIVE).matcher(s);
                if (matcher.find()) {
                    TreeDistributionSampler tds = null;
                    if (matcher.group(1) != null) {
                        int index = Integer.parseInt(matcher.group(1));
                        tds = treeGlobalsCache.getIdentifierTables().getDistributionIndexed(index);
                    } else if (matcher.group(2) != null) {
                        String name = matcher.group(2);
                        tds = treeGlobalsCache.getIdentifierTables().getDistribution(name);
                    }
                    if (tds != null)
                        distributionSampler = tds.getDistSampler();
                }
            }
            // Distributions with any other sampling rate fall through to an empty result.
            if (distributionSampler != null) {
                if (distributionSampler.getSamplingRate() == DistributionSamplingRate.SAMPLE2ND_ORDER_PSA) {
                    var dist = new DistSamplerAnalyze(distributionSampler, treeGlobalsCache.getIdentifierTables().getTables(), calcReq, docProxy.getRootAnalysisNode()).getDistribution();
                    return Optional.of(dist.mean(0));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * digits sets the number of digits in the text; the calibration writes values with 9.
     */
    String formatDouble(double val, int digits) {
        return nf.formatDouble(val, true, digits, false);
    }

    /**
     * Each fitness call defines the inputs, runs an analysis and scores it. The callback records
     * iterations, and a background job drives the optimizer and then restores the original
     * variable values.
     */
    private void runCalibration() {
        UsageHelper.setUsed(11);
        List<CalibrationInput> inputs = inputsEditor.getEnabledInput();
        List<Variable> variables = inputs.stream()
                .map(e->treeDocument.findVariable(e.getVariable()))
                .collect(Collectors.toList());
        TreeNode root = getAnalysisRoot();
        // Per-target breakdown filled by calcFitness. It is cleared for each evaluation and copied
        // by the callback, which relies on the callback running after the fitness call for the
        // same point.
        List<Double> fitnessTable = new ArrayList<>();
        // Candidate values go into the model without undo. On failure, the error is rethrown with
        // every input listed, for example a tab followed by "p = 0.250000".
        ToDoubleFunction<double[]> fitness = x -> {
            try {

                defineVariables(root, "Defining calibration input variables", variables,
                        Arrays.stream(x).mapToObj(e->formatDouble(e, 9)).toArray(String[]::new), false);
                VariableTable model = runAnalysis(root);
                fitnessTable.clear();
                return targetsEditor.calcFitness(model, fitnessTable);
            } catch (Exception ex) {
                String p = IntStream.range(0, x.length)
                        .mapToObj(i->"\t"+variables.get(i).getNameID()+" = "+formatDouble(x[i], 6))
                        .collect(Collectors.joining(",\n"));
                throw new EvaluationException("\nEvaluating fitness function with input parameters:\n" + p + "\n\n" + ex.getMessage(), ex);
            }
        };
        // Appends the iteration with a copy of the target breakdown, refreshes the results view
        // and stamps lastTime; for table cohorts it also redraws the Markov plot.
        Consumer<Pair<double[], Double>> callback = entry -> {
            results.addIteration(entry.left(), entry.right(), List.copyOf(fitnessTable));
            if (resultsViewer != null)
                resultsViewer.setResults(results);
            lastTime = System.currentTimeMillis();

            if (getAnalysisType() == CalibrationConstants.AnalysisType.TABLE_COHORT) {
                resultsViewer.visualizeMarkov(targetsEditor);
            }
        };

        // Text from the inputs table is parsed with the regional format; the arrays keep the same
        // order as variables.
        double[] startOrigin = inputs.stream().mapToDouble(e->parseDouble(e.getInitialValue())).toArray();
        double[] startSteps = inputs.stream().mapToDouble(e->parseDouble(e.getInitialStep())).toArray();
        double[] lowerBounds = inputs.stream().mapToDouble(e->parseDouble(e.getLowerBound())).toArray();
        double[] upperBounds = inputs.stream().mapToDouble(e->parseDouble(e.getUpperBound())).toArray();

        // A zero start step is replaced by a twentieth of the bounds range: with bounds 0 and 1,
        // the step becomes 0.05.
        for (int i = 0; i < startSteps.length; i++)
            if (startSteps[i] == 0.0)
                startSteps[i] = (upperBounds[i]-lowerBounds[i])/20.0;

        action = new CalibrationAnalysis()
                .setGoalType(setupEditor.minimize.getSelection())
                .setMaxEvaluations(Integer.parseInt(setupEditor.maxCalc.getText()))
                .setOrigin(startOrigin)
                .setSteps(startSteps)
                .setBounds(lowerBounds, upperBounds)
                .setOptType(getOptAlgorithm())
                .setThresholds(parseDouble(setupEditor.relThresh.getText()), parseDouble(setupEditor.absThresh.getText()))
                .setFitness(fitness)
                .setEvalCallback(callback);
        // Created before the job starts, so the callback and the progress UI job share this
        // instance.
        results = new CalibrationResults(setupEditor.goalType);

        Job.create("Calibration", (IJobFunction)(IProgressMonitor monitor) -> {

            // Posted to the UI thread: resets the results view, records the report parameters and
            // the memento, selects the Results tab (index 3) and swaps the button states.
            Display.getDefault().asyncExec(()-> {
                resultsViewer.setResults(results);

                Map<String, Object> params = new HashMap<String, Object>();
                // A true goal type is labelled Minimum, anything else Maximum.
                params.put("goalType", setupEditor.goalType ? "Minimum" : "Maximum");
                params.put("alg", getOptAlgorithm().key);
                params.put("analysisType", getAnalysisType());
                String[] inputNames = variables.stream().map(TreeElement::getNameID).toArray(String[]::new);
                String[] targetNames = targetsEditor.getReportTargetNames();
                resultsViewer.setup(inputNames, targetNames, params);

                editorToResultsMap.put(editor, new CalibrationMemento(inputNames, targetNames, params, results));
                folder.setSelection(3);
                stopButton.setEnabled(true);
                runButton.setEnabled(false);
            });

            // Captures each input's current definition value, or null when it has none, before the
            // optimizer changes it; the finally block writes these values back.
            String[] values = new String[variables.size()];
            for (int i = 0; i < variables.size(); i++) {
                values[i] = Optional.ofNullable(SemanticUtil.findVariableDefinition(root, variables.get(i).getNameID()))
                        .map(VariableDefinition::getValue).orElse(null);
            }

            try {
                // The Markov plot is shown only when every enabled target has the same strategy
                // and each one has a distinct value.
                if (getAnalysisType() == CalibrationConstants.AnalysisType.TABLE_COHORT) {
                    Display.getDefault().asyncExec(() -> {
                        List<TargetsEditor.TargetItem> items = targetsEditor.getItems().stream().filter(e -> e.enabled).toList();
                        int numLines = items.size();
                        if (items.stream().map(e -> e.strategy).distinct().count() == 1 && items.stream().map(e -> e.value).distinct().count() == numLines) {
                            resultsViewer.showMarkovPlot();
                        }
                    });
                }
                startTime = System.currentTimeMillis();

                // Rebuilt so that expressions evaluated during the run see the current root.
                setupBaseEvaluator();
                // Paired with stopCalibration in the finally block, so the editor state is cleared
                // even when the run throws.
                editor.state.startCalibration();

                // Blocks this job thread until the optimizer finishes, is stopped or runs out of
                // evaluations.
                action.runAnalysis();

                // Show a popup window with the message whenever termination type is not 'Finished'
                var termination = action.getTermination();
                if (termination != CalibrationAnalysis.Termination.FINISHED)
                    Display.getDefault().asyncExec(() -> {
                        // Runs on the UI thread, so Display.getCurrent returns the display and its
                        // active shell parents the dialog.
                        var shell = Display.getCurrent().getActiveShell();
                        if (termination == CalibrationAnalysis.Termination.CANCELLED) {
                            MessageDialog.openInformation(shell, "Calibration analysis", "Calibration analysis cancelled by user");
                        } else if (termination == CalibrationAnalysis.Termination.MAX_EVALUATIONS) {
                            MessageDialog.openError(shell, "Calibration analysis", "Maximum evaluations count exceeded (" + action.getMaxEvaluations() + ")");
                        }
                    });
            } finally {
                // Restores the captured values without undo, whether the run ended normally or
                // threw.
                defineVariables(root, "Resetting input variables", variables, values, false);
                // Skips the UI reset once the page's controls are disposed.
                if (!runButton.isDisposed()) {
                    Display.getDefault().asyncExec(()-> {
                        resultsViewer.finish();
                        runButton.setEnabled(true);
                        stopButton.setEnabled(false);
                    });
                }
                editor.state.stopCalibration();
            }
            return Status.OK_STATUS;
        }).schedule();
    }

    /**
     * Chooses the analysis by type. For table cohorts, targetsEditor.calcTablesFitness turns the
     * table results into the variable table that calcFitness scores.
     */
    private VariableTable runAnalysis(TreeNode root) throws Exception {
        AnalysisHelper helper = new AnalysisHelper(root);
        if (getAnalysisType() == CalibrationConstants.AnalysisType.COHORT) {
            return helper.runCohort();
        } else if (getAnalysisType() == CalibrationConstants.AnalysisType.TABLE_COHORT) {
            var results = helper.runTablesCohort();
            return targetsEditor.calcTablesFitness(results);
        } else {
            MCSamplingParameters samplingParams = new MCSamplingParameters();
            samplingParams.setNumSamples(0); // dist. sampling parameters
            // CUSTOM takes trials and inner samples from the setup editor; the other modes read
            // the Monte Carlo preferences. TRIALS sets inner samples to 0, and dynamic trials
            // force the trial count to 1.
            if (setupEditor.microsimType == SetupEditor.MicrosimType.CUSTOM) {
                samplingParams.setNumTrials(setupEditor.trials);
                samplingParams.setNumInnerSamples(setupEditor.samples);
            } else {
                TreePreferencesSet prefs = treeDocument.getActivePreferencesSet();

                if (setupEditor.microsimType == SetupEditor.MicrosimType.TRIALS) {
                    samplingParams.setNumInnerSamples(0);
                } else {
                    samplingParams.setNumInnerSamples(TreePreferencesUtils.getInt(prefs, "monteNumSamples"));
                }
                samplingParams.setNumTrials(TreePreferencesUtils.getInt(prefs, "monteNumTrials"));
                samplingParams.setNumParallelSets(TreePreferencesUtils.getInt(prefs, "monteNumSetsParallelTrials"));
                samplingParams.setRunInParallel(TreePreferencesUtils.getBoolean(prefs, "monteRunParallelTrials"));
                samplingParams.setSumTrialSets(TreePreferencesUtils.getBoolean(prefs, "monteSumTrialSets"));
                boolean dynamic = TreePreferencesUtils.getDoDynamicTrials(prefs);
                if (dynamic)
                    samplingParams.setNumTrials(1);
                samplingParams.setDynamicTrials(dynamic);
            }
            return helper.runMicrosim(samplingParams.build(root));
        }
    }

    private TreeNode getAnalysisRoot() {
        return treeDocument.getActiveRootNode();
    }

    /**
     * For a decision-node root, the strategies are its children not marked as excluded; any other
     * root is the only strategy.
     */
    public List<TreeNode> getStrategies() {
        TreeNode root = getAnalysisRoot();
        if (SemanticUtil.isDecisionNode(root)) {
            return getAnalysisRoot().getChildren().stream().filter(e -> !e.isStrategyExcluded()).collect(Collectors.toList());
        } else {
            return Collections.singletonList(root);
        }
    }

    public List<String> getStrategiesNames() {
        return getStrategies().stream().map(TreeNode::getLabelTrimmed).toList();
    }

    /**
     * The license result is cast to Boolean, so it must not be null.
     */
    private static boolean checkLicense() {
        return (Boolean) LicenseManager.get(149413550, new Object[0]);
    }

    void update(boolean checkOrigin) {
        update(checkOrigin, true);
    }
    /**
     * The order of checks sets precedence: license, then strategies, BOBYQA's two-input minimum,
     * then at least one input, then editor errors. With zero inputs under BOBYQA, the BOBYQA
     * message wins. When the selected tab is clean but another tab has errors, only a header
     * naming that tab is shown.
     */
    void update(boolean checkOrigin, boolean checkTargets) {
        if (!doUpdate)
            return;

        doUpdate = false;

        // Collect the error messages and find the correct one to display based on the active tab
        List<String> messages = new ArrayList<>();

        if (!checkLicense()) {
            messages.add("The current license doesn't allow to run Calibration.");
        }
        else if (checkTargets) {
            List<String> strategies = getStrategiesNames();
            if (strategies.isEmpty()) {
                messages.add("No strategies available.");
            }
            else if (strategies.stream().distinct().count() != strategies.size() || strategies.stream().anyMatch(String::isBlank)) {
                messages.add("Strategies must have unique non-empty labels.");
            }
            else if (getOptAlgorithm() == CalibrationConstants.OptimizerType.BOBYQA && inputsEditor.getEnabledInput().size() < 2) {
                messages.add("BOBYQA algorithm requires at least 2 input parameters.");
            }
            else if (inputsEditor.getEnabledInput().isEmpty()) {
                messages.add("You must specify at least one input variable for optimization.");
            }
            else {
                String errorHeader = "";
                if (!setupEditor.getErrors().isEmpty())
                    errorHeader = "There is an error in the Setup tab";
                else if (!inputsEditor.getErrors().isEmpty())
                    errorHeader = "There is an error in the Inputs tab";
                else if (!targetsEditor.getErrors().isEmpty())
                    errorHeader = "There is an error in the Targets tab";

                // Indexes 0, 1 and 2 are Setup, Inputs and Targets; on the Results tab only the
                // header message can appear.
                if (folder.getSelectionIndex() == 0) {
                    if (!setupEditor.getErrors().isEmpty())
                        messages.addAll(setupEditor.getErrors());
                } else if (folder.getSelectionIndex() == 1) {
                    if (!inputsEditor.getErrors().isEmpty())
                        messages.addAll(inputsEditor.getErrors());
                } else if (folder.getSelectionIndex() == 2) {
                    if (!targetsEditor.getErrors().isEmpty()) {
                        messages.addAll(targetsEditor.getErrors());
                    }
                }
                if (messages.isEmpty() && !errorHeader.isEmpty()) {
                    messages.add(errorHeader);
                }
            }
        }

        if (messages.isEmpty()) {
            // With no errors, an earlier error is cleared, but plain progress text stays.
            if (statusMessage.left() == 1)
                setMessage(2, "");

        } else if (messages.size() > 1) {
            // With three messages, the first is shown with "(hover to see 2 more)", and the other
            // two go into the tooltip.
            setMessage(1, messages.get(0)+" (hover to see " + (messages.size() - 1) + " more)");
            messageLabel.setToolTipText(messages.stream().skip(1).collect(Collectors.joining("\n")));
        } else {
            setMessage(1, messages.get(0));
            messageLabel.setToolTipText(null);
        }

        // Run is enabled only when there are no errors and no calibration is running.
        runButton.setEnabled(messages.isEmpty() && (action == null || ! action.isRunning()));
        if (statusMessage.left() == 1) {
            messageLabel.setForeground(ColorConstants.red);
        } else {
            messageLabel.setForeground(ColorConstants.black);
            messageLabel.setToolTipText(null);
        }
        messageLabel.setText(statusMessage.right());

        doUpdate = true;
    }

    /**
     * Runs as one undoable transaction: it creates the first calibration set when none exists,
     * saves the setup editor's data into it, then passes that set to the caller so further changes
     * join the same transaction.
     */
    void performSave(Optional<Consumer<CalibrationSet>> afterSave) {
        EMFUtil.doInTransaction(treeDocument, "Saving calibration data", true, () -> {

            var models = treeDocument.getCalibrationSets();
            if (models.isEmpty())
                models.add(TreeFactory.eINSTANCE.createCalibrationSet());

            setupEditor.saveData(models.getFirst());
            if (afterSave.isPresent())
                afterSave.get().accept(models.getFirst());
        });
    }
}
