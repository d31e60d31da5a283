/*
 * Runs further analysis checks as jobs inside the analysis bundle under OSGi, using the same
 * pattern of a system property naming the job that Jobs.call dispatches on. Calibration drives an
 * optimiser whose fitness function rewrites the model's variable definitions and ranks the
 * strategies again. The stored job saves a sensitivity definition in a model file and runs it from
 * the reloaded copy. The isocontours job calls an H2 procedure and checks the areas of the region
 * polygons it writes. The partSA, des and priceThreshold jobs check how the licence checks and the
 * missing cost-effectiveness module refuse or reduce an analysis, and then compute what remains
 * reachable.
 */
package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.Analyses.root;
import static com.dradalia.runtime.TestModels.Analyses.sensitivityRange;
import static com.dradalia.runtime.TestModels.branch;
import static com.dradalia.runtime.TestModels.decisionTree;
import static com.dradalia.runtime.TestModels.document;
import static com.dradalia.runtime.TestModels.node;
import static com.dradalia.runtime.TestModels.numbered;
import static com.dradalia.runtime.TestModels.variable;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.DESJumpTransitionData;
import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.runtime.TestModels.Trex;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.PostAnalysis;
import com.dradalia.treeagepro.analysis.calibration.CalibrationAnalysis;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloObserver;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.PartSAAnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.DecisionInfo;
import com.dradalia.treeagepro.analysis.reports.basic.Rankings;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityDataManager;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.nway.RegionIsocontoursBuilder;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityFullUserParams;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityObserver;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityParams;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.TreeDiagramResourceFactory;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreeCalcPreferencesUtils;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.util.CalibrationConstants;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * More of the analysis bundle's jobs inside OSGi: calibration, stored analyses, 2-way region isocontours, PartSA and
 * DES nodes, and the price threshold's cost-effectiveness module gate. Models: Treat (chance: Cured 100 with pCure, Not
 * cured 50) against Wait (60 or w).
 */
class AnalysisMoreInOsgiTest {

    /**
     * Static, so every test of the class shares the one runtime registered through JUnit's
     * extension mechanism.
     */
    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    /**
     * The job name goes through a system property because runIn receives the Jobs class, not an
     * instance.
     */
    private static void run(String job) throws Exception {
        System.setProperty(Jobs.JOB, job);
        OSGI.runIn("com.dradalia.treeagepro.analysis", Jobs.class);
    }

    @AfterEach
    void clear() {
        // Removing the property after each test keeps a job name from reaching the next test.
        System.clearProperty(Jobs.JOB);
    }

    @Test
    void calibrationFindsTheInputsThatHitTheTargets() throws Exception {
        run("calibration");
    }

    @Test
    void storedSensitivityAnalysisIsSavedWithTheModelAndRunsAgain() throws Exception {
        run("stored");
    }

    @Test
    void twoWayRegionIsocontoursSplitTheGraphWhereEachStrategyLeadsByTheThreshold() throws Exception {
        run("isocontours");
    }

    @Test
    void partitionedSurvivalIsRefusedByTheLicenceAndItsStateReportIntegratesTheCurves() throws Exception {
        run("partSA");
    }

    @Test
    void discreteEventSimulationJumpsAtTheEarliestEventAndEarnsTimeAndEventRewards() throws Exception {
        run("des");
    }

    @Test
    void priceThresholdIsRefusedWithoutTheCostEffectivenessModule() throws Exception {
        run("priceThreshold");
    }

    public static final class Jobs implements Callable<Void> {
        /**
         * Differs from AnalysisInOsgiTest's key, so a property left by either class cannot select
         * a job in the other.
         */
        static final String JOB = "analysis.more.job";
        static final TreeFactory F = TreeFactory.eINSTANCE;

        @Override
        public Void call() throws Exception {
            // With the property unset, the switch on a null String throws NullPointerException;
            // unknown names throw IllegalArgumentException.
            switch (System.getProperty(JOB)) {
                case "calibration" -> calibration();
                case "stored" -> stored();
                case "priceThreshold" -> priceThreshold();
                case "isocontours" -> isocontours();
                case "partSA" -> partSA();
                case "des" -> des();
                default -> throw new IllegalArgumentException(System.getProperty(JOB));
            }
            return null;
        }

