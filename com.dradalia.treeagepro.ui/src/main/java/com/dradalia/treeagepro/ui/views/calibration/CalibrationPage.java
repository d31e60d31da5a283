/*
 * Hosts the calibration view page: it builds a tab folder of Setup, Inputs, Targets and Results
 * editors plus Run and Stop buttons, and keeps the first calibration set of the tree document in
 * sync with those editors. On Run, a background job hands a fitness function to the optimizer;
 * each evaluation writes the trial input values as variable definitions, runs a cohort or
 * microsimulation analysis, and scores the result through the targets editor. The running
 * analysis, its results, the status message and timing live in static fields, so a page rebuilt
 * during a run picks them up again. A UI job polls that shared state each second to refresh the
 * status line, and update() validates the setup, sets the Run button and optionally saves the
 * editors back into the model.
 */
package com.dradalia.treeagepro.ui.views.calibration;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.graph.Traverser;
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
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.EvaluationException;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.identifiers.TreeDistributionSampler;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.parser.ITreeGlobalsCache;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.parameters.MCSamplingParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.usage.UsageHelper;
import com.dradalia.treeagepro.util.StringUtil;
import com.dradalia.treeagepro.util.math.MathUtils;

import io.atlassian.fugue.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobFunction;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.progress.UIJob;

/**
 * Page shown for one tree diagram editor; several instances may exist, but only the most recently
 * constructed one is reached through activePage.
 */
public class CalibrationPage extends Page {

  // Status message levels
  private static final int MSG_ERROR = 1;
  private static final int MSG_INFO = 2;

  private final TreeDocument treeDocument;
  private Composite control;
  /**
   * Reentrancy guard for update(): false until setData() has run and while update() itself or data
   * loading is in progress, so any nested update call returns at once.
   */
  private boolean doUpdate = false;

  private CTabFolder folder;
  private Button runButton, stopButton;
  private Label messageLabel;
  /**
   * Page the background job and iteration callback report to; set by the constructor and cleared
   * only when that same page's parent is disposed.
   */
  private static CalibrationPage activePage;
  /**
   * Shared across pages so a calibration keeps running, and can still be stopped, after its page
   * is closed and reopened.
   */
  private static CalibrationAnalysis action;
  private static CalibrationResults results;
  /**
   * Left value is MSG_ERROR or MSG_INFO and decides the label colour; right value is the text that
   * update() puts into the message label.
   */
  private static Pair<Integer, String> statusMessage = Pair.pair(MSG_INFO, "");
  /**
   * Wall-clock milliseconds: startTime is taken just before the optimizer starts, lastTime after
   * each completed iteration, and their difference drives the timing text.
   */
  private static long startTime, lastTime;

  private SetupEditor setupEditor;
  private InputsEditor inputsEditor;
  private TargetsEditor targetsEditor;
  private ResultsTab resultsViewer;
  private IOperationHistoryListener historyListener;
  private NumericFormatting nf;

  /**
   * Indexed by the setup editor's algNumber, so this order must match the order of choices that
   * editor offers.
   */
  public static CalibrationAnalysis.OptType[] availableTypes =
      new CalibrationAnalysis.OptType[] {
        CalibrationAnalysis.OptType.NELDER_MEAD,
        CalibrationAnalysis.OptType.BOBYQA,
        CalibrationAnalysis.OptType.DETERMINISTIC_PARAMETER
      };

  /**
   * The part must be a TreeDiagramEditor or the cast throws; the numeric formatter is read here
   * and refreshed again on every update().
   */
  public CalibrationPage(IWorkbenchPart part) {
    treeDocument = EditorsUtil.getTreeDiagramDocument((TreeDiagramEditor) part);
    nf = new TreePreferences(treeDocument).getPrefsCache().getNumericFormattingHelper();
    activePage = this;
  }

