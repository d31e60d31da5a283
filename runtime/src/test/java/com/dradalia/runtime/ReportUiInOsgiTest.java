package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.ReportSteps.*;
import static com.dradalia.runtime.TestModels.decisionTree;
import static com.dradalia.runtime.TestModels.markovModel;
import static com.dradalia.runtime.TestModels.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.Correlation;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.runtime.TestModels.ReportSteps;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.core.analysis.WayData;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.AnalysisType;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.StoredAnalysis;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.MarkovCohortAnalysisJob;
import com.dradalia.treeagepro.report.job.MonteCarloAnalysisJob;
import com.dradalia.treeagepro.report.rankings.RankingsAnalysis;
import com.dradalia.treeagepro.ui.report.dialogs.ReportPreferencesDialog;
import com.dradalia.treeagepro.ui.report.dialogs.pages.ReportFilterEditorDialog;
import com.dradalia.treeagepro.ui.report.dialogs.pages.ReportFilterPage;
import com.dradalia.treeagepro.ui.report.dialogs.widgets.SensitivityAnalysisSetupEditor;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.MonteCarloFilteredAction;
import com.dradalia.treeagepro.ui.report.actions.ReportMarkovCohortDBAction;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityOneWayReportAction;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.TornadoChartReportAction;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportEditor;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.MonteCarloActionContributor;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The ui.report bundle's report UI in the running program (development mode, under Xvfb): an analysis runs as its
 * report action runs it, and its report opens in the report editor (com.dradalia.treeagepro.ui.report.editor) with the
 * numbers the analysis computed. The bodies run in the report UI bundle on the test thread and reach the UI through the
 * display. The model: Treat (chance: Cured 100 at 0.3, Not cured 50) against Wait (60).
 */
class ReportUiInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    private static final String REPORT_UI = "com.dradalia.treeagepro.ui.report";

    @AfterEach
    void clear() {
        System.clearProperty(Jobs.JOB);
    }

    private static void run(String job) throws Exception {
        System.setProperty(Jobs.JOB, job);
        WORKBENCH.runIn(REPORT_UI, Jobs.class);
    }

    @Test
    void rankingsReportOpensInTheReportEditorWithTheComputedValues() throws Exception {
        run("rankings");
    }

    @Test
    void reportFilterEditorsFilterAppliesToTheMonteCarloReport() throws Exception {
        run("filter");
    }

    @Test
    void storedAnalysisSequenceRunsEachAnalysisInTurn() throws Exception {
        run("sequence");
    }

    @Test
    void clearingTheFilterMarksTheMonteCarloReportUnfiltered() throws Exception {
        run("unfilter");
    }

    @Test
    void reportFilterEditorKeepsTheActivePayoffNumberWhenOnlyItIsListed() throws Exception {
        run("filterPayoff");
    }

    @Test
    void sensitivitySetupLeavesTheRangeOfACorrelatedVariableNotDefinedAtTheWaysNodes() throws Exception {
        run("correlated");
    }

    /** The jobs, picked by the system property {@link #JOB}. */
    public static final class Jobs implements Callable<Void> {
        static final String JOB = "reportui.job";

        @Override
        public Void call() throws Exception {
            // each job starts with no editor open
            ui(() -> page().closeAllEditors(false));
            switch (System.getProperty(JOB)) {
                case "rankings" -> rankings();
                case "filter" -> filter();
                case "analyses" -> analyses();
                case "sequence" -> sequence();
                case "unfilter" -> unfilter();
                case "filterPayoff" -> filterPayoff();
                case "correlated" -> correlated();
                default -> throw new IllegalArgumentException(System.getProperty(JOB));
            }
            return null;
        }

        /**
         * Rankings as the rankings action runs it (its job computes them, then the action opens report "ranks"):
         * the report editor shows the text report viewer's table with Treat 65 ranked above Wait 60.
         */
        static void rankings() throws Exception {
            TreeDocument doc = decisionTree("0.3");
            AnalysisReportEditorInput input = new AnalysisReportEditorInput(doc.getActiveRootNode(), "ranks", 0);
            input.setReportParameters(new ReportParameters());
            SimpleParams params = (SimpleParams) input.getContextObject();
            AnalysisNode node = params.getSelection().get(0);
            RankingsAnalysis.runRankings(node, input.getReportParameters(), params,
                node.getTreeDocumentProxy().getPreferences().getTreePreferencesCache());
            IEditorPart editor = open(input);
            assertEquals(List.of(List.of("Rank", "Strategy", "Value", "Incremental Value"), List.of("1", "Treat", "65.00", ""),
                List.of("2", "Wait", "60.00", "5.00")), table(editor));
        }

        /**
         * Monte Carlo, 400 trials (seed 3), opened as report "montecarlo-summary-text"; then the report's filter action:
         * in its report preferences dialog a filter is added with the report filter editor ("payoff(1) > 75", the
         * trials in which Treat cured) and applied. The report then shows the filtered trials: Treat 100, Wait 60.
         */
        static void filter() throws Exception {
            TreeDocument doc = decisionTree("0.3");
            AnalysisReportEditorInput input = new AnalysisReportEditorInput(doc.getActiveRootNode(), "montecarlo-summary-text", 0);
            ReportParameters params = new ReportParameters();
            params.putDataProviderParameter("seedRandomNumberGenerator", true);
            params.putDataProviderParameter("generatorSeed", 3);
            params.putDataProviderParameter("numTrials", 400);
            input.setReportParameters(params);
            MonteCarloAnalysisJob job = new MonteCarloAnalysisJob(input);
            IStatus status = job.run(new NullProgressMonitor());
            assertTrue(status.isOK(), status::getMessage);
            MonteCarloOutputRawData data = MonteCarloOutput.getFromReportParameters(params).getData();
            int cured = 0;
            for (int trial = 0; trial < 400; trial++) {
                cured += data.getRawValue(0, 0, trial) == 100 ? 1 : 0;
            }
            job.storeData(new NullProgressMonitor(), params);
            IEditorPart editor = open(input);
            List<List<String>> before = table(editor);
            assertEquals(List.of("Statistic", "Treat", "Wait"), before.get(0));
            assertEquals(List.of(400.0, 400.0), values(before, "Size (n)"));

            IAction action = ui(() -> {
                for (ToolBar bar : findAll(editor.getSite().getShell(), ToolBar.class)) {
                    for (ToolItem item : bar.getItems()) {
                        if (item.getData() instanceof ActionContributionItem contribution
                                && MonteCarloActionContributor.ACTION_ID.equals(contribution.getAction().getId())) {
                            return contribution.getAction();
                        }
                    }
                }
                return null;
            });
            assertTrue(action != null, "filter action on the report's toolbar");
            Display display = PlatformUI.getWorkbench().getDisplay();
            display.asyncExec(action::run);
            Shell preferences = shell(ReportPreferencesDialog.class);
            display.asyncExec(() -> press(preferences, "Add"));
            Shell filterEditor = shell(ReportFilterEditorDialog.class);
            ui(() -> {
                find(filterEditor, StyledText.class).setText("payoff(1) > 75");
                press(filterEditor, IDialogConstants.OK_LABEL);
                return null;
            });
            ui(() -> {
                press(preferences, "Apply");
                return null;
            });

            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            List<List<String>> after;
            while (!values(after = table(editor), "Size (n)").equals(List.of((double) cured, (double) cured))) {
                assertTrue(System.currentTimeMillis() < end, "not filtered to " + cured + " trials: " + after);
                Thread.sleep(200);
            }
            assertEquals(List.of(100.0, 60.0), values(after, "Mean"));
            assertEquals(List.of(100.0, 60.0), values(after, "Minimum"));
        }

        /**
         * The analysis actions behind the licence check (an unlicensed install refuses them there): each runs its job with
         * the parameters its setup dialog gives, and its job listener opens the report.
         */
        static void analyses() throws Exception {
            // Monte Carlo trials, 400 (seed 3): the dashboard lists each strategy's average, best first
            TreeDocument doc = decisionTree("0.3");
            openModel(doc, "Decision");
            IEditorPart editor = dashboard(doc, 400);
            assertEquals(List.of(List.of("Strategy", "Avg. EV"), List.of("Treat", "66.88"), List.of("Wait", "60.00")), swtTable(editor));
            // its JavaScript chart (a web page in JavaFX) draws each strategy's distribution, its legend giving the means
            assertEquals(List.of("Treat (Mean:\u00a066.88)", "Wait (Mean:\u00a060.00)"),
                chart(editor, "Array.from(document.querySelectorAll('.legend text')).map(t => t.textContent).join('|')"));
            assertEquals(List.of("2"), chart(editor, "document.querySelectorAll('.series-line').length"));

            // 1-way sensitivity on pCure, 0 to 1 in 4 intervals: the dashboard's chart plots Treat 50 + 50 pCure, Wait 60
            TreeDocument sensitivity = decisionTree("pCure");
            variable(sensitivity, "pCure", "0.3");
            openModel(sensitivity, "Sensitivity");
            Object oneWay = action(SensitivityOneWayReportAction.class);
            AnalysisReportEditorInput sensInput = ReportSteps.call(oneWay, SensitivityOneWayReportAction.class, "getReportDataContext");
            sensitivityRange(sensInput.getReportParameters(), 0, "pCure", 0, 1, 4);
            editor = opened(() -> runSensitivity(oneWay, sensInput));
            assertEquals(List.of("0:50 0.25:62.5 0.5:75 0.75:87.5 1:100", "0:60 0.25:60 0.5:60 0.75:60 1:60"), chart(editor, SERIES));

            // tornado on pCure 0.1 to 0.5 and w (Wait's value) 50 to 70: its dashboard (the bars drawn on a canvas) for both strategies
            sensitivity.getActiveRootNode().getChildren().get(1).getPayoffs().get(0).setValue("w");
            variable(sensitivity, "w", "60");
            openModel(sensitivity, "Tornado");
            Object tornado = action(TornadoChartReportAction.class);
            AnalysisReportEditorInput tornadoInput = ReportSteps.call(tornado, SensitivityOneWayReportAction.class, "getReportDataContext");
            sensitivityRange(tornadoInput.getReportParameters(), 0, "pCure", 0.1, 0.5, 2);
            sensitivityRange(tornadoInput.getReportParameters(), 1, "w", 50, 70, 2);
            tornadoInput.getReportParameters().putDataProviderParameter("extendBars", false);
            editor = opened(() -> runSensitivity(tornado, tornadoInput));
            List<String> shown = labels(editor);
            assertEquals(List.of("Analysis type:", "Tornado"), shown.subList(shown.lastIndexOf("Tornado") - 1, shown.lastIndexOf("Tornado") + 1));
            assertEquals("2", shown.get(shown.lastIndexOf("Strategies:") + 1));

            // Markov cohort, 10% of Well dying each cycle: the dashboard's state probability chart (Well, Dead by stage)
            openModel(markovModel("3"), "Markov");
            Object markov = action(ReportMarkovCohortDBAction.class);
            AnalysisReportEditorInput markovInput = ReportSteps.call(markov, ReportMarkovCohortDBAction.class, "getReportDataContext");
            editor = opened(() -> {
                ReportSteps.call(markov, ReportMarkovCohortDBAction.class, "setReportParameters", markovInput);
                MarkovCohortAnalysisJob job = new MarkovCohortAnalysisJob(markovInput);
                ReportSteps.call(markov, ReportMarkovCohortDBAction.class, "addJobChangeListener", markovInput, job);
                job.schedule();
                return null;
            });
            assertEquals(List.of("0:1 1:0.9 2:0.81 3:0.729", "0:0 1:0.1 2:0.19 3:0.271"), chart(editor, SERIES));
        }

        /**
         * A stored sequence of two stored rankings analyses (the root, then Treat), run by the run-stored-analysis command
         * on the model open in the tree editor: the sequence runs each analysis in turn through its report action, which
         * refuses it for this unlicensed install, and goes on with the next.
         */
        static void sequence() throws Exception {
            TreeDocument doc = decisionTree("0.3");
            StoredAnalysisPrefs stored = new StoredAnalysisPrefs(doc.getPreferenceSets().get(0));
            stored.getItems().add(new StoredAnalysis(AnalysisType.ASIMPLE, "RankRoot", "", null, null, "analysis=Rankings\nnode=$"));
            stored.getItems().add(new StoredAnalysis(AnalysisType.ASIMPLE, "RankTreat", "", null, null, "analysis=Rankings\nnode=$1"));
            stored.getItems().add(new StoredAnalysis(AnalysisType.ASEQUENCE, "Both", "", "RankRoot\nRankTreat", null, null));
            stored.saveItems();
            openModel(doc, "Stored");
            ui(() -> {
                ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
                ParameterizedCommand command = ParameterizedCommand.generateCommand(
                    commands.getCommand("com.dradalia.treeagepro.ui.report.runStoredAnalysis"), Map.of("storedAnalysisName", "Both"));
                PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                    try {
                        PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
                return null;
            });
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                Shell message = shell(ErrorDialog.class);
                shown.add(ui(() -> {
                    String text = findAll(message, Label.class).stream().map(Label::getText).filter(t -> !t.isEmpty())
                        .reduce("", String::concat);
                    ((ErrorDialog) message.getData()).close();
                    return text;
                }));
            }
            assertEquals(List.of("The license does not support analysis.", "The license does not support analysis."), shown);
        }

        /**
         * Monte Carlo, 100 trials, opened as report "montecarlo-summary-text"; its filter action run with
         * "payoff(1) > 75", then with no query (the filter cleared): the report is marked filtered, then unfiltered.
         */
        static void unfilter() throws Exception {
            TreeDocument doc = decisionTree("0.3");
            AnalysisReportEditorInput input = new AnalysisReportEditorInput(doc.getActiveRootNode(), "montecarlo-summary-text", 0);
            ReportParameters params = new ReportParameters();
            params.putDataProviderParameter("numTrials", 100);
            input.setReportParameters(params);
            MonteCarloAnalysisJob job = new MonteCarloAnalysisJob(input);
            IStatus status = job.run(new NullProgressMonitor());
            assertTrue(status.isOK(), status::getMessage);
            job.storeData(new NullProgressMonitor(), params);
            open(input);
            assertEquals(List.of("true", "false"), List.of(filtered(input, "payoff(1) > 75"), filtered(input, null)));
        }

        /** The report's "filtered" flag once its filter action (as the report's filter dialog runs it) has run with the query. */
        static String filtered(AnalysisReportEditorInput input, String query) throws Exception {
            CountDownLatch done = new CountDownLatch(1);
            ui(() -> {
                MonteCarloFilteredAction action = new MonteCarloFilteredAction(page(), input, done::countDown);
                action.init();
                action.setFilterQuery(query);
                action.run();
                return null;
            });
            assertTrue(done.await(1, TimeUnit.MINUTES), "filtering not done");
            return ui(() -> (String) input.getReportParameters().getReportDesignParameters().get("filtered"));
        }

        /**
         * Simple calculation on payoff 3 of 3, extra payoffs not calculated: the report filter editor lists payoff 3
         * alone, shows it as the active payoff and keeps its number with the expression.
         */
        static void filterPayoff() throws Exception {
            TreeDocument doc = decisionTree("0.3");
            TreePreferencesUtils.setNumberOfEnabledPayoff(doc.getActivePreferencesSet(), 3);
            TreePreferencesUtils.setPref(doc.getActivePreferencesSet(), "mainPayoff", "3");
            assertEquals("payoff(1) > 75;3", ui(() -> {
                Constructor<ReportFilterEditorDialog> create = ReportFilterEditorDialog.class.getDeclaredConstructor(
                    Shell.class, TreePreferencesCache.class, ReportFilterPage.FilterElementsInfo.class);
                create.setAccessible(true);
                ReportFilterEditorDialog dialog = create.newInstance(page().getWorkbenchWindow().getShell(),
                    new TreePreferencesCache(doc.getActivePreferencesSet()), new ReportFilterPage.FilterElementsInfo());
                dialog.create();
                findAll(dialog.getShell(), StyledText.class).get(0).setText("payoff(1) > 75");
                press(dialog.getShell(), IDialogConstants.OK_LABEL);
                return dialog.getValueToEdit();
            }));
        }

        /**
         * A 1-way sensitivity on pCure (defined at the root) correlated with w (Wait's value, defined at Wait alone):
         * the setup editor fills pCure's range from the root, and leaves w's range unset.
         */
        static void correlated() throws Exception {
            TreeDocument doc = decisionTree("pCure");
            TreeNode root = doc.getActiveRootNode();
            variable(doc, "pCure", "0.3");
            variable(doc, "w", "60");
            root.getChildren().get(1).getDefinitions().add(root.getDefinitions().get(1));
            WayData.SensitivityWayDataFactory ways = new WayData.SensitivityWayDataFactory(1, root,
                new TreePreferencesCache(doc.getActivePreferencesSet()), false);
            WayData way = ways.createWayData("pCure");
            Shell shell = ui(() -> new Shell(PlatformUI.getWorkbench().getDisplay()));
            SensitivityAnalysisSetupEditor editor = ui(() -> new SensitivityAnalysisSetupEditor(shell, root, ways, null, false));
            // w correlated with pCure, and pCure chosen again for the way, which derives the ranges
            Variable pCure = doc.findVariable("pCure");
            Correlation correlation = TreeFactory.eINSTANCE.createCorrelation();
            correlation.setVariable(doc.findVariable("w"));
            pCure.getCorrelations().add(correlation);
            way.set(pCure, root);
            Method fixRange = SensitivityAnalysisSetupEditor.class.getDeclaredMethod("fixRange", WayData.class, TreeDocument.class);
            fixRange.setAccessible(true);
            // off the display thread, which a derivation that never ends would hold
            CompletableFuture.runAsync(() -> {
                try {
                    fixRange.invoke(editor, way, doc);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }).get(1, TimeUnit.MINUTES);
            ui(() -> {
                shell.dispose();
                return null;
            });
            assertEquals(0.3, pCure.getSensitivityRanges().get(0).getHighValue(), 1e-9);
            assertTrue(doc.findVariable("w").getSensitivityRanges().isEmpty());
        }

        /** The points of each series of the chart's data (x:y), a series a part. */
        static final String SERIES = "chartObject.loadData().map(s => s.map(p => p[0] + ':' + p[1]).join(' ')).join('|')";

        /** The texts of the labels the editor shows. */
        static List<String> labels(IEditorPart editor) throws Exception {
            return ui(() -> findAll(editor.getSite().getShell(), Label.class).stream().map(Label::getText).toList());
        }

        /** Dimension n of a sensitivity analysis as its setup dialog hands it on. */
        static void sensitivityRange(ReportParameters params, int n, String variable, double low, double high, int intervals) {
            TestModels.Analyses.sensitivityRange(params, n, variable, low, high, intervals);
            // as the dialog gives it: in both maps
            params.putDataProviderParameter("variableId", variable);
            params.putReportDesignParameter("variableId", variable);
        }

        /** The rows (header first) of the first SWT table the editor shows, once it shows one with rows. */
        static List<List<String>> swtTable(IEditorPart editor) throws Exception {
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            while (true) {
                List<List<String>> rows = ui(() -> {
                    Table table = find(editor.getSite().getShell(), Table.class);
                    if (table == null || table.getItemCount() == 0) {
                        return null;
                    }
                    List<List<String>> result = new ArrayList<>();
                    List<String> header = new ArrayList<>();
                    for (TableColumn column : table.getColumns()) {
                        header.add(column.getText());
                    }
                    result.add(header);
                    for (TableItem item : table.getItems()) {
                        List<String> row = new ArrayList<>();
                        for (int c = 0; c < header.size(); c++) {
                            row.add(item.getText(c));
                        }
                        result.add(row);
                    }
                    return result;
                });
                if (rows != null) {
                    return rows;
                }
                assertTrue(System.currentTimeMillis() < end, "no table shown");
                Thread.sleep(200);
            }
        }

        /** The numbers of the table's row whose first cell is the label. */
        static List<Double> values(List<List<String>> rows, String label) {
            for (List<String> row : rows) {
                if (row.get(0).equals(label)) {
                    return row.subList(1, row.size()).stream().map(c -> Double.parseDouble(c.replace(",", ""))).toList();
                }
            }
            throw new AssertionError("no row " + label + ": " + rows);
        }

        /** The shell of the open dialog of the type, once it is open. */
        static Shell shell(Class<?> dialog) throws Exception {
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            while (true) {
                Shell shell = ui(() -> {
                    for (Shell s : PlatformUI.getWorkbench().getDisplay().getShells()) {
                        if (dialog.isInstance(s.getData()) && s.isVisible()) {
                            return s;
                        }
                    }
                    return null;
                });
                if (shell != null) {
                    return shell;
                }
                assertTrue(System.currentTimeMillis() < end, dialog.getSimpleName() + " not open");
                Thread.sleep(200);
            }
        }

        /** Presses the shell's button with the label, as a click does. */
        static void press(Shell shell, String label) {
            for (Button button : findAll(shell, Button.class)) {
                if (label.equals(button.getText())) {
                    button.notifyListeners(SWT.Selection, new Event());
                    return;
                }
            }
            throw new AssertionError("no button " + label);
        }

        // --- the UI, reached through the display ---

        /** Opens the report editor on the input as the report actions do; the editor opened. */
        static IEditorPart open(AnalysisReportEditorInput input) throws Exception {
            IEditorPart editor = ui(() -> {
                ReportEditorFactory.openReportEditor(page(), input);
                return page().getActiveEditor();
            });
            assertInstanceOf(ReportEditor.class, editor);
            return editor;
        }

        /** The rows (header first) of the first NatTable the editor shows, once it shows one. */
        static List<List<String>> table(IEditorPart editor) throws Exception {
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            while (true) {
                List<List<String>> rows = ui(() -> {
                    NatTable table = find(editor.getSite().getShell(), NatTable.class);
                    if (table == null) {
                        return null;
                    }
                    List<List<String>> result = new ArrayList<>();
                    for (int r = 0; r < table.getRowCount(); r++) {
                        List<String> row = new ArrayList<>();
                        for (int c = 0; c < table.getColumnCount(); c++) {
                            Object value = table.getDataValueByPosition(c, r);
                            row.add(value == null ? "" : value.toString());
                        }
                        result.add(row);
                    }
                    return result;
                });
                if (rows != null) {
                    return rows;
                }
                assertTrue(System.currentTimeMillis() < end, "no table shown");
                Thread.sleep(200);
            }
        }

    }
}