        /**
         * Targets Treat 70 and Wait 55: the optimiser writes each trial point into the inputs' root definitions and rolls
         * the model back (as the calibration page does) until the squared misses are gone, at pCure 0.4 and w 55.
         */
        static void calibration() {
            TreeDocument doc = numbered(decisionTree("pCure"));
            doc.getActiveRootNode().getChildren().get(1).getPayoffs().get(0).setValue("w");
            variable(doc, "pCure", "0.3");
            variable(doc, "w", "60");
            TreeNode root = doc.getActiveRootNode();
            List<double[]> evaluated = new ArrayList<>();
            // Holds {pCure, w, fitness}; starting the fitness at Double.MAX_VALUE lets the first
            // finite evaluation replace it.
            double[] best = {0, 0, Double.MAX_VALUE};
            // The search starts at (0.5, 60) with steps 0.1 and 5 inside the bounds [0, 1] by [40,
            // 80].
            CalibrationAnalysis calibration = new CalibrationAnalysis()
                .setGoalType(true)
                .setMaxEvaluations(2000)
                .setOrigin(new double[] {0.5, 60})
                .setSteps(new double[] {0.1, 5})
                .setBounds(new double[] {0, 40}, new double[] {1, 80})
                .setOptType(CalibrationConstants.OptimizerType.NELDER_MEAD)
                .setThresholds(1e-12, 1e-12)
                .setFitness(x -> {
                    // Values are written as strings into the root definitions, so each new
                    // Rankings sees the trial point.
                    SemanticUtil.findVariableDefinition(root, "pCure").setValue(Double.toString(x[0]));
                    SemanticUtil.findVariableDefinition(root, "w").setValue(Double.toString(x[1]));
                    DecisionInfo info = new Rankings(root(doc)).getDecisionInfo();
                    double treat = info.getStrategyByOrigOrder(0).getEV() - 70;
                    double wait = info.getStrategyByOrigOrder(1).getEV() - 55;
                    // Treat is 50 + 50 pCure and Wait is w, so the sum is 0 only at (0.4, 55); the
                    // origin gives 5 * 5 + 5 * 5 = 50.
                    return treat * treat + wait * wait;
                })
                .setEvalCallback(e -> {
                    // Copied so each recorded point keeps the values it had when evaluated.
                    evaluated.add(e.left().clone());
                    if (e.right() < best[2]) {
                        best[0] = e.left()[0];
                        best[1] = e.left()[1];
                        best[2] = e.right();
                    }
                });
            calibration.runAnalysis();
            assertEquals(CalibrationAnalysis.Termination.FINISHED, calibration.getTermination());
            // best tracks the lowest fitness reported to the callback, not the optimiser's own
            // final point.
            assertEquals(0.4, best[0], 1e-3);
            assertEquals(55, best[1], 1e-2);
            // every point tried stays inside the bounds
            assertTrue(evaluated.stream().allMatch(p -> p[0] >= 0 && p[0] <= 1 && p[1] >= 40 && p[1] <= 80));
        }