  /**
   * Maps the selected algorithm index to its type, for example algNumber 1 gives BOBYQA; it needs
   * createControl to have built the setup editor first.
   */
  public CalibrationAnalysis.OptType getOptAlgorithm() {
    return availableTypes[setupEditor.algNumber];
  }

  @Override
  public void createControl(Composite parent) {
    control = new Composite(parent, SWT.NONE);
    control.setLayout(DialogUtilities.createNoMarginLayout(1, false));
    control.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

    folder = new CTabFolder(control, SWT.NONE);
    folder.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    // Switching tabs revalidates without saving, so the error list shown follows the tab that is
    // now selected.
    folder.addSelectionListener((SimpleSelectionListener) () -> update(false));

    Composite buttonBar = new Composite(control, SWT.NONE);
    buttonBar.setLayout(new GridLayout(3, false));
    buttonBar.setLayoutData(GridDataFactory.fillDefaults().create());

    messageLabel = new Label(buttonBar, SWT.NONE);
    messageLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

    runButton = new Button(buttonBar, SWT.NONE);
    runButton.setLayoutData(
        GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.END).hint(100, -1).create());
    runButton.setText("Run");
    runButton.addSelectionListener((SimpleSelectionListener) this::runCalibration);

    stopButton = new Button(buttonBar, SWT.NONE);
    stopButton.setLayoutData(GridDataFactory.copyData((GridData) runButton.getLayoutData()));
    stopButton.setText("Stop");
    stopButton.setEnabled(false);
    // Stopping only asks the analysis to stop; the Run button is re-enabled later by the job's
    // finally block once the analysis has actually returned.
    stopButton.addSelectionListener(
        (SimpleSelectionListener)
            () -> {
              if (action != null) {
                action.stop();
                stopButton.setEnabled(false);
              }
            });

    CTabItem setupItem = new CTabItem(folder, SWT.NONE);
    setupItem.setText(" Setup ");
    Composite setupArea = new Composite(folder, SWT.NONE);
    setupItem.setControl(setupArea);
    setupEditor = new SetupEditor(this, setupArea);

    CTabItem inputsItem = new CTabItem(folder, SWT.NONE);
    inputsItem.setText(" Inputs ");
    Composite inputsArea = new Composite(folder, SWT.NONE);
    inputsItem.setControl(inputsArea);
    inputsEditor = new InputsEditor(this, inputsArea, treeDocument);
    // Rebuilds the inputs table on every tab switch so its columns follow the algorithm chosen on
    // the Setup tab.
    folder.addSelectionListener(
        (SimpleSelectionListener) () -> inputsEditor.updateTable(getOptAlgorithm()));

    CTabItem targetsItem = new CTabItem(folder, SWT.NONE);
    targetsItem.setText(" Targets ");
    Composite targetsArea = new Composite(folder, SWT.NONE);
    targetsItem.setControl(targetsArea);
    targetsEditor = new TargetsEditor(this, targetsArea, treeDocument);

    CTabItem resultsItem = new CTabItem(folder, SWT.NONE);
    resultsItem.setText(" Results ");
    Composite resultsArea = new Composite(folder, SWT.NONE);
    resultsItem.setControl(resultsArea);
    resultsViewer = new ResultsTab(resultsArea, this);
    // Results from an earlier run survive in the static field and are shown again when the page is
    // recreated.
    if (results != null) resultsViewer.setResults(results);

    folder.setSelection(0);

    // Reloads the editors from the model after every undo, redo or executed operation, except the
    // ABOUT_TO_EXECUTE notice; once the control is disposed, the listener removes itself instead.
    historyListener =
        event ->
            Display.getDefault()
                .syncExec(
                    () -> {
                      if (control.isDisposed())
                        OperationHistoryFactory.getOperationHistory()
                            .removeOperationHistoryListener(historyListener);
                      else if (event.getEventType() != OperationHistoryEvent.ABOUT_TO_EXECUTE) setData();
                    });

    // Without the license, every tab's content is disabled, though the tabs can still be selected.
    if (!checkLicense())
      for (CTabItem item : folder.getItems()) item.getControl().setEnabled(false);

