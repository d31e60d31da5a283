/*
 * Runs each analysis check as a job inside an OSGi runtime. Each JUnit test puts a job name in a
 * system property and asks the shared runtime to run the Jobs callable in the analysis bundle, and
 * Jobs.call dispatches on that property. The property is cleared after every test. Each job builds
 * a small decision or Markov model through TestModels and runs an analysis through its observer
 * with a null progress monitor. It then checks the raw output arrays and, for some jobs, the
 * report database built from the finished run. MicrosimSequence runs in the report bundle instead
 * and captures the stored analysis sequence without running it.
 */
package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.Analyses.root;
import static com.dradalia.runtime.TestModels.Analyses.sensitivityRange;
import static com.dradalia.runtime.TestModels.decisionTree;
import static com.dradalia.runtime.TestModels.markovModel;
import static com.dradalia.runtime.TestModels.variable;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.DistSampParameter;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.DistributionType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarlo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloObserver;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloBaseDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityDataManager;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOptimalRange;
import com.dradalia.treeagepro.analysis.reports.sensitivity.SensitivityOutput;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.Threshold;
import com.dradalia.treeagepro.analysis.reports.sensitivity.threshold.ThresholdAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityAnalysis;
import com.dradalia.treeagepro.analysis.sensitivity.SensitivityObserver;
import com.dradalia.treeagepro.analysis.sensitivity.tornado.TornadoAnalysis;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The analysis bundle's threaded analyses (Monte Carlo, sensitivity, threshold, ...) inside OSGi, where the application
 * preferences they read have an instance location. Each test runs one job of {@link Jobs} in the analysis bundle.
 * The models: Treat (chance: Cured 100 with pCure, Not cured 50) against Wait (60).
 */
class AnalysisInOsgiTest {

    /**
     * Static, so every test of the class shares the one runtime registered through JUnit's
     * extension mechanism.
     */
    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    /**
     * The job name travels through a system property because runIn is given a class, not an
     * instance, so it cannot carry the name as an argument.
     */
    private static void run(String job) throws Exception {
        System.setProperty(Jobs.JOB, job);
        OSGI.runIn("com.dradalia.treeagepro.analysis", Jobs.class);
    }

    @AfterEach
    void clear() {
        // Clearing the property keeps one test's job name from being read by the next test.
        System.clearProperty(Jobs.JOB);
    }

    @Test
    void monteCarloFirstOrderTrialsAreSeededAndSummedInTheReportTables() throws Exception {
        run("firstOrder");
    }

    @Test
    void monteCarloSecondOrderSamplesTheDistribution() throws Exception {
        run("secondOrder");
    }

    @Test
    void oneWaySensitivityGivesEachStrategysValueOverTheRangeAndWhereTheOptimumChanges() throws Exception {
        run("oneWay");
    }

    @Test
    void thresholdAnalysisNarrowsTheCrossingToTheTolerance() throws Exception {
        run("threshold");
    }

    @Test
    void twoWaySensitivityFillsTheGridOfBothVariables() throws Exception {
        run("twoWay");
    }

    @Test
    void threeWaySensitivityFillsTheGridOfAllThreeVariables() throws Exception {
        run("threeWay");
    }

    @Test
    void tornadoVariesEachVariableAloneAndFillsItsReportTable() throws Exception {
        run("tornado");
    }

    @Test
    void timeReportsOfAMarkovMicrosimulationHoldARowPerTrialAndStage() throws Exception {
        run("timeReports");
    }

    /** The sensitivity microsimulation's script sequence holds its Monte Carlo and its sensitivity with their settings. */
    @Test
    void theMicrosimulationSequenceHoldsTheSettingsOfItsAnalyses() throws Exception {
        // Sets no job property, because MicrosimSequence reads none; it is loaded in the report
        // bundle, where its superclass lives.
        OSGI.runIn("com.dradalia.treeagepro.report", MicrosimSequence.class);
    }