        /**
         * A one-way sensitivity analysis stores its definition as the document's last abstract; it is added to the
         * stored analyses (as the stored analyses page does), saved with the model, and run again from the reopened
         * file with the stored range (0.2 to 0.6 in 2 intervals), not the variable's own value.
         */
        static void stored() throws Exception {
            TreeDocument doc = numbered(decisionTree("pCure"));
            variable(doc, "pCure", "0.3");
            ReportParameters params = new ReportParameters();
            sensitivityRange(params, 0, "pCure", 0.2, 0.6, 2);
            // Range 0.2, 0.4, 0.6 gives Treat 60, 70, 80.
            SensitivityAnalysis first = new SensitivityAnalysis(root(doc), params, true);
            assertArrayEquals(new double[] {60, 70, 80}, treatValues(first), 1e-9);

            // Read after treatValues has run the analysis, which is when the document's last
            // abstract is checked.
            var last = TreeDocumentProxy.getAdapter(doc).getLastAbstract();
            assertEquals(StoredAnalysisPrefs.AnalysisType.ASENS, last.getAnalysisType());
            StoredAnalysisPrefs storedPrefs = new StoredAnalysisPrefs(doc.getActivePreferencesSet());
            // The stored entry gets a name, an empty string, the abstract's content, null, and its
            // value, in that order.
            storedPrefs.getItems().add(new StoredAnalysisPrefs.StoredAnalysis(last.getAnalysisType(), "Sens pCure", "",
                last.getToStoredAnalysis().getContent(), null, last.getToStoredAnalysis().getValue()));
            // saveItems writes the list into the preference set, which is what the saved file
            // carries.
            storedPrefs.saveItems();

            // A temporary file with the model's own extension; it is deleted right after loading,
            // so the checks below use only the loaded document.
            Path file = Files.createTempFile("stored", "." + TreeDiagramResourceFactory.TREX_EXTENSION);
            Trex.save(doc, file.toString());
            TreeDocument loaded = (TreeDocument) Trex.load(file.toString()).getContents().get(0);
            Files.delete(file);

            StoredAnalysisPrefs.StoredAnalysis stored = new StoredAnalysisPrefs(loaded.getActivePreferencesSet()).getItems().get(0);
            assertEquals("Sens pCure", stored.getName());
            // what the one-way report action does with a stored analysis
            TreeDocumentProxy proxy = TreeDocumentProxy.getAdapter(loaded);
            // Building parameters from the stored entry marks them as coming from an abstract and
            // selects the node the analysis runs at.
            SensitivityFullUserParams again = SensitivityParams.createFullUserParams(stored, proxy, 0, null);
            assertTrue(again.isFromAbstract());
            ReportParameters againParams = again.getAbstractReportParameters();
            // The report parameters also carry the stored entry under the key StoredAnalysis.
            againParams.getDataProviderParameters().put("StoredAnalysis", stored);
            AnalysisNode at = (AnalysisNode) again.getSelection().get(0);
            assertEquals("Choice", at.getTreeNodeMaster().getLabel());
            // Reproducing 60, 70, 80 from the reloaded file shows that the range survived the
            // save.
            assertArrayEquals(new double[] {60, 70, 80}, treatValues(new SensitivityAnalysis(at, againParams, true)), 1e-9);
        }

        /**
         * Cost-effectiveness is a separate module (bundle com.dradalia.treeagepro.ce) that this installation does not
         * hold: a model set to the cost-effectiveness method reads as simple, so the price threshold action (enabled
         * only for a cost-effectiveness decision node) stays disabled and analyses roll back the simple value.
         */
        static void priceThreshold() {
            TreeDocument doc = numbered(decisionTree("0.3"));
            var prefs = doc.getActivePreferencesSet();
            // Cost is payoff 1 and effectiveness payoff 2, with two payoffs enabled.
            TreePreferencesUtils.setPref(prefs, "calcType", PrefConst.V_COST_EFFECTIVENESS);
            TreePreferencesUtils.setPref(prefs, "ceCostPayoff", "1");
            TreePreferencesUtils.setPref(prefs, "ceEffPayoff", "2");
            TreePreferencesUtils.setNumberOfEnabledPayoff(prefs, 2);
            // Without the module, isCEEnabled is false, and the calculation method then reads as
            // simple despite calcType.
            assertFalse(SemanticUtil.isCEEnabled());
            assertFalse(TreeCalcPreferencesUtils.isCostEffectivenessCalculationMethod(prefs));
            assertTrue(TreeCalcPreferencesUtils.isSimpleCalculationMethod(prefs));
            TreeDocumentProxy proxy = TreeDocumentProxy.getAdapter(doc);
            assertFalse(proxy.getPreferences().isCE());
            // The roll-back succeeds and gives the simple value 0.3 * 100 + 0.7 * 50 = 65, which
            // beats Wait's 60, so Treat is optimal.
            assertFalse(proxy.toggleRollback(new NullProgressMonitor()).isError());
            assertEquals(65, proxy.getRootAnalysisNode().getNodeCache().getExpValNow(), 1e-9);
            assertEquals("Treat", proxy.getRootAnalysisNode().getNodeCache().getOptimals().get(0).getTreeNodeMaster().getLabel());
        }