    OperationHistoryFactory.getOperationHistory().addOperationHistoryListener(historyListener);
    // Clears the shared page reference only if no newer page has replaced it, so background
    // callbacks stop touching disposed widgets.
    parent.addDisposeListener(
        event -> {
          if (activePage == this) activePage = null;
        });

    // Restores the button state for a calibration started from an earlier page: Run stays off,
    // Stop stays on unless stop was already requested, and the Results tab comes to the front.
    if (action != null && action.isRunning()) {
      runButton.setEnabled(false);
      stopButton.setEnabled(!action.isStopped());
      folder.setSelection(resultsItem);
    }

    // Polls once per second on the UI thread and reschedules itself until the page control is
    // disposed.
    Job job =
        new UIJob("Calibration progress update") {
          boolean active = false;

          @Override
          public IStatus runInUIThread(IProgressMonitor monitor) {
            // Latches true as soon as a running analysis is seen, so the single poll after it ends
            // still writes the final message before active is reset.
            active |= action != null && action.isRunning();

            // Returning without rescheduling ends the polling loop for a disposed page.
            if (control.isDisposed()) return Status.CANCEL_STATUS;

            if (active && results != null) {
              String message;
              // For example startTime 1000 and lastTime 13500 gives "Calibration finished in 12.50
              // sec."
              if (!action.isRunning()) {
                message = String.format("Calibration finished in %.2f sec.", (lastTime - startTime) / 1000.);
                active = false;
              } else
                message =
                    action.isStopped()
                        ? "Calibration canceled and will be finished soon. Please wait."
                        : String.format("Analysis time: %d sec", (System.currentTimeMillis() - startTime) / 1000);
              // The average divides the time up to the last completed iteration by the iteration
              // count, for example 12.5 s over 50 iterations gives 0.25 sec per iteration.
              int iterations = results.getEntries().size();
              if (iterations > 0) {
                message += String.format(" (%.2f sec per iteration on average)", (lastTime - startTime) / 1000. / iterations);
              }
              setMessage(MSG_INFO, message);

              // Validation is skipped here so the progress text just set is not replaced by
              // validation messages.
              update(false, false);
            }

            // Runs on every pass that does not return early, including while no calibration is
            // active, so a run started later is still picked up.
            schedule(1000);
            return Status.OK_STATUS;
          }
        };
    job.setUser(false);
    job.schedule(1000);