    /** The controller, run on pCure 0.2 to 0.6 (defined at the root) with 10 trials; its script is kept, not run. */
    public static final class MicrosimSequence extends com.dradalia.treeagepro.report.util.SensitivityMicrosimScriptController
            implements Callable<Void> {
        /**
         * Filled only by runScript when run() reaches its script step; if run() never gets there,
         * this stays null and the get calls in call() throw a NullPointerException.
         */
        private com.dradalia.treeagepro.preferences.StoredAnalysisPrefs sequence;

        @Override
        public Void call() {
            TreeDocument doc = TestModels.numbered(decisionTree("pCure"));
            variable(doc, "pCure", "0.3");
            // node and reportParameters are inherited fields of the controller, and run() reads
            // them, so both must be set before run() is called.
            node = root(doc);
            reportParameters = new ReportParameters();
            // sensitivityRange returns the map of dimension 0; its definedAt entry names the node
            // that holds the pCure definition made by variable.
            sensitivityRange(reportParameters, 0, "pCure", 0.2, 0.6, 2).put("definedAt", List.of("Node1"));
            reportParameters.putDataProviderParameter("numTrials", 10);
            // run() builds the stored sequence and hands it to the overridden runScript instead of
            // executing it.
            run();
            // the sequence, then the Monte Carlo, then the sensitivity
            assertEquals("10", sequence.getItems().get(1).getMap().get("trials"));
            // Item values are strings, so the trial count is compared as "10", and the variable
            // name appears lower-cased.
            assertEquals("pcure", sequence.getItems().get(2).getMap().get("variables"));
            return null;
        }

        @Override
        protected void runScript(com.dradalia.treeagepro.preferences.StoredAnalysisPrefs storedAnalysis) {
            // Overriding keeps the script from running, so the test only inspects what would have
            // run.
            sequence = storedAnalysis;
        }
    }

    /** The jobs, picked by the system property {@link #JOB}; the models come from {@link TestModels}. */
    public static final class Jobs implements Callable<Void> {
        /**
         * Differs from the key used in AnalysisMoreInOsgiTest, so the two classes' job names
         * cannot be confused.
         */
        static final String JOB = "analysis.job";
        /**
         * The EMF factory that uniform uses to create distribution objects.
         */
        static final TreeFactory F = TreeFactory.eINSTANCE;

        @Override
        public Void call() throws Exception {
            // A switch on a null String throws NullPointerException, so call() fails if no job was
            // set; an unknown name throws IllegalArgumentException carrying that name.
            switch (System.getProperty(JOB)) {
                case "firstOrder" -> firstOrder();
                case "secondOrder" -> secondOrder();
                case "oneWay" -> oneWay();
                case "threshold" -> threshold();
                case "twoWay" -> twoWay();
                case "threeWay" -> threeWay();
                case "tornado" -> tornado();
                case "timeReports" -> timeReports();
                default -> throw new IllegalArgumentException(System.getProperty(JOB));
            }
            return null;
        }