        /**
         * Two-way sensitivity on pCure (x, 0 to 1) and Wait's value w (y, 55 to 95), 4 intervals each: Treat (50 + 50
         * pCure) leads Wait by more than t where w < 50 - t + 50 pCure. The region chart's builder (installed as the graph
         * edit action installs it) is reached through the database procedure and writes each strategy's region polygon
         * per threshold; at 0 the line halves the 40-unit graph, at 10 Treat keeps the triangle under (0.3, 55)-(1, 90).
         */
        static void isocontours() throws Exception {
            TreeDocument doc = numbered(decisionTree("pCure"));
            doc.getActiveRootNode().getChildren().get(1).getPayoffs().get(0).setValue("w");
            variable(doc, "pCure", "0.5");
            variable(doc, "w", "75");
            ReportParameters params = new ReportParameters();
            // pCure takes 0, 0.25, 0.5, 0.75, 1, and w takes 55, 65, 75, 85, 95, giving a grid 1
            // wide and 40 tall with an area of 40.
            sensitivityRange(params, 0, "pCure", 0, 1, 4);
            sensitivityRange(params, 1, "w", 55, 95, 4);
            SensitivityAnalysis analysis = new SensitivityAnalysis(root(doc), params, true);
            // Called to run the analysis and check it for errors; the returned values are not
            // needed here.
            treatValues(analysis);
            SensitivityOutput out = analysis.getSensitivityOutput();
            SensitivityDataManager db = new SensitivityObserver(analysis).getTempDatabase(params, new NullProgressMonitor());
            new RegionIsocontoursBuilder(out, TreeDocumentProxy.getAdapter(doc).getPreferences().getTreePreferencesCache());
            // H2's CREATE ALIAS binds the SQL name to a static Java method; IF NOT EXISTS keeps a
            // second creation in the same database from failing.
            db.execute("CREATE ALIAS IF NOT EXISTS isocontours FOR \"com.dradalia.h2.Procedures.isocontours\"");
            // The arguments are the source query, thresholds 0 and 10, the source table and the
            // output table Isocontours.
            ResultSet called = db.execute("CALL isocontours('SELECT variable1, variable2, strategyIndex, strategy, val FROM "
                + "SensitivitySimpleTwoWay', ARRAY[0, 10], 'SensitivitySimpleTwoWay', 'Isocontours')");
            // The procedure answers one row whose boolean must be true.
            assertTrue(called.next() && called.getBoolean(1));
            // area of each strategy's region per threshold, contour by contour (each closed on its first point)
            Map<String, Double> area = new HashMap<>();
            ResultSet rows = db.execute("SELECT threshold, strategyIndex, strategy, x, y FROM Isocontours ORDER BY id");
            String key = null;
            double[] start = null;
            double[] prev = null;
            while (rows.next()) {
                // The key is threshold, strategy index and name, such as "0.0 0 Treat", since a
                // double 0 prints as 0.0.
                String k = rows.getDouble(1) + " " + rows.getInt(2) + " " + rows.getString(3);
                double[] pt = {rows.getDouble(4), rows.getDouble(5)};
                // A new key, or a previous contour just closed, starts a new contour at this point
                // without adding any area.
                if (!k.equals(key) || start == null) {
                    key = k;
                    start = pt;
                } else {
                    // A shoelace term (x1 y2 - x2 y1) / 2; summed over a closed contour it gives
                    // the signed area, hence the Math.abs below.
                    area.merge(k, (prev[0] * pt[1] - pt[0] * prev[1]) / 2, Double::sum);
                    // Returning to the first point closes the contour, so the next point starts
                    // another.
                    if (pt[0] == start[0] && pt[1] == start[1]) {
                        start = null;
                    }
                }
                prev = pt;
            }
            // At threshold 0 the line w = 50 + 50 pCure enters at (0.1, 55) and leaves at (0.9,
            // 95): the area below it is 16 + 4 = 20, half of 40.
            assertEquals(20, Math.abs(area.get("0.0 0 Treat")), 1e-6, area::toString);
            assertEquals(20, Math.abs(area.get("0.0 1 Wait")), 1e-6, area::toString);
            // Treat leads by more than 10 below w = 40 + 50 pCure, a triangle of 0.7 * 35 / 2 =
            // 12.25; Wait's 27.75 makes up the other part of the 40.
            assertEquals(12.25, Math.abs(area.get("10.0 0 Treat")), 1e-6, area::toString);
            assertEquals(27.75, Math.abs(area.get("10.0 1 Wait")), 1e-6, area::toString);
        }