    // Loads the stored calibration set and performs the first real update; earlier update calls
    // were no-ops because doUpdate started false.
    setData();
  }

  private static void setMessage(int level, String text) {
    statusMessage = Pair.pair(level, text);
  }

  /**
   * Writes the best iteration's inputs into the model as definitions on the first reachable
   * decision node, in one transaction; inputs[i] pairs with the i-th row of the inputs editor, the
   * same order runCalibration used to build the origin, and the values are formatted with 9
   * digits.
   */
  void setModelInputs() {
    double[] inputs = results.getBestIteration().inputs;
    List<Variable> variables =
        inputsEditor.getInput().stream()
            .map(i -> treeDocument.findVariable(i.getVariable()))
            .collect(Collectors.toList());
    definaVariables(
        getReachableRoots().get(0),
        "Setting inputs to the model",
        variables,
        Arrays.stream(inputs).mapToObj(d -> formatDouble(d, 9)).toArray(String[]::new));
  }

  /**
   * Makes the best iteration's inputs the new starting point in the inputs editor, shows the
   * Inputs tab and saves the change to the model.
   */
  void setNewOrigin() {
    double[] inputs = results.getBestIteration().inputs;
    inputsEditor.setNewOrigin(inputs);
    folder.setSelection(1);
    update(true);
  }

  /**
   * Only the first calibration set is used; when the document has none the editors keep their
   * current contents.
   */
  private void setData() {
    if (treeDocument.eIsSet(TreePackage.Literals.TREE_DOCUMENT__CALIBRATION_SETS)) {
      // Keeps update() inert while the three editors are being filled, then one update(false) runs
      // after all of them are loaded.
      doUpdate = false;
      setupEditor.setData(treeDocument.getCalibrationSets().get(0));
      inputsEditor.setData(treeDocument.getCalibrationSets().get(0));
      targetsEditor.setData(treeDocument.getCalibrationSets().get(0));
    }
    doUpdate = true;
    update(false);
  }

  /**
   * Defines each variable on the node with the value at the same index, all inside one named
   * transaction; values must be at least as long as variables.
   */
  private void definaVariables(
      TreeNode node, String description, List<Variable> variables, String[] values) {
    EMFUtil.doInTransaction(
        node.getDocument(),
        description,
        false,
        () -> {
          for (int i = 0; i < variables.size(); i++)
            SemanticUtil.defineVariable(node, variables.get(i), values[i], null);
        });
  }

  /**
   * Strips the formatting characters from the preferences before parsing, so a value shown with
   * grouping characters still parses; anything else throws NumberFormatException.
   */
  public double parseDouble(String value) {
    return Double.parseDouble(nf.replaceFormatChars(value));
  }

  /**
   * Resolves a value as a plain number first, then as a distribution given by name or as
   * dist(index) or dist("name"), returning that distribution's mean only when it is sampled for
   * second-order PSA; otherwise the result is empty.
   */
  public Optional<Double> tryParseNumber(String value) {
    // Removes all whitespace, so "dist( 3 )" is checked as "dist(3)".
    final String trimmedValue = value.replaceAll("\\s", "");

    Optional<Double> number = MathUtils.tryParseNumber(nf.replaceFormatChars(trimmedValue));
    if (number.isPresent()) return number;

    TreeDocumentProxy tree = TreeDocumentProxy.getAdapter(treeDocument);
    AnalysisBase.CalcRequirements req =
        AnalysisBase.createDummyAnalysis().createDummyCalcRequirements(tree, 1);

    ITreeGlobalsCache globalsCache = req.getTreeGlobalsCacheCurrent();
    // A distribution named directly in the document takes precedence over the dist(...) forms.
    DistributionSampler sampler = treeDocument.findDistribution(trimmedValue);
    if (sampler == null) {
      // Either dist(<index>) or dist("<name>")
      Matcher matcher = Pattern.compile("dist\\((?:(\\d+)|\"(\\w+)\")\\)$", Pattern.CASE_INSENSITIVE).matcher(trimmedValue);
      // Group 1 holds an index such as dist(4), group 2 a word-character name such as
      // dist("cost"); the match ignores case.
      if (matcher.find()) {
        TreeDistributionSampler s = null;
        if (matcher.group(1) != null) {
          int index = Integer.parseInt(matcher.group(1));
          s = globalsCache.getIdentifierTables().getDistributionIndexed(index);
        } else if (matcher.group(2) != null) {
          String name = matcher.group(2);
          s = globalsCache.getIdentifierTables().getDistribution(name);
        }
        if (s != null) {
          sampler = s.getDistSampler();
        }
      }
    }
    // Distributions with any other sampling rate give an empty result even when found.
    if (sampler != null && sampler.getSamplingRate() == DistributionSamplingRate.SAMPLE2ND_ORDER_PSA) {
      DistSamplerAnalyze analyze =
              new DistSamplerAnalyze(
                      sampler,
                      globalsCache.getIdentifierTables().getTables(),
                      req,
                      tree.getRootAnalysisNode());

      return Optional.of(analyze.getDistribution().mean(0));
    }
    return Optional.empty();
  }

  /**
   * Delegates to the tree's numeric formatting preferences; callers use 9 digits for model
   * definitions and 6 for error text.
   */
  public String formatDouble(double number, int digits) {
    return nf.formatDouble(number, true, digits, false);
  }

  /**
   * Builds the fitness function and iteration callback, parses origin, steps and bounds from the
   * inputs editor, configures the analysis, and then runs it in a background job that restores the
   * original variable definitions when it ends.
   */
  private void runCalibration() {
    UsageHelper.setUsage(UsageHelper.CalibrationUsage.USED);

    List<CalibrationInput> input = inputsEditor.getInput();
    List<Variable> variables =
        input.stream().map(i -> treeDocument.findVariable(i.getVariable())).collect(Collectors.toList());
    TreeNode node = getReachableRoots().get(0);
    // Filled by the targets editor during each fitness evaluation and copied into the results by
    // the iteration callback.
    List<Double> fitnessValues = new ArrayList<>();
    ToDoubleFunction<double[]> fitness =
        inputValues -> {
          try {
            definaVariables(
                node,
                "Defining calibration input variables",
                variables,
                Arrays.stream(inputValues).mapToObj(d -> formatDouble(d, 9)).toArray(String[]::new));
            Evaluator evaluator = runAnalysis(node);
            return targetsEditor.calcFitness(evaluator, fitnessValues);
          } catch (Exception e) {
            // Lists each variable with its trial value, one per line and tab-indented, so the
            // error message shows which input combination failed.
            String params =
                IntStream.range(0, inputValues.length)
                    .mapToObj(
                        i ->
                            new StringBuilder("\t")
                                .append(variables.get(i).getNameID())
                                .append(" = ")
                                .append(formatDouble(inputValues[i], 6))
                                .toString())
                    .collect(Collectors.joining(",\n"));
            throw new EvaluationException(
                "\nEvaluating fitness function with input parameters:\n" + params + "\n\n" + e.getMessage());
          }
        };

    // Reports to whichever page is active when the iteration completes, since the page that
    // started the run may have been closed.
    Consumer<Pair<double[], Double>> iterationCallback =
        newEntry -> {
          // Copies the fitness values so later evaluations that reuse the same list cannot change
          // this stored entry.
          results.addIteration(newEntry.left(), newEntry.right(), ImmutableList.copyOf(fitnessValues));
          if (activePage != null && activePage.resultsViewer != null)
            activePage.resultsViewer.setResults(results);

          // Updated only after a completed iteration, so the timing text measures up to the last
          // finished iteration.
          lastTime = System.currentTimeMillis();
        };

    // Parsing happens before the job starts, so a malformed value throws here on the UI thread and
    // no analysis is created.
    double[] origin = input.stream().mapToDouble(i -> parseDouble(i.getInitialValue())).toArray();
    double[] steps = input.stream().mapToDouble(i -> parseDouble(i.getInitialStep())).toArray();
    double[] lower = input.stream().mapToDouble(i -> parseDouble(i.getLowerBound())).toArray();
    double[] upper = input.stream().mapToDouble(i -> parseDouble(i.getUpperBound())).toArray();

    // Replaces the shared action, so the Stop button and polling job from then on act on this run.
    action =
        new CalibrationAnalysis()
            .setGoalType(setupEditor.minimize.getSelection())
            .setMaxEvaluations(Integer.parseInt(setupEditor.maxCalc.getText()))
            .setOrigin(origin)
            .setSteps(steps)
            .setBounds(lower, upper)
            .setOptType(getOptAlgorithm())
            .setThresholds(
                parseDouble(setupEditor.relThresh.getText()),
                parseDouble(setupEditor.absThresh.getText()))
            .setFitness(fitness)
            .setEvalCallback(iterationCallback);

    // A fresh results object per run; the goal type passed here must agree with the minimize
    // setting given to the analysis.
    results = new CalibrationResults(setupEditor.goalType);

    Job.create(
            "Calibration",
            (IJobFunction)
                monitor -> {
                  // Widget setup is queued to the UI thread because this lambda runs in a worker
                  // job; it uses this page's widgets, not activePage.
                  Display.getDefault()
                      .asyncExec(
                          () -> {
                            resultsViewer.setResults(results);

                            Map<String, String> extra = new HashMap<>();
                            extra.put("goaltype", setupEditor.goalType ? "Minimum" : "Maximum");
                            extra.put("alg", getOptAlgorithm().key);
                            extra.put("analysistype", SetupEditor.ANALYSIS_TYPES[setupEditor.analysisType]);

                            resultsViewer.setup(
                                variables.stream().map(TreeElement::getNameID).toArray(String[]::new),
                                targetsEditor.getReportTargetNames(),
                                extra);

                            folder.setSelection(3);
                            stopButton.setEnabled(true);
                            runButton.setEnabled(false);
                          });

                  // Remember the current definitions so they can be restored afterwards
                  String[] defaults = new String[variables.size()];
                  // A variable with no definition on the node records null, which is passed back
                  // when the definitions are reset.
                  for (int i = 0; i < variables.size(); i++)
                    defaults[i] =
                        Optional.ofNullable(
                                SemanticUtil.findVariableDefinition(node, variables.get(i).getNameID()))
                            .map(VariableDefinition::getValue)
                            .orElse(null);

                  try {
                    startTime = System.currentTimeMillis();
                    action.runAnalysis();
                    CalibrationAnalysis.Termination termination = action.getTermination();

                    // Only cancellation and hitting the evaluation limit produce a dialog; any
                    // other non-finished termination ends silently.
                    if (termination != CalibrationAnalysis.Termination.FINISHED)
                      Display.getDefault()
                          .asyncExec(
                              () -> {
                                Shell shell = Display.getCurrent().getActiveShell();
                                if (termination == CalibrationAnalysis.Termination.CANCELLED)
                                  MessageDialog.openInformation(
                                      shell, "Calibration analysis", "Calibration analysis cancelled by user");
                                else if (termination == CalibrationAnalysis.Termination.MAX_EVALUATIONS)
                                  MessageDialog.openError(
                                      shell, "Calibration analysis",
                                      "Maximum evaluations count exceeded (" + action.getMaxEvaluations() + ")");
                              });
                  } finally {
                    // Runs even if the analysis throws, so the trial values never stay in the
                    // model.
                    definaVariables(node, "Resetting input variables", variables, defaults);
                    Display.getDefault()
                    .asyncExec(
                        () -> {
                          // Reaches the page active at completion, which may differ from the one
                          // that started the run.
                          if (activePage != null) {
                            activePage.resultsViewer.finish();
                            activePage.runButton.setEnabled(true);
                            activePage.stopButton.setEnabled(false);
                          }
                        });
                  }
                  return Status.OK_STATUS;
                })
        .schedule();
  }

  /**
   * Evaluates the tree once with the trial inputs already defined: analysis type 0 runs a cohort
   * analysis, any other value runs a microsimulation.
   */
  private Evaluator runAnalysis(TreeNode node) {

    Evaluator eval;
    AnalysisHelper helper = new AnalysisHelper(node);

    if (setupEditor.analysisType == 0) eval = helper.runCohort();
    else {
      MCSamplingParameters params = new MCSamplingParameters();
      // Outer sampling is always off here; only trials and inner samples vary.
      params.setNumSamples(0);

      // CUSTOM takes trials and inner samples from the setup tab; the other modes read them from
      // the active preference set.
      if (setupEditor.microsimType == SetupEditor.MicrosimType.CUSTOM) {
        params.setNumTrials(setupEditor.trials);
        params.setNumInnerSamples(setupEditor.samples);
      } else {
        TreePreferencesSet prefs = treeDocument.getActivePreferencesSet();
        // TRIALS mode turns inner sampling off, while any other non-custom mode uses the preferred
        // sample count.
        if (setupEditor.microsimType == SetupEditor.MicrosimType.TRIALS) {
          params.setNumInnerSamples(0);
        } else {
          params.setNumInnerSamples(TreePreferencesUtils.getInt(prefs, "monteNumSamples"));
        }
        params.setNumTrials(TreePreferencesUtils.getInt(prefs, "monteNumTrials"));
        params.setNumParallelSets(TreePreferencesUtils.getInt(prefs, "monteNumSetsParallelTrials"));
        params.setRunInParallel(TreePreferencesUtils.getBoolean(prefs, "monteRunParallelTrials"));
        params.setSumTrialSets(TreePreferencesUtils.getBoolean(prefs, "monteSumTrialSets"));
        boolean dynamicTrials = TreePreferencesUtils.getDoDynamicTrials(prefs);
        // With dynamic trials the trial count is forced to 1.
        if (dynamicTrials) {
          params.setNumTrials(1);
        }
        params.setDynamicTrials(dynamicTrials);
      }

      eval = helper.runMicrosim(params.build(node));
    }
    return eval;
  }

  // Decision nodes reachable from the active root without passing through another decision node
  private List<TreeNode> getReachableRoots() {
    // Traversal stops descending at each decision node, so nested decision nodes are excluded; a
    // root chance node with two decision children yields two entries, which update() rejects.
    return ImmutableList.copyOf(
        Iterables.filter(
            Traverser.<TreeNode>forTree(
                    n -> SemanticUtil.isDecisionNode(n) ? Collections.emptyList() : n.getChildren())
                .depthFirstPreOrder(treeDocument.getActiveRootNode()),
            SemanticUtil::isDecisionNode));
  }

  /**
   * Returns the trimmed labels of the children of the single reachable decision node, or an empty
   * list when there is not exactly one such node, it has no children, or its labels are not all
   * non-empty and distinct.
   */
  List<String> getStrategies() {
    List<TreeNode> roots = getReachableRoots();
    if (roots.size() != 1 || roots.get(0).getChildren().isEmpty()) return Collections.emptyList();

    List<TreeNode> childs = roots.get(0).getChildren();
    // Empty labels are filtered out before counting, so labels "A", "A", "B" give 2 distinct ones
    // against 3 children and the result is empty.
    if (childs.stream()
            .map(TreeNode::getLabelTrimmed)
            .filter(l -> !StringUtil.isEmpty(l))
            .distinct()
            .count()
        != childs.size()) return Collections.emptyList();

    return childs.stream().map(TreeNode::getLabelTrimmed).collect(Collectors.toList());
  }

  /**
   * The result is cast to Boolean and unboxed, so any other return type fails with an exception.
   */
  private static boolean checkLicense() {
    return (Boolean) LicenseManager.get(643032386, new Object[0]);
  }

  /**
   * Validating variant, used when an editor or tab change may have altered the configuration.
   */
  void update(boolean save) {
    update(save, true);
  }

  /**
   * Refreshes formatting, validates the configuration into one status message, sets the Run button
   * and label, and when save is true rewrites the first calibration set from the three editors.
   */
  void update(boolean save, boolean validate) {
    if (!doUpdate) return;
    doUpdate = false;

    // Reloaded on each call so changes to the numeric format preferences apply to parsing and
    // formatting.
    nf = new TreePreferences(treeDocument).getPrefsCache().getNumericFormattingHelper();

    List<String> messages = new ArrayList<>();

    if (validate) {
      // Returns early and must restore doUpdate first, or every later update would be ignored.
      if (!checkLicense()) {
        setMessage(MSG_ERROR, "The current license doesn't allow to run Calibration.");
        runButton.setEnabled(false);
        messageLabel.setForeground(ColorConstants.red);
        messageLabel.setText(statusMessage.right());
        doUpdate = true;
        return;
      }

      // Checks run in order and only the first failing structural check is reported.
      List<TreeNode> roots = getReachableRoots();
      if (roots.isEmpty())
        messages.add("There are no available Decision nodes for calibration.");
      else if (roots.size() > 1)
        messages.add("There must be no more than one Decision node accessible directly from the root.");
      else if (roots.get(0).getChildren().isEmpty()) messages.add("No strategies available.");
      else if (getStrategies().isEmpty())
        messages.add("Strategies must have unique non-empty labels.");
      else if (getOptAlgorithm() == CalibrationAnalysis.OptType.BOBYQA && inputsEditor.getInput().size() < 2)
        messages.add("BOBYQA algorithm requires at least 2 input parameters.");
      else if (inputsEditor.getInput().isEmpty())
        messages.add("You must select at least one input variable for optimization.");

      else {
        // errMsg names the first tab that has errors in Setup, Inputs, Targets order, for use when
        // the selected tab has none of its own.
        String errMsg = "";
        if (!setupEditor.getErrors().isEmpty()) errMsg = "There is an error in the Setup tab";
        else if (!inputsEditor.getErrors().isEmpty()) errMsg = "There is an error in the Inputs tab";
        else if (!targetsEditor.getErrors().isEmpty()) errMsg = "There is an error in the Targets tab";

        // Detailed errors are listed only for the selected tab; for example, on the Targets tab
        // with only Inputs errors the message is "There is an error in the Inputs tab".
        if (folder.getSelectionIndex() == 0 && !setupEditor.getErrors().isEmpty())
          messages.addAll(setupEditor.getErrors());
        else if (folder.getSelectionIndex() == 1 && !inputsEditor.getErrors().isEmpty())
          messages.addAll(inputsEditor.getErrors());
        else if (folder.getSelectionIndex() == 2 && !targetsEditor.getErrors().isEmpty())
          messages.addAll(targetsEditor.getErrors());

        if (messages.isEmpty() && !errMsg.isEmpty()) messages.add(errMsg);
      }

      // Clears only an error message; an info message such as the progress text stays.
      if (messages.isEmpty()) {
        if (statusMessage.left() == MSG_ERROR) setMessage(MSG_INFO, "");
      } else if (messages.size() > 1) {
        // Shows the first message and puts the rest in the tooltip; three messages give "(hover to
        // see 2 more)".
        setMessage(
            MSG_ERROR, messages.get(0) + " (hover to see " + (messages.size() - 1) + " more)");
        messageLabel.setToolTipText(
            messages.stream().skip(1).collect(Collectors.joining("\n")));
      } else {
        setMessage(MSG_ERROR, messages.get(0));
        messageLabel.setToolTipText(null);
      }
    }

    // Without validation messages stays empty, so Run then depends only on whether a calibration
    // is running.
    runButton.setEnabled(messages.isEmpty() && (action == null || !action.isRunning()));

    // The tooltip is cleared for info messages so a stale error list does not remain.
    if (statusMessage.left() == MSG_ERROR) messageLabel.setForeground(ColorConstants.red);
    else {
      messageLabel.setForeground(ColorConstants.black);
      messageLabel.setToolTipText(null);
    }
    messageLabel.setText(statusMessage.right());

    // Saving runs synchronously on the current display inside a model transaction.
    if (save)
      Display.getCurrent()
          .syncExec(
              () ->
                  EMFUtil.doInTransaction(
                      treeDocument,
                      "Saving calibration data",
                      true,
                      () -> {
                        EList<CalibrationSet> calibrationSets = treeDocument.getCalibrationSets();
                        // Creates the first calibration set if the document has none, since only
                        // index 0 is ever read or written.
                        if (calibrationSets.isEmpty())
                          calibrationSets.add(TreeFactory.eINSTANCE.createCalibrationSet());
                        CalibrationSet calibration = calibrationSets.get(0);

                        // Clears parameters, inputs and targets so each editor writes its full
                        // state instead of merging with older entries.
                        calibration.getCalibrationParameter().clear();
                        calibration.getInputs().clear();
                        calibration.getTargets().clear();

                        setupEditor.saveData(calibration);
                        inputsEditor.saveData(calibration);
                        targetsEditor.saveData(calibration);
                      }));

    // Re-arms the guard only after saving, so model change notices raised by the save cannot start
    // a nested update.
    doUpdate = true;
  }

  public Control getControl() {
    return control;
  }

  public void setFocus() {}
}