        /** 2000 trials, seed 7: each trial of Treat is 100 or 50 (mean near 65), Wait always 60; seed 7 again repeats them. */
        static void firstOrder() throws Exception {
            ReportParameters params = monteParams(7);
            params.putDataProviderParameter("numTrials", 2000);
            // decisionTree("0.3") gives Cured a fixed probability of 0.3, so every trial draws one
            // branch of Treat.
            MonteCarlo mc = simulate(decisionTree("0.3"), params);
            MonteCarloOutputRawData data = mc.getMonteCarloOutput().getData();
            assertEquals(2000, data.getRowCt());
            assertEquals(2, data.getStrategyCt());
            int cured = 0;
            for (int trial = 0; trial < 2000; trial++) {
                // The second index picks the strategy in model order (0 Treat, 1 Wait), and the
                // third picks the trial.
                double treat = data.getRawValue(0, 0, trial);
                assertTrue(treat == 100 || treat == 50, () -> "Treat trial " + treat);
                cured += treat == 100 ? 1 : 0;
                assertEquals(60, data.getRawValue(0, 1, trial));
            }
            // 2000 Bernoulli(0.3) trials: 600 expected, sd 20.5
            assertTrue(Math.abs(cured - 600) < 80, "cured " + cured);
            double mean = data.getAggregateValue(0, 0, false);
            // With c cured trials the mean is (100c + 50(2000 - c)) / 2000 = 50 + 50c / 2000; for
            // example, 600 cured gives 65.
            assertEquals(50 + 50 * cured / 2000.0, mean, 1e-9);

            // The same params, seed 7 included, must reproduce every trial exactly, so equality is
            // checked without a tolerance.
            MonteCarlo again = simulate(decisionTree("0.3"), params);
            for (int trial = 0; trial < 2000; trial++) {
                assertEquals(data.getRawValue(0, 0, trial), again.getMonteCarloOutput().getData().getRawValue(0, 0, trial));
            }

            // the report database: mean of each strategy in the EV statistics table
            MonteCarloDataManager db = new MonteCarloObserver(mc).getTempDatabase(params, new NullProgressMonitor());
            // ORDER BY strategy sorts by name, and "Treat" sorts before "Wait", so the first row
            // is Treat's mean and the second is Wait's 60.
            ResultSet rows = db.execute("SELECT strategy, val FROM " + MonteCarloBaseDataManager.EV_STATS_TABLE
                + " WHERE statistic = 'Mean' ORDER BY strategy");
            assertTrue(rows.next());
            assertEquals(mean, rows.getDouble(2), 1e-9);
            assertTrue(rows.next());
            assertEquals(60, rows.getDouble(2), 1e-9);

            // the statistics worked out on disk (a file and SQL), of 10 trials: the 10th percentile is the 1st value
            System.setProperty("monteForceUsingFileAndSQL", "true");
            try {
                // This changes the shared params in place; seed 7 stays, and only the trial count
                // drops to 10.
                params.putDataProviderParameter("numTrials", 10);
                MonteCarlo ten = simulate(decisionTree("0.3"), params);
                MonteCarloDataManager tenDb = new MonteCarloObserver(ten).getTempDatabase(params, new NullProgressMonitor());
                for (int s = 0; s < 2; s++) {
                    double[] sorted = new double[10];
                    for (int trial = 0; trial < 10; trial++) {
                        sorted[trial] = ten.getMonteCarloOutput().getData().getRawValue(0, s, trial);
                    }
                    Arrays.sort(sorted);
                    // strategyIndex is 1-based in the table, hence s + 1 for the 0-based strategy
                    // loop.
                    ResultSet stats = tenDb.execute("SELECT statistic, val FROM " + MonteCarloBaseDataManager.EV_STATS_TABLE
                        + " WHERE strategyIndex = " + (s + 1) + " AND statistic IN ('Mean', 'Minimum', '10%', 'Median', 'Maximum')");
                    Map<String, Double> found = new HashMap<>();
                    while (stats.next()) {
                        found.put(stats.getString(1), stats.getDouble(2));
                    }
                    // Map equality requires exactly these five statistics; with 10 sorted values,
                    // the expected 10% is sorted[0] and the median is sorted[4], the lower of the
                    // two middle values.
                    assertEquals(Map.of("Mean", Arrays.stream(sorted).average().getAsDouble(), "Minimum", sorted[0], "10%", sorted[0],
                        "Median", sorted[4], "Maximum", sorted[9]), found);
                }
            } finally {
                System.clearProperty("monteForceUsingFileAndSQL");
            }
        }