        /**
         * Partitioned survival over 10 years: progression-free survival exp(-0.2 t) and overall survival exp(-0.1 t), so
         * the PFS state holds (1 - e^-2) / 0.2 = 4.3233 years and Progressed (1 - e^-1) / 0.1 - 4.3233 = 1.9979; PFS earns
         * 1 a year and Progressed 0.5. Rolling the model back is refused (the licence does not cover PartSA nodes); the
         * state report's steps behind its own licence check compute the areas and rewards.
         */
        static void partSA() {
            TreeNode partSA = node(NodeType.PART_SA_NODE, "Survival");
            TerminationCondition horizon = F.createTerminationCondition();
            // Termination set 1 ends the curves at time 10.
            horizon.setSet(1);
            horizon.setValue("10");
            partSA.getTerminations().add(horizon);
            partSAState(partSA, "PFS", "exp(-0.2 * _time)", "1");
            partSAState(partSA, "Progressed", "exp(-0.1 * _time)", "0.5");
            TreeDocument doc = numbered(document(partSA));
            TreeDocumentProxy proxy = TreeDocumentProxy.getAdapter(doc);

            // Rolling back throws a RuntimeException instead of returning an error.
            String refused = assertThrows(RuntimeException.class, () -> proxy.toggleRollback(new NullProgressMonitor())).getMessage();
            assertTrue(refused.contains("license doesn't allow running analysis with PartSA nodes"), refused);

            PartSAAnalysisNode node = (PartSAAnalysisNode) proxy.getRootAnalysisNode();
            // The calculation requirements are built, prepared by preAnalysis before calcStates,
            // and finished by postAnalysis after it.
            AnalysisBase.CalcRequirements calcReq = node.setCalcReq(null);
            PostAnalysis.preAnalysis(calcReq);
            PartSAAnalysisNode.PartSAStatesInfo states = node.calcStates(calcReq);
            PostAnalysis.postAnalysis(calcReq);
            assertFalse(calcReq.isError(), () -> calcReq.getErrorData().getErrorDetails());
            double pfs = (1 - Math.exp(-2)) / 0.2;
            double progressed = (1 - Math.exp(-1)) / 0.1 - pfs;
            assertEquals(pfs, states.states.get(0).area, 1e-6);
            assertEquals(progressed, states.states.get(1).area, 1e-6);
            // A third entry, beyond the two states built here, holds the rest of the 10 years: 10
            // - 4.3233 - 1.9979 = 3.6788.
            assertEquals(10 - pfs - progressed, states.states.get(2).area, 1e-6);
            // 4.3233 * 1 + 1.9979 * 0.5 = 5.3223.
            assertEquals(pfs + 0.5 * progressed, states.disc.getEV(), 1e-6);
        }

        /**
         * Adds a terminal branch whose text is the survival curve and attaches state data with one
         * rate reward in payoff set 1.
         */
        static void partSAState(TreeNode partSA, String label, String survival, String rate) {
            TreeNode state = branch(partSA, NodeType.TERMINAL_NODE, label, survival);
            MarkovStateData data = F.createMarkovStateData();
            StateRewards rewards = F.createStateRewards();
            rewards.setSet(1);
            rewards.getRateOrAdd().setValue(rate);
            data.getRewards().add(rewards);
            state.setMarkovData(data);
        }

