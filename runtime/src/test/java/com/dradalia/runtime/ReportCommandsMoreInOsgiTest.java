package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.ReportSteps.*;
import static com.dradalia.runtime.TestModels.branch;
import static com.dradalia.runtime.TestModels.decisionTree;
import static com.dradalia.runtime.TestModels.document;
import static com.dradalia.runtime.TestModels.node;
import static com.dradalia.runtime.TestModels.numbered;
import static com.dradalia.runtime.TestModels.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.model.tree.VariableSet;
import com.dradalia.runtime.TestModels.ReportSteps;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.AnalysisType;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs.StoredAnalysis;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbDistParams;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbabilityDistributionAnalysis;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbabilityDistributionFactory;
import com.dradalia.treeagepro.graph.histogram.ProbDistData;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.report.actions.AbstractReportAction;
import com.dradalia.treeagepro.ui.report.actions.ReportCostEffectJSGraphAction;
import com.dradalia.treeagepro.ui.report.actions.ReportNMBvsWTPAction;
import com.dradalia.treeagepro.ui.report.actions.ReportNMBvsWTPJSAction;
import com.dradalia.treeagepro.ui.report.actions.ReportProbDistHistAction;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.model.tree.PriceThresholdPreferences;
import com.dradalia.model.tree.PriceThresholdVariable;
import com.dradalia.treeagepro.analysis.node.DecisionAnalysisNode;
import com.dradalia.treeagepro.analysis.pricethreshold.PriceThresholdAnalysis;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.rankings.RankingsAnalysis;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.reports.sequences.StoredAnalysisPage;
import com.dradalia.treeagepro.report.job.MonteCarloAnalysisJob;
import com.dradalia.treeagepro.ui.reports.util.ReportEditorFactory;
import com.dradalia.treeagepro.ui.report.actions.VariableSetDiffsAction;
import com.dradalia.treeagepro.ui.report.pricethreshold.PriceThresholdReportAction;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.partsa.PartSAReportAction;
import com.dradalia.treeagepro.ui.reports.partsa.PartSATimeReportAction;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The ui.report bundle's analysis commands that no other test runs, in the running program (development mode, under
 * Xvfb), begun behind their licence or module checks as ReportUiInOsgiTest begins them.
 */
class ReportCommandsMoreInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @AfterEach
    void clear() {
        System.clearProperty(Jobs.JOB);
    }

    private static void run(String job) throws Exception {
        System.setProperty(Jobs.JOB, job);
        WORKBENCH.runIn("com.dradalia.treeagepro.ui.report", Jobs.class);
    }

    @Test
    void costEffectivenessCommandsAreDisabledWithoutTheCostEffectivenessModule() throws Exception {
        run("ceGate");
    }

    @Test
    void partitionedSurvivalTimeReportIsRefusedByTheLicenceAndShowsTheAreaUnderEachCurve() throws Exception {
        run("partSA");
    }

    @Test
    void variableSetDifferencesReportListsTheValuesThatDifferAndLeadsBackToTheTree() throws Exception {
        run("varSetDiffs");
    }

    @Test
    void probabilityDistributionIsRefusedByTheLicenceAndBehindItGivesEachOutcomesProbability() throws Exception {
        run("probDist");
    }

    @Test
    void reportToolbarDecimalFormatCommandReformatsTheMonteCarloReport() throws Exception {
        run("toolbar");
    }

    @Test
    void savingAReportInTheWorkspaceIsRefusedByTheLicence() throws Exception {
        run("saveInWorkspace");
    }

    @Test
    void storedAnalysesPreferencesCommandOpensTheTreePreferencesAtTheStoredAnalysesPage() throws Exception {
        run("storedPreferences");
    }

    @Test
    void storedSequenceScriptKeepsTheTypedCaseOfAVariableStepAndCallsTheStoredAnalysisByItsName() throws Exception {
        run("sequenceScript");
    }

    @Test
    void duplicatingAStoredAnalysisKeepsItsPreferenceSet() throws Exception {
        run("duplicateStored");
    }

    @Test
    void workbookExportCommandIsDisabledByTheLicence() throws Exception {
        run("workbookExport");
    }

    @Test
    void priceThresholdAnalysisBehindTheModuleGateFindsThePriceMeetingEachWillingnessToPay() throws Exception {
        run("priceThreshold");
    }

    /** The jobs, picked by the system property {@link #JOB}. */
    public static final class Jobs implements Callable<Void> {
        static final String JOB = "reportcommandsmore.job";

        @Override
        public Void call() throws Exception {
            ui(() -> page().closeAllEditors(false));
            switch (System.getProperty(JOB)) {
                case "ceGate" -> ceGate();
                case "partSA" -> partSA();
                case "varSetDiffs" -> varSetDiffs();
                case "probDist" -> probDist();
                case "toolbar" -> toolbar();
                case "saveInWorkspace" -> saveInWorkspace();
                case "storedPreferences" -> storedPreferences();
                case "sequenceScript" -> sequenceScript();
                case "duplicateStored" -> duplicateStored();
                case "workbookExport" -> workbookExport();
                case "priceThreshold" -> priceThreshold();
                default -> throw new IllegalArgumentException(System.getProperty(JOB));
            }
            return null;
        }

        /**
         * A model set to the cost-effectiveness method, its decision node selected: without the cost-effectiveness
         * module (bundle com.dradalia.treeagepro.ce) it reads as simple, so the CE graph, both NMB vs WTP and the price
         * threshold actions stay disabled and say when they are enabled.
         */
        static void ceGate() throws Exception {
            TreeDocument doc = decisionTree("0.3");
            var prefs = doc.getActivePreferencesSet();
            TreePreferencesUtils.setPref(prefs, "calcType", PrefConst.V_COST_EFFECTIVENESS);
            TreePreferencesUtils.setPref(prefs, "ceCostPayoff", "1");
            TreePreferencesUtils.setPref(prefs, "ceEffPayoff", "2");
            TreePreferencesUtils.setNumberOfEnabledPayoff(prefs, 2);
            openModel(doc, "CostEffectiveness");
            for (Class<?> type : List.of(ReportCostEffectJSGraphAction.class, ReportNMBvsWTPAction.class,
                ReportNMBvsWTPJSAction.class, PriceThresholdReportAction.class)) {
                IAction action = (IAction) action(type);
                ui(() -> action.getClass().getMethod("refresh").invoke(action));
                assertFalse(ui(action::isEnabled), type::getSimpleName);
                assertTrue(ui(action::getToolTipText).matches("Enabled for C/?E models when Decision node is selected"),
                    type::getSimpleName);
            }
        }

        /**
         * A partitioned survival model (PFS exp(-0.2 t) earning 1, Progressed exp(-0.1 t) earning 0.5, horizon 10): the
         * time report action refuses it for this unlicensed install; behind that check its job fills the time table
         * and the report (a row per state and a summary per year) shows, at the horizon, each state's cumulative area
         * under its curve (the horizon in all) and the rewards earned.
         */
        static void partSA() throws Exception {
            TreeNode partSA = node(NodeType.PART_SA_NODE, "Survival");
            TerminationCondition horizon = TreeFactory.eINSTANCE.createTerminationCondition();
            horizon.setSet(1);
            horizon.setValue("10");
            partSA.getTerminations().add(horizon);
            partSAState(partSA, "PFS", "exp(-0.2 * _time)", "1");
            partSAState(partSA, "Progressed", "exp(-0.1 * _time)", "0.5");
            openModel(numbered(document(partSA)), "PartSA");
            Object action = action(PartSATimeReportAction.class);
            InvocationTargetException refused = assertThrows(InvocationTargetException.class,
                () -> ReportSteps.call(action, PartSAReportAction.class, "doRun", new NullProgressMonitor()));
            assertTrue(refused.getCause().getMessage().contains("license doesn't allow running analysis with PartSA nodes"),
                refused.getCause()::toString);

            IReportContextEditorInput<?> input = ReportSteps.call(action, PartSATimeReportAction.class, "getReportDataContext");
            assertTrue((Boolean) ReportSteps.call(action, PartSATimeReportAction.class, "setReportParameters", input));
            IStatus status = ReportSteps.call(action, PartSAReportAction.class, "runJob", input, new NullProgressMonitor());
            assertTrue(status.isOK(), status::toString);
            IEditorPart editor = opened(() -> ReportSteps.call(action, AbstractReportAction.class, "openReport", input));
            // room for every row and column of the table
            ui(() -> {
                editor.getSite().getShell().setSize(3000, 2400);
                editor.getSite().getShell().layout(true, true);
                return null;
            });
            List<List<String>> rows = natTable(editor);
            double pfs = (1 - Math.exp(-2)) / 0.2;
            double progressed = (1 - Math.exp(-1)) / 0.1 - pfs;
            assertEquals(pfs, last(rows, "State under Curve PFS", 6), 1e-3);
            assertEquals(progressed, last(rows, "State under Curve Progressed", 6), 1e-3);
            assertEquals(List.of("Cum\nArea under\nthe Curve", "Cum\nEV"), List.of(rows.get(0).get(6), rows.get(0).get(8)));
            assertEquals(10, last(rows, "Summary", 6), 1e-3);
            assertEquals(pfs + 0.5 * progressed, last(rows, "Summary", 8), 1e-2);
        }

        /** A PartSA state with its survival expression and its payoff 1 reward per unit of time. */
        static void partSAState(TreeNode partSA, String label, String survival, String rate) {
            TreeNode state = branch(partSA, NodeType.TERMINAL_NODE, label, survival);
            MarkovStateData data = TreeFactory.eINSTANCE.createMarkovStateData();
            StateRewards rewards = TreeFactory.eINSTANCE.createStateRewards();
            rewards.setSet(1);
            rewards.getRateOrAdd().setValue(rate);
            data.getRewards().add(rewards);
            state.setMarkovData(data);
        }

        /** The number in the column of the last row of the state. */
        static double last(List<List<String>> rows, String state, int column) {
            List<String> row = rows.stream().filter(r -> r.get(0).equals(state)).reduce((a, b) -> b).orElseThrow();
            return Double.parseDouble(row.get(column).replace(",", "").replace("%", ""));
        }

        /**
         * Variable sets Base (the active one: pCure 0.3, w 60 at the root) and High (pCure 0.5, w 60): the variable set
         * differences command opens its report with pCure's value in each set (w, the same in both, is left out); then
         * the report's go-to-tree command brings the model's tree editor back to the front.
         */
        static void varSetDiffs() throws Exception {
            TreeDocument doc = decisionTree("pCure");
            variable(doc, "pCure", "0.3");
            doc.getActiveRootNode().getChildren().get(1).getPayoffs().get(0).setValue("w");
            variable(doc, "w", "60");
            VariableSet base = TreeFactory.eINSTANCE.createVariableSet();
            base.setName("Base");
            base.setActive(true);
            VariableSet high = TreeFactory.eINSTANCE.createVariableSet();
            high.setName("High");
            high.setIndex(1);
            for (String[] definition : List.of(new String[] {"pCure", "0.5"}, new String[] {"w", "60"})) {
                VariableDefinition d = TreeFactory.eINSTANCE.createVariableDefinition();
                d.setVariable(definition[0]);
                d.setValue(definition[1]);
                high.getDefinitions().add(d);
            }
            doc.getVariableSets().addAll(List.of(base, high));
            openModel(doc, "VariableSets");
            IEditorPart tree = ui(() -> page().getActiveEditor());
            IAction action = (IAction) action(VariableSetDiffsAction.class);
            IEditorPart editor = opened(() -> ui(() -> {
                action.getClass().getMethod("refresh").invoke(action);
                action.run();
                return null;
            }));
            List<List<String>> rows = natTable(editor);
            assertEquals(2, rows.size(), rows::toString);
            assertEquals("pCure", rows.get(1).get(0));
            assertEquals(List.of(0.3, 0.5), rows.get(1).subList(rows.get(1).size() - 2, rows.get(1).size()).stream()
                .map(Double::parseDouble).toList(), rows::toString);

            assertFalse(ui(() -> page().isPartVisible(tree)));
            ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
                .executeCommand("com.dradalia.treeagepro.ui.report.goToTree", null));
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
            while (!ui(() -> page().isPartVisible(tree))) {
                assertTrue(System.currentTimeMillis() < end, "tree editor not brought to the front");
                Thread.sleep(200);
            }
        }

        /**
         * The probability distribution command: on the decision node (the comparative distributions, no dialog) it is
         * refused for this unlicensed install. Behind that check, on Treat with its setup dialog accepted, the run
         * gives Treat's outcomes 50 at 0.7 and 100 at 0.3 for report "probdist" (its chart's script, probdist-histogram,
         * is not there yet, so the report is not opened here).
         */
        static void probDist() throws Exception {
            openModel(decisionTree("0.3"), "ProbDist");
            Object action = action(ReportProbDistHistAction.class);
            InvocationTargetException refused = assertThrows(InvocationTargetException.class,
                () -> ReportSteps.call(action, ReportProbDistHistAction.class, "doRun", new NullProgressMonitor()));
            assertEquals("The license does not support analysis.", refused.getCause().getMessage());

            ui(() -> {
                TreeDiagramEditor tree = (TreeDiagramEditor) page().getActiveEditor();
                Object treat = tree.getDiagramGraphicalViewer().getEditPartRegistry().values().stream()
                    .filter(p -> p instanceof TreeNodeEditPart n && "Treat".equals(n.getSemanticNode().getLabel()))
                    .findFirst().orElseThrow();
                tree.getDiagramGraphicalViewer().setSelection(new StructuredSelection(treat));
                return null;
            });
            Object[] context = new Object[1];
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                try {
                    context[0] = ReportSteps.call(action, ReportProbDistHistAction.class, "getReportDataContext");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            Shell dialog = shell("Probability Distribution Options");
            ui(() -> {
                button(dialog, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, new Event());
                return null;
            });
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            while (context[0] == null) {
                assertTrue(System.currentTimeMillis() < end, "no report context");
                Thread.sleep(200);
            }
            // the action's run behind its licence checks (the action's, then its parameters' run)
            IReportContextEditorInput<?> input = (IReportContextEditorInput<?>) context[0];
            ProbDistParams params = (ProbDistParams) input.getContextObject();
            input.getReportParameters().putDataProviderParameter("isCumulative", params.isCumulative());
            input.getReportParameters().putDataProviderParameter("isComparative", params.isComparative());
            params.setDataProviderParams(input.getReportParameters().getDataProviderParameters());
            assertEquals(null, params.run()); // the parameters' own licence check
            ProbabilityDistributionAnalysis analysis = new ProbabilityDistributionFactory().doProbDist(params, true, null);
            assertFalse(analysis.isError(), () -> analysis.getErrorData().getErrorDetails());
            List<ProbDistData> data = analysis.getProbDistDataList();
            assertEquals(1, data.size());
            assertEquals(List.of("50.0:0.7", "100.0:0.3"), Arrays.stream(data.get(0).getValues())
                .sorted(java.util.Comparator.comparingDouble(v -> v.value)).map(v -> v.value + ":" + Math.round(v.prob * 1e9) / 1e9)
                .toList());
            assertEquals("probdist", input.getReportId());
        }

        /**
         * Monte Carlo, 400 trials (seed 3), opened as report "montecarlo-summary-text" (Treat's mean 66.875 shown as
         * 66.88): the report toolbar command (reportKind decimalFormat) opens the numeric formatting dialog, and its 4
         * decimal places show the mean in full, 66.875.
         */
        static void toolbar() throws Exception {
            TreeDocument doc = decisionTree("0.3");
            AnalysisReportEditorInput input = new AnalysisReportEditorInput(doc.getActiveRootNode(), "montecarlo-summary-text", 0);
            ReportParameters params = new ReportParameters();
            params.putDataProviderParameter("seedRandomNumberGenerator", true);
            params.putDataProviderParameter("generatorSeed", 3);
            params.putDataProviderParameter("numTrials", 400);
            input.setReportParameters(params);
            MonteCarloAnalysisJob job = new MonteCarloAnalysisJob(input);
            assertTrue(job.run(new NullProgressMonitor()).isOK());
            job.storeData(new NullProgressMonitor(), params);
            IEditorPart summary = opened(() -> ui(() -> {
                ReportEditorFactory.openReportEditor(page(), input);
                return null;
            }));
            assertEquals("66.88", mean(natTable(summary)));
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
                ParameterizedCommand command = ParameterizedCommand.generateCommand(
                    commands.getCommand("com.dradalia.treeagepro.ui.report.openToolbarReport"), Map.of("reportKind", "decimalFormat"));
                try {
                    PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            Shell dialog = shell("Numeric Formatting");
            ui(() -> {
                find(dialog, Spinner.class).setSelection(4);
                button(dialog, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, new Event());
                return null;
            });
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            String shown;
            while (!(shown = mean(natTable(summary))).equals("66.875")) {
                assertTrue(System.currentTimeMillis() < end, "Treat's mean shown as " + shown);
                Thread.sleep(200);
            }
        }

        /**
         * The save-in-workspace command on a report (the rankings of the model, as the rankings action opens them): this
         * unlicensed install refuses it with the licence's message, before any file dialog.
         */
        static void saveInWorkspace() throws Exception {
            TreeDocument doc = decisionTree("0.3");
            AnalysisReportEditorInput input = new AnalysisReportEditorInput(doc.getActiveRootNode(), "ranks", 0);
            input.setReportParameters(new ReportParameters());
            SimpleParams params = (SimpleParams) input.getContextObject();
            AnalysisNode node = params.getSelection().get(0);
            RankingsAnalysis.runRankings(node, input.getReportParameters(), params,
                node.getTreeDocumentProxy().getPreferences().getTreePreferencesCache());
            opened(() -> ui(() -> {
                ReportEditorFactory.openReportEditor(page(), input);
                return null;
            }));
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                try {
                    PlatformUI.getWorkbench().getService(IHandlerService.class)
                        .executeCommand("com.dradalia.treeagepro.ui.report.saveInWorkspace", null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            Shell message = shell("License Information");
            assertTrue(ui(() -> findAll(message, Label.class).stream().anyMatch(
                l -> l.getText().equals("Saving is not available with the current license."))));
            ui(() -> {
                message.close();
                return null;
            });
        }

        /**
         * The stored-analyses preferences command, with the model open in the tree editor: the tree preferences dialog
         * opens at the stored analyses page.
         */
        static void storedPreferences() throws Exception {
            TreePreferencesDialog open = preferencesDialog(decisionTree("0.3"), "StoredPreferences");
            assertTrue(ui(() -> open.getSelectedPage() instanceof StoredAnalysisPage), () -> "page " + open.getSelectedPage());
            ui(() -> open.close());
        }

        /**
         * The stored analyses page: selecting the sequence "--set variable: pCost = Cost_A*2", then "my tree", the
         * sequence editor shows (its tooltip) the script the sequence runs: pCost is defined as typed, and "my tree" calls
         * the stored analysis "My Tree" by the name the script engine binds, My_Tree.
         */
        static void sequenceScript() throws Exception {
            TreePreferencesDialog dialog = storedAnalyses();
            StoredAnalysisPage page = (StoredAnalysisPage) ui(dialog::getSelectedPage);
            String script = ui(() -> {
                select(page, "Steps");
                return findAll(page.getControl(), StyledText.class).get(0).getToolTipText();
            });
            // the step's text either side of "=", as typed (Tree trims the name)
            assertTrue(script.contains("\nTree.defineRootVariable(\"pCost \", \" Cost_A*2\");\n"), script);
            assertTrue(script.contains("\nMy_Tree.run();\n"), script);
            ui(dialog::close);
        }

        /** The stored analyses page: Duplicate on "My Tree" (preference set Alt) gives a copy with the set Alt. */
        static void duplicateStored() throws Exception {
            TreePreferencesDialog dialog = storedAnalyses();
            StoredAnalysisPage page = (StoredAnalysisPage) ui(dialog::getSelectedPage);
            String set = ui(() -> {
                select(page, "My_Tree (\"My Tree\")");
                button((Composite) page.getControl(), "Duplicate").notifyListeners(SWT.Selection, new Event());
                return page.getItems().stream().filter(a -> a.getName().equals("Copy 0 of My Tree")).findFirst().orElseThrow()
                    .getPreferencesSetName();
            });
            assertEquals("Alt", set);
            ui(dialog::close);
        }

        /**
         * The tree preferences dialog the stored-analyses preferences command opens at the stored analyses page, on a
         * model with pCost and Cost_A, the preference set Alt, the stored rankings analysis "My Tree" using Alt, and the
         * sequence Steps: "--set variable: pCost = Cost_A*2", then "my tree".
         */
        static TreePreferencesDialog storedAnalyses() throws Exception {
            TreeDocument doc = decisionTree("0.3");
            variable(doc, "pCost", "0");
            variable(doc, "Cost_A", "10");
            TreePreferencesSet alt = TreeFactory.eINSTANCE.createTreePreferencesSet();
            alt.setNameID("Alt");
            doc.getPreferenceSets().add(alt);
            StoredAnalysisPrefs stored = new StoredAnalysisPrefs(doc.getPreferenceSets().get(0));
            StoredAnalysis myTree = new StoredAnalysis(AnalysisType.ASIMPLE, "My Tree", "", null, null, "analysis=Rankings\nnode=$");
            myTree.setPreferencesSet("Alt");
            stored.getItems().add(myTree);
            stored.getItems().add(new StoredAnalysis(AnalysisType.ASEQUENCE, "Steps", "", "--set variable: pCost = Cost_A*2\nmy tree",
                null, null));
            stored.saveItems();
            return preferencesDialog(doc, "StoredAnalyses");
        }

        /** The tree preferences dialog the stored-analyses preferences command opens, with the model open as the name. */
        static TreePreferencesDialog preferencesDialog(TreeDocument doc, String name) throws Exception {
            openModel(doc, name);
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                try {
                    PlatformUI.getWorkbench().getService(IHandlerService.class)
                        .executeCommand("com.dradalia.treeagepro.ui.report.storedPreferences", null);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            TreePreferencesDialog dialog;
            while ((dialog = ui(() -> Arrays.stream(PlatformUI.getWorkbench().getDisplay().getShells())
                .filter(s -> s.isVisible() && s.getData() instanceof TreePreferencesDialog)
                .map(s -> (TreePreferencesDialog) s.getData()).findFirst().orElse(null))) == null) {
                assertTrue(System.currentTimeMillis() < end, "tree preferences not open");
                Thread.sleep(200);
            }
            return dialog;
        }

        /** Selects the page's row with the text, as a click does. */
        static void select(StoredAnalysisPage page, String row) {
            Table table = findAll(page.getControl(), Table.class).get(0);
            List<String> rows = Arrays.stream(table.getItems()).map(i -> i.getText()).toList();
            assertTrue(rows.contains(row), rows::toString);
            table.setSelection(rows.indexOf(row));
            table.notifyListeners(SWT.Selection, new Event());
        }

        /** The workbook export command, with a model open in the tree editor: its handler is disabled by the licence. */
        static void workbookExport() throws Exception {
            openModel(decisionTree("0.3"), "WorkbookExport");
            assertThrows(NotEnabledException.class, () -> ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
                .executeCommand("com.dradalia.treeagepro.ui.file.workbookExportWizard", null)));
        }

        /**
         * Behind the cost-effectiveness module gate (the action stays disabled, see ceGate), the price threshold analysis
         * as the action's job runs it, on price (Cured's payoff, 0 to 500 from 100) for WTP 80 and 90. The ICER the
         * missing module would give is replaced by the decision's value, max(35 + 0.3 price, 60): the analysis finds the
         * prices 150 and 183.33 that meet each WTP, and the price threshold report lists them under the base price 100
         * and its value 65.
         */
        static void priceThreshold() throws Exception {
            TreeDocument doc = numbered(decisionTree("0.3"));
            doc.getActiveRootNode().getChildren().get(0).getChildren().get(0).getPayoffs().get(0).setValue("price");
            variable(doc, "price", "100");
            PriceThresholdPreferences prefs = TreeFactory.eINSTANCE.createPriceThresholdPreferences();
            prefs.setStrategy1("Node2");
            prefs.setStrategy2("Node5");
            prefs.setActiveVariable("price");
            PriceThresholdVariable price = TreeFactory.eINSTANCE.createPriceThresholdVariable();
            price.setName("price");
            price.setLowValue("0");
            price.setHighValue("500");
            price.setStartValue("100");
            prefs.getVariables().add(price);
            prefs.getWTPList().addAll(List.of("80", "90"));
            doc.setPriceThresholdPreferences(prefs);
            DecisionAnalysisNode node = (DecisionAnalysisNode) TestModels.Analyses.root(doc);
            PriceThresholdAnalysis.PriceThresholdAnalysisResults results = PriceThresholdAnalysis.run(node, prefs, request -> {
                var calcReq = node.setCalcReq(null);
                try {
                    request.accept(calcReq, node);
                    return node.localExpVal(null, calcReq).getEV();
                } finally {
                    calcReq.prepareGC();
                }
            }, new NullProgressMonitor());
            var rows = results.variableSets().get(0).rows();
            assertEquals(150, rows.get(0).threshold(), 1e-6);
            assertEquals(55 / 0.3, rows.get(1).threshold(), 1e-6);
            assertEquals(List.of("Treat", "Wait"), List.of(results.strategy1Name(), results.strategy2Name()));

            // the report the job opens on the results
            AnalysisReportEditorInput input = new AnalysisReportEditorInput(doc.getActiveRootNode(), "price-threshold");
            input.getReportParameters().putDataProviderParameter("PriceThresholdResults", results);
            IEditorPart editor = opened(() -> ui(() -> {
                ReportEditorFactory.openReportEditor(page(), input);
                return null;
            }));
            assertEquals(List.of(List.of("Variable Set", "price baseline", "ICER baseline", "WTP", "Threshold (price)"),
                List.of("Default", "100", "65.00", "80.00", "150"), List.of("", "", "", "90.00", "183.333")), natTable(editor));
        }

        /** Treat's cell of the Mean row. */
        static String mean(List<List<String>> rows) {
            return rows.stream().filter(r -> r.get(0).equals("Mean")).findFirst().orElseThrow(() -> new AssertionError(rows)).get(1);
        }



    }
}