        /** 500 samples of pCure ~ Uniform(0.2, 0.4): each sample's Treat value is 50 + 50 * pCure. */
        static void secondOrder() throws Exception {
            // The probability of Cured is the expression dCure, which the uniform distribution
            // added next supplies.
            TreeDocument doc = decisionTree("dCure");
            uniform(doc, "dCure", 1, "0.2", "0.4");
            ReportParameters params = monteParams(11);
            // Each of the 500 inner samples becomes one output row, which the row count below
            // confirms.
            params.putDataProviderParameter("numInnerSamples", 500);
            MonteCarlo mc = simulate(doc, params);
            assertTrue(mc.getBasicParams().isDo2ndOrder());
            MonteCarloOutputRawData data = mc.getMonteCarloOutput().getData();
            assertEquals(500, data.getRowCt());
            double sum = 0;
            for (int sample = 0; sample < 500; sample++) {
                // getRawDistValue gives the dCure value sampled for that row, and Treat's value in
                // the same row must follow from it exactly.
                double p = data.getRawDistValue(0, 0, sample);
                assertTrue(p >= 0.2 && p <= 0.4, "pCure " + p);
                assertEquals(50 + 50 * p, data.getRawValue(0, 0, sample), 1e-9);
                assertEquals(60, data.getRawValue(0, 1, sample));
                sum += p;
            }
            // The mean of Uniform(0.2, 0.4) is 0.3; the standard error over 500 samples is about
            // 0.0577 / 22.4 = 0.0026, so 0.01 allows nearly 4 of them.
            assertEquals(0.3, sum / 500, 0.01);
        }

        /** pCure from 0 to 1 in 4 intervals: Treat 50 + 50 * pCure, Wait 60; Wait is best below 0.2, Treat above. */
        static void oneWay() {
            TreeDocument doc = decisionTree("pCure");
            variable(doc, "pCure", "0.3");
            ReportParameters params = new ReportParameters();
            // 4 intervals give the 5 points 0, 0.25, 0.5, 0.75 and 1, so Treat runs 50, 62.5, 75,
            // 87.5, 100.
            sensitivityRange(params, 0, "pCure", 0, 1, 4);
            SensitivityOutput out = sensitivity(new SensitivityAnalysis(root(doc), params, true));
            assertArrayEquals(new double[] {50, 62.5, 75, 87.5, 100}, out.get1WayValues(PrefConst.CEType.NOT_CETYPE, 0), 1e-9);
            assertArrayEquals(new double[] {60, 60, 60, 60, 60}, out.get1WayValues(PrefConst.CEType.NOT_CETYPE, 1), 1e-9);
            // The first optimal range under the non-cost-effectiveness key holds the threshold
            // points where the best strategy changes.
            SensitivityOptimalRange range = out.findOptimalRanges(SensitivityAnalysis.TYPES_EV, null)
                .get(PrefConst.CEType.NOT_CETYPE).get(0);
            assertEquals("pCure", range.getBarTitle());
            Threshold crossing = range.getThreshPoints().thresholds.get(0);
            // Treat equals Wait where 50 + 50p = 60, that is at p = 0.2.
            assertEquals(0.2, crossing.x, 1e-9);
            assertEquals(60, crossing.y, 1e-9);
        }

        /**
         * Cured pays 100 * pCure, so Treat is 100 p^2 - 50 p + 50 and crosses Wait (60) at p = (5 + sqrt 65) / 20 =
         * 0.65311; 4 intervals alone put it at 0.6333 (interpolating 0.5 and 0.75), the threshold analysis re-runs the
         * interval until it is narrower than twice the tolerance.
         */
        static void threshold() {
            TreeDocument doc = decisionTree("pCure");
            // Child 0 of the root is Treat, and its child 0 is Cured; only Cured's first payoff is
            // replaced.
            doc.getActiveRootNode().getChildren().get(0).getChildren().get(0).getPayoffs().get(0).setValue("100 * pCure");
            variable(doc, "pCure", "0.3");
            ReportParameters params = new ReportParameters();
            Map<String, Object> dimension = sensitivityRange(params, 0, "pCure", 0, 1, 4);
            dimension.put("tolerance", 1e-4);
            dimension.put("degreeOfNonLinearity", 0);
            SensitivityOutput out = sensitivity(new ThresholdAnalysis(root(doc), params));
            List<Threshold> found = out.findOptimalRanges(SensitivityAnalysis.TYPES_EV, null)
                .get(PrefConst.CEType.NOT_CETYPE).get(0).getThreshPoints().thresholds;
            assertEquals(1, found.size(), () -> found.stream().map(t -> t.x + " " + t.y).toList().toString());
            // The tolerance of 2e-4 matches the analysis's tolerance of 1e-4 doubled.
            assertEquals((5 + Math.sqrt(65)) / 20, found.get(0).x, 2e-4);
            // Near the root Treat's slope is 200p - 50, about 80.6, so an x error of 2e-4 moves y
            // by about 0.016, inside 0.02.
            assertEquals(60, found.get(0).y, 0.02);
        }