        /**
         * Discrete-event simulation: from Well the earliest of two events happens (death at time 5, cure at 8), so each
         * trial jumps to Dead at 5, earning Well's time reward (2 per unit of time) and Dead's event reward (100): 110.
         * The expected value roll-back refuses a DES model, and so does the licence check of the analysis actions.
         */
        static void des() {
            TreeNode des = node(NodeType.MARKOV_NODE, "DES");
            des.setNodeSubtype(NodeSubtype.DES_NODE);
            TerminationCondition term = F.createTerminationCondition();
            term.setSet(1);
            // Termination set 1 stops a trial once _time reaches 100.
            term.setValue("_time >= 100");
            des.getTerminations().add(term);
            TreeNode well = branch(des, NodeType.TIME_NODE, "Well", "1");
            MarkovNonAbsorbingStateData wellData = F.createMarkovNonAbsorbingStateData();
            // Well earns only a rate of 2 per unit of time.
            wellData.getRewards().add(desRewards("0", "2", "0"));
            well.setMarkovData(wellData);
            // Both events jump to Dead, and Die at time 5 comes first.
            desEvent(well, "Die", "5", "Dead");
            desEvent(well, "Cure", "8", "Dead");
            TreeNode dead = branch(des, NodeType.TERMINAL_NODE, "Dead", "0");
            MarkovStateData deadData = F.createMarkovStateData();
            deadData.getRewards().add(desRewards("0", "0", "100"));
            dead.setMarkovData(deadData);
            TreeDocument doc = numbered(document(des));

            // checkLicense throws, while the roll-back below returns an error result instead of
            // throwing.
            String refused = assertThrows(RuntimeException.class, () -> AnalysisUtilities.checkLicense(doc)).getMessage();
            assertTrue(refused.contains("license"), refused);
            var rollback = TreeDocumentProxy.getAdapter(doc).toggleRollback(new NullProgressMonitor());
            assertTrue(rollback.isError());

            // Monte Carlo still runs the DES model with a seeded generator and 20 trials.
            ReportParameters params = new ReportParameters();
            params.putDataProviderParameter("seedRandomNumberGenerator", true);
            params.putDataProviderParameter("generatorSeed", 3);
            params.putDataProviderParameter("numTrials", 20);
            MonteCarlo mc = new MonteCarlo(root(doc), params, null, true);
            assertFalse(mc.isError(), () -> mc.getErrorData().getErrorDetails());
            MonteCarloObserver observer = new MonteCarloObserver(mc);
            observer.go(new NullProgressMonitor(), (o, arg) -> { });
            assertFalse(observer.getErrorData().isError(), () -> observer.getErrorData().getErrorDetails());
            MonteCarloOutputRawData data = mc.getMonteCarloOutput().getData();
            assertEquals(20, data.getRowCt());
            for (int trial = 0; trial < 20; trial++) {
                // Event times are fixed, so every trial gives 2 * 5 + 100 = 110 whatever the seed.
                assertEquals(110, data.getRawValue(0, 0, trial), 1e-9);
            }
        }

        /** Payoff 1 rewards of a DES state: on entry, per unit of time, and on the event. */
        static StateRewards desRewards(String startup, String rate, String event) {
            StateRewards r = F.createStateRewards();
            r.setSet(1);
            r.getStartupOrAdd().setValue(startup);
            r.getRateOrAdd().setValue(rate);
            r.getFixedOrAdd().setValue(event);
            return r;
        }

        /**
         * The event is a terminal branch whose text is its time, and the jump target is named by
         * its label, here Dead.
         */
        static void desEvent(TreeNode state, String label, String time, String jumpTo) {
            TreeNode event = branch(state, NodeType.TERMINAL_NODE, label, time);
            DESJumpTransitionData data = F.createDESJumpTransitionData();
            data.setDESJumpState(jumpTo);
            event.setMarkovData(data);
        }

        /**
         * Same run and error checks as the sensitivity helper of AnalysisInOsgiTest, returning
         * only strategy 0 (Treat) from the one-way values.
         */
        static double[] treatValues(SensitivityAnalysis analysis) {
            assertFalse(analysis.isError(), () -> analysis.getErrorData().getErrorDetails());
            SensitivityObserver observer = new SensitivityObserver(analysis);
            observer.go(new NullProgressMonitor(), (o, arg) -> { });
            assertFalse(observer.getErrorData().isError(), () -> observer.getErrorData().getErrorDetails());
            SensitivityOutput out = analysis.getSensitivityOutput();
            return out.get1WayValues(PrefConst.CEType.NOT_CETYPE, 0);
        }
    }
}