        /** pCure 0.2 to 0.4 (2 intervals) against Wait's value w 50 to 70 (2 intervals): Treat 60, 65, 70 in each row. */
        static void twoWay() {
            TreeDocument doc = decisionTree("pCure");
            // Child 1 of the root is Wait; its payoff becomes the variable w.
            doc.getActiveRootNode().getChildren().get(1).getPayoffs().get(0).setValue("w");
            variable(doc, "pCure", "0.3");
            variable(doc, "w", "60");
            ReportParameters params = new ReportParameters();
            sensitivityRange(params, 0, "pCure", 0.2, 0.4, 2);
            sensitivityRange(params, 1, "w", 50, 70, 2);
            SensitivityOutput out = sensitivity(new SensitivityAnalysis(root(doc), params, true));
            double[][] treat = out.get2WayValues(PrefConst.CEType.NOT_CETYPE, 0);
            double[][] wait = out.get2WayValues(PrefConst.CEType.NOT_CETYPE, 1);
            // indexed [w][pCure]
            for (int w = 0; w < 3; w++) {
                for (int p = 0; p < 3; p++) {
                    // pCure steps 0.2, 0.3, 0.4, so Treat is 60, 65, 70 along p, and Wait is 50,
                    // 60, 70 along w.
                    assertEquals(60 + 5 * p, treat[w][p], 1e-9);
                    assertEquals(50 + 10 * w, wait[w][p], 1e-9);
                }
            }
        }

        /**
         * pCure 0.2 to 0.4 and w 50 to 70 (2 intervals each) against Not cured's payoff n 40 to 79 (39 intervals), on one
         * thread: its batches hold 2 values of n each. Treat is 100 pCure + (1 - pCure) n.
         */
        static void threeWay() {
            TreeDocument doc = decisionTree("pCure");
            // Not cured's payoff becomes the variable n, so Treat depends on both pCure and n.
            doc.getActiveRootNode().getChildren().get(0).getChildren().get(1).getPayoffs().get(0).setValue("n");
            doc.getActiveRootNode().getChildren().get(1).getPayoffs().get(0).setValue("w");
            variable(doc, "pCure", "0.3");
            variable(doc, "w", "60");
            variable(doc, "n", "50");
            ReportParameters params = new ReportParameters();
            sensitivityRange(params, 0, "pCure", 0.2, 0.4, 2);
            sensitivityRange(params, 1, "w", 50, 70, 2);
            // 39 intervals from 40 to 79 give 40 values in steps of 1, which matches the n loop
            // below.
            sensitivityRange(params, 2, "n", 40, 79, 39);
            // Both entries together pin the run to one thread.
            params.putDataProviderParameter("setNumberOfThreads", true);
            params.putDataProviderParameter("numberOfThreads", 1);
            SensitivityOutput out = sensitivity(new SensitivityAnalysis(root(doc), params, true));
            double[][][] treat = out.create3WayValuesList(PrefConst.CEType.NOT_CETYPE).get(0);
            // indexed [n][w][pCure]
            for (int n = 0; n < 40; n++) {
                for (int w = 0; w < 3; w++) {
                    for (int p = 0; p < 3; p++) {
                        double pCure = 0.2 + 0.1 * p;
                        // For example, n = 40 and pCure = 0.2 give 20 + 0.8 * 40 = 52; w does not
                        // enter Treat.
                        assertEquals(100 * pCure + (1 - pCure) * (40 + n), treat[n][w][p], 1e-9, "n " + (40 + n) + ", pCure " + pCure);
                    }
                }
            }
        }

        /**
         * Tornado on pCure (0.1 to 0.5) and Wait's value w (50 to 70), 2 intervals each, the other at its base value
         * (0.3, 60): the pCure row moves Treat from 55 to 75, the w row moves Wait from 50 to 70.
         */
        static void tornado() throws Exception {
            TreeDocument doc = decisionTree("pCure");
            doc.getActiveRootNode().getChildren().get(1).getPayoffs().get(0).setValue("w");
            variable(doc, "pCure", "0.3");
            variable(doc, "w", "60");
            ReportParameters params = new ReportParameters();
            // pCure takes 0.1, 0.3 and 0.5, so Treat moves 55, 65, 75.
            sensitivityRange(params, 0, "pCure", 0.1, 0.5, 2);
            sensitivityRange(params, 1, "w", 50, 70, 2);
            params.putDataProviderParameter("extendBars", false);
            TornadoAnalysis tornado = new TornadoAnalysis(root(doc), params, true, null);
            SensitivityOutput out = sensitivity(tornado);
            // The list is indexed by strategy, and each array by variable row then by step:
            // values.get(s)[row].
            List<double[][]> values = out.create2WayValuesList(PrefConst.CEType.NOT_CETYPE);
            assertArrayEquals(new double[] {55, 65, 75}, values.get(0)[0], 1e-9);
            assertArrayEquals(new double[] {60, 60, 60}, values.get(1)[0], 1e-9);
            // In the w row pCure stays at its base 0.3, so Treat stays at 50 + 50 * 0.3 = 65.
            assertArrayEquals(new double[] {65, 65, 65}, values.get(0)[1], 1e-9);
            assertArrayEquals(new double[] {50, 60, 70}, values.get(1)[1], 1e-9);

            // the report table: one row per variable value and strategy
            SensitivityDataManager db = new SensitivityObserver(tornado).getTempDatabase(params, new NullProgressMonitor());
            // The variable column holds the varied value of w, and Wait's expected value equals
            // it.
            ResultSet rows = db.execute("SELECT variable, expValue FROM " + SensitivityDataManager.SENSITIVITY_SIMPLE
                + " WHERE variableName = 'w' AND strategy = 'Wait' ORDER BY variable");
            for (double w : new double[] {50, 60, 70}) {
                assertTrue(rows.next());
                assertEquals(w, rows.getDouble(1), 1e-9);
                assertEquals(w, rows.getDouble(2), 1e-9);
            }
            // Exactly three rows exist, one per step of w.
            assertFalse(rows.next());
        }

        /**
         * Time reports of a Markov microsimulation (50 trials of the Well/Dead model, stopping at stage 3): a row per
         * trial, node and stage with the payoff accumulated so far.
         */
        static void timeReports() throws Exception {
            TreeDocument doc = markovModel("3");
            // Time reports and their payoff must be set in the document's preferences before
            // simulate runs.
            TreePreferencesUtils.setPref(doc.getActivePreferencesSet(), "timeReportsEnabled", "true");
            TreePreferencesUtils.setPref(doc.getActivePreferencesSet(), "timeReportPayoffs", "1");
            ReportParameters params = monteParams(5);
            params.putDataProviderParameter("numTrials", 50);
            MonteCarlo mc = simulate(doc, params);
            MonteCarloDataManager db = new MonteCarloObserver(mc).getTempDatabase(params, new NullProgressMonitor());
            // Rows come sorted by trial and then by rowIndex, so the last row read for a trial
            // overwrites the earlier ones and holds its final stage; trial numbers are 1-based,
            // hence the - 1.
            ResultSet rows = db.execute("SELECT trial, stage, attr1_event FROM " + MonteCarloDataManager.TIMEDATA_VARI_COL_TABLE
                + " ORDER BY trial, rowIndex");
            double[] last = new double[50];
            int[] lastStage = new int[50];
            while (rows.next()) {
                last[rows.getInt(1) - 1] = rows.getDouble(3);
                lastStage[rows.getInt(1) - 1] = rows.getInt(2);
            }
            MonteCarloOutputRawData data = mc.getMonteCarloOutput().getData();
            int survivors = 0;
            for (int trial = 0; trial < 50; trial++) {
                // the payoff accumulated by the trial's last stage is the trial's value: 1 per cycle spent Well
                assertEquals(data.getRawValue(0, 0, trial), last[trial], 1e-12);
                // Only trials whose last row is stage 3 count as survivors, and each of them must
                // have accumulated 2.
                survivors += lastStage[trial] == 3 ? 1 : 0;
                if (lastStage[trial] == 3) {
                    assertEquals(2, last[trial], 1e-12);
                }
            }
            // 0.9^2 of the trials live through both rewarded cycles (expected 40 of 50)
            assertTrue(survivors > 30 && survivors < 50, "survivors " + survivors);
        }

        /**
         * Shared by oneWay, threshold, twoWay, threeWay and tornado; ThresholdAnalysis and
         * TornadoAnalysis pass because they are SensitivityAnalysis types. It checks errors from
         * construction, runs the analysis through its observer, checks errors from the run, and
         * returns the output.
         */
        static SensitivityOutput sensitivity(SensitivityAnalysis analysis) {
            assertFalse(analysis.isError(), () -> analysis.getErrorData().getErrorDetails());
            SensitivityObserver observer = new SensitivityObserver(analysis);
            // The callback given to go ignores every update; results are read from the analysis
            // afterwards.
            observer.go(new NullProgressMonitor(), (o, arg) -> { });
            assertFalse(observer.getErrorData().isError(), () -> observer.getErrorData().getErrorDetails());
            return analysis.getSensitivityOutput();
        }

        /**
         * firstOrder relies on the fixed seed to repeat its trials; the seeding flag and the seed
         * are always set together here.
         */
        static ReportParameters monteParams(int seed) {
            ReportParameters params = new ReportParameters();
            params.putDataProviderParameter("seedRandomNumberGenerator", true);
            params.putDataProviderParameter("generatorSeed", seed);
            return params;
        }

        static MonteCarlo simulate(TreeDocument doc, ReportParameters params) {
            MonteCarlo mc = new MonteCarlo(root(doc), params, null, true);
            // The messages are suppliers, so error details are read only when an assertion fails.
            assertFalse(mc.isError(), () -> mc.getErrorData().getErrorDetails());
            MonteCarloObserver observer = new MonteCarloObserver(mc);
            observer.go(new NullProgressMonitor(), (o, arg) -> { });
            assertFalse(observer.getErrorData().isError(), () -> observer.getErrorData().getErrorDetails());
            return mc;
        }

        static void uniform(TreeDocument doc, String name, int index, String low, String high) {
            DistributionSampler d = F.createDistributionSampler();
            d.setNameID(name);
            d.setIndex(index);
            d.setType(DistributionType.UNIFORM);
            // Parameters are name and value strings, added to the sampler in this order.
            String[][] params = {{"subtype", "2"}, {"low", low}, {"high", high}};
            for (String[] p : params) {
                DistSampParameter param = F.createDistSampParameter();
                param.setName(p[0]);
                param.setValue(p[1]);
                d.getParams().add(param);
            }
            doc.getDistributions().add(d);
        }
    }
}
