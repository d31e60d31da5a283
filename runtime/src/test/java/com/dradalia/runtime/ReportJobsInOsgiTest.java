/*
 * Runs the report bundle's analysis jobs inside an OSGi runtime, one job per test, and checks what
 * the reports built from their stored tables show. Each test puts a job name in the system
 * property Jobs.JOB, and OsgiRuntime runs Jobs in the report bundle. Jobs starts a BIRT report
 * engine, dispatches on that name and destroys the engine when the job returns. Most jobs build a
 * model from TestModels, run the analysis, then render the report design to HTML and parse its
 * table rows. The print test needs two calls in order: "rankingsForPrint" leaves an opened
 * ReportHelper in the system property Jobs.HELPER, then Print takes that helper in another bundle,
 * and clear() removes both properties after every test.
 */
package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.Analyses.sensitivityRange;
import static com.dradalia.runtime.TestModels.decisionTree;
import static com.dradalia.runtime.TestModels.markovModel;
import static com.dradalia.runtime.TestModels.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.analysis.montecarlo.FilterInfo;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawData;
import com.dradalia.treeagepro.analysis.montecarlo.MonteCarloOutputRawDataFiltered;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.reports.basic.SimpleParams;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloDataManager;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.PackagedReportInput;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.AnalysisJob;
import com.dradalia.treeagepro.report.job.MarkovCohortAnalysisJob;
import com.dradalia.treeagepro.report.job.MonteCarloAnalysisJob;
import com.dradalia.treeagepro.report.job.PredictionIntervalsAnalysisJob;
import com.dradalia.treeagepro.report.job.SensitivityAnalysisJob;
import com.dradalia.treeagepro.report.job.SimulationBatchAnalysisJob;
import com.dradalia.treeagepro.report.job.ThresholdAnalysisJob;
import com.dradalia.treeagepro.report.job.TornadoAnalysisJob;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloProbDistChart;
import com.dradalia.treeagepro.report.rankings.RankingsAnalysis;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.report.util.ReportHelperTask;
import com.dradalia.treeagepro.ui.report.emitter.print.PrintReportOperation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.birt.chart.api.ChartEngine;
import org.eclipse.birt.chart.device.IDeviceRenderer;
import org.eclipse.birt.chart.factory.Generator;
import org.eclipse.birt.chart.factory.RunTimeContext;
import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.attribute.impl.BoundsImpl;
import org.eclipse.birt.chart.model.component.Axis;
import org.eclipse.birt.chart.model.component.Series;
import org.eclipse.birt.core.framework.Platform;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.birt.report.engine.api.EngineConfig;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IReportEngine;
import org.eclipse.birt.report.engine.api.IReportEngineFactory;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The report bundle's report jobs inside OSGi: each analysis job runs and stores its report tables as the report
 * actions and the object-interface runner run it (run, then storeData), and the report's design
 * (rpt/&lt;report id&gt;.rptdesign, opened by ReportHelper) is rendered to HTML by BIRT's engine with the numbers the
 * analysis computed. The model: Treat (chance: Cured 100 with pCure, Not cured 50) against Wait (60).
 */
class ReportJobsInOsgiTest {

    /**
     * Registered on a static field, so JUnit applies this extension at class level for every test
     * in this class rather than once per test instance.
     */
    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    /**
     * The bundle that runIn loads Jobs from for all but the print step.
     */
    private static final String REPORT = "com.dradalia.treeagepro.report";

    /**
     * runIn takes only the Callable's class, so the job name reaches Jobs.call through a system
     * property; it must be set before runIn, because call reads it as its first step.
     */
    private static void run(String job) throws Exception {
        System.setProperty(Jobs.JOB, job);
        OSGI.runIn(REPORT, Jobs.class);
    }

    /**
     * System properties outlive a test, so both keys are removed here; otherwise a later test
     * could run with a stale job name or find an old helper under HELPER.
     */
    @AfterEach
    void clear() {
        System.clearProperty(Jobs.JOB);
        System.getProperties().remove(Jobs.HELPER);
    }

    @Test
    void rankingsReportListsTheStrategiesByExpectedValue() throws Exception {
        run("rankings");
    }

    @Test
    void monteCarloSummaryReportShowsTheMeanOfTheTrials() throws Exception {
        run("monteCarlo");
    }

    @Test
    void monteCarloFilterKeepsTheMatchingTrialsInTheReport() throws Exception {
        run("filter");
    }

    @Test
    void incrementalNetBenefitChartGivesEachTrialsDifference() throws Exception {
        run("netBenefit");
    }

    @Test
    void markovCohortReportShowsTheCohortInEachStage() throws Exception {
        run("markov");
    }

    @Test
    void markovStateRewardChartDrawsEachStatesRewardByStage() throws Exception {
        run("markovChart");
    }

    @Test
    void oneWaySensitivityReportShowsEachStrategyOverTheRange() throws Exception {
        run("sensitivity");
    }

    @Test
    void textReportViewerReadsTheRowsTheReportShowsFromItsDataSet() throws Exception {
        run("extract");
    }

    @Test
    void packagedReportWithoutItsDatabaseReadsItsTablesThroughTheCsvDriver() throws Exception {
        run("packaged");
    }

    @Test
    void packagedReportReadsBackTheParametersTheProgramWroteAndRefusesOthers() throws Exception {
        run("packagedParameters");
    }

    @Test
    void tornadoReportShowsEachVariableVariedAlone() throws Exception {
        run("tornado");
    }

    @Test
    void thresholdReportShowsWhereTheOptimalStrategyChanges() throws Exception {
        run("threshold");
    }

    @Test
    void simulationBatchAndPredictionIntervalsAreRefusedWithoutALicence() throws Exception {
        run("unlicensed");
    }

    @Test
    void reportIsPrintedThroughThePrnEmitterToAFile(@org.junit.jupiter.api.io.TempDir Path dir) throws Exception {
        // Leaves the rankings report's helper, with its design opened, under Jobs.HELPER for the
        // Print step below, so this call must come first.
        run("rankingsForPrint");
        // The PDF goes into JUnit's temporary directory, which JUnit removes after the test.
        Path file = dir.resolve("rankings.pdf");
        // Print reads the target path from this property; the finally block clears it even if
        // printing fails.
        System.setProperty(Print.FILE, file.toString());
        try {
            OSGI.runIn("com.dradalia.treeagepro.ui.report.emitter.print", Print.class);
        } finally {
            System.clearProperty(Print.FILE);
        }
        // ISO-8859-1 maps every byte to exactly one char, so the binary PDF becomes a string
        // without decoding errors and byte patterns such as "/Type /Page" stay intact.
        String pdf = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF"), pdf.length() > 40 ? pdf.substring(0, 40) : pdf);
        // one page: the emitter starts a printer page for the report's one laid-out page
        Matcher pages = Pattern.compile("/Type\\s*/Page[^s]").matcher(pdf);
        // The pattern's [^s] rules out the "/Type /Pages" tree node, so each match is one page
        // object; a one-page report gives exactly one match.
        int count = 0;
        while (pages.find()) {
            count++;
        }
        assertEquals(1, count, pdf.length() + " bytes");
    }

    /** The jobs, picked by the system property {@link #JOB}; the models come from {@link TestModels}. */
    public static final class Jobs implements Callable<Void> {
        /**
         * Key of the system property that names the job for the switch in call.
         */
        static final String JOB = "report.job";
        /**
         * Key under which a ReportHelper object, not a String, is put into the system properties
         * for Print.
         */
        static final String HELPER = "report.helper";

        @Override
        public Void call() throws Exception {
            // The engine is started for every job, including the three that never render
            // (netBenefit, markovChart, unlicensed), so it is always destroyed in the finally
            // block below.
            IReportEngine engine = engine();
            try {
                // Switching on a null String throws NullPointerException, so call fails if no job
                // name was set; an unknown name reaches the default branch and throws
                // IllegalArgumentException.
                switch (System.getProperty(JOB)) {
                    case "rankings" -> rankings(engine);
                    case "rankingsForPrint" -> rankingsForPrint(engine);
                    case "monteCarlo" -> monteCarlo(engine);
                    case "filter" -> filter(engine);
                    case "netBenefit" -> netBenefit();
                    case "markov" -> markov(engine);
                    case "markovChart" -> markovChart();
                    case "sensitivity" -> sensitivity(engine);
                    case "extract" -> extract(engine);
                    case "packaged" -> packaged(engine);
                    case "packagedParameters" -> packagedParameters(engine);
                    case "tornado" -> tornado(engine);
                    case "threshold" -> threshold(engine);
                    case "unlicensed" -> unlicensed();
                    default -> throw new IllegalArgumentException(System.getProperty(JOB));
                }
            } finally {
                // The helper left under HELPER opened its design on this engine, and Print uses
                // that helper after call returns, so the engine is left running for that one job.
                if (!"rankingsForPrint".equals(System.getProperty(JOB))) {
                    engine.destroy();
                }
            }
            return null;
        }

        /** Rankings as the rankings action runs it (report "ranks"): Treat 65 first, then Wait 60, 5 less. */
        static void rankings(IReportEngine engine) throws Exception {
            // The first parsed row is the header; the strategies follow in rank order.
            List<List<String>> rows = render(engine, rankedInput());
            assertEquals(List.of("Rank", "Strategy", "Value", "Incremental value"), rows.get(0));
            assertEquals("Treat", rows.get(1).get(1));
            // Treat's value is 0.3 × 100 + 0.7 × 50 = 30 + 35 = 65.
            assertEquals(65, number(rows.get(1).get(2)), 1e-9);
            assertEquals("Wait", rows.get(2).get(1));
            assertEquals(60, number(rows.get(2).get(2)), 1e-9);
            // One header row plus one row per strategy, so two strategies give 3 rows.
            assertEquals(3, rows.size());
        }

        /** The rankings report opened on the engine, handed to the print body. */
        static void rankingsForPrint(IReportEngine engine) throws Exception {
            // Only the design is opened here; no rendering is done, so the print operation is the
            // first to run the report.
            ReportHelper helper = new ReportHelper(rankedInput());
            helper.openReportDesign(engine);
            // Properties accepts any object through put, which lets the helper itself pass to the
            // print bundle within the same JVM.
            System.getProperties().put(HELPER, helper);
        }

        /**
         * Rankings are computed synchronously by RankingsAnalysis.runRankings instead of through
         * an AnalysisJob, with the tree's preference cache taken from the first selected node.
         */
        static AnalysisReportInput rankedInput() {
            // "0.3" is the cure probability as a literal, so no variable has to be defined.
            TreeDocument doc = decisionTree("0.3");
            AnalysisReportInput input = new AnalysisReportInput(new SimpleParams(doc.getActiveRootNode()), "ranks", 0);
            input.setReportParameters(new ReportParameters());
            SimpleParams params = (SimpleParams) input.getContextObject();
            AnalysisNode node = params.getSelection().get(0);
            TreePreferencesCache cache = node.getTreeDocumentProxy().getPreferences().getTreePreferencesCache();
            RankingsAnalysis.runRankings(node, input.getReportParameters(), params, cache);
            return input;
        }

        /** 1000 trials, seed 7 (report "montecarlo-summary-text"): the report's means are the means of the trials. */
        static void monteCarlo(IReportEngine engine) throws Exception {
            // A seeded run of 1000 trials, so each run of the test draws the same trials.
            AnalysisReportInput input = input(decisionTree("0.3"), "montecarlo-summary-text", monteParams(7, 1000));
            MonteCarloAnalysisJob job = new MonteCarloAnalysisJob(input);
            // The means are computed from the raw trials kept before storing, which gives the
            // figures the rendered report must match.
            double[] means = trialMeans(runAndStore(job, input));
            // Only a loose band around Treat's expected 65 is checked, since the sampled mean
            // varies with the draws.
            assertTrue(means[0] > 55 && means[0] < 75, "Treat " + means[0]);
            Map<String, Double> reported = means(render(engine, input));
            // Compared within 1e-6 because the report shows the mean as formatted text parsed back
            // by number.
            assertEquals(means[0], reported.get("Treat"), 1e-6);
            // Wait pays 60 in every trial, so its mean is exactly 60.
            assertEquals(60, reported.get("Wait"), 1e-9);
        }

        /**
         * The Monte Carlo filter as the report's filter action applies it: "payoff(1) > 25 * 3" (the filter folds the
         * arithmetic with its script engine) keeps the trials in which Treat cured (100), and the report made from the
         * filtered trials shows 100 for Treat.
         */
        static void filter(IReportEngine engine) throws Exception {
            // A seeded run of 400 trials; the loop below counts the trials in which Treat's raw
            // value is 100.
            AnalysisReportInput input = input(decisionTree("0.3"), "montecarlo-summary-text", monteParams(3, 400));
            MonteCarloOutputRawData data = runAndStore(new MonteCarloAnalysisJob(input), input);
            int cured = 0;
            for (int trial = 0; trial < 400; trial++) {
                // The second index is the strategy, as in trialMeans, so index 0 reads Treat's
                // value in each trial.
                cured += data.getRawValue(0, 0, trial) == 100 ? 1 : 0;
            }
            ReportParameters rp = input.getReportParameters();
            MonteCarloOutput mcOutput = MonteCarloOutput.getFromReportParameters(rp);
            // The filtered data starts from the unfiltered trials and their time data, and
            // doFilter then drops the rows that fail the expression.
            MonteCarloOutputRawDataFiltered filtered = new MonteCarloOutputRawDataFiltered(mcOutput.getData());
            filtered.copyTimeData(mcOutput.getData());
            TreePreferencesCache prefs = input.getTreePreferences();
            // 25 * 3 folds to 75, so Treat's 100 passes and its 50 fails; the filtered row count
            // must therefore equal the number of cured trials counted above.
            FilterInfo info = FilterInfo.create(null, new int[] {1}, "payoff(1) > 25 * 3", PrefConst.getPayoffNames(prefs),
                mcOutput.getMonteLists().getTrackerNamesDisplay(), mcOutput.getMonteLists().getDistNamesDisplay());
            filtered.doFilter(info);
            assertEquals(FilterInfo.FilterStatus.OK, info.getFilterStatus());
            assertEquals(cured, filtered.getRowCt());
            // The filtered trials get their own database manager and tables, and databasePath is
            // pointed at that database, so the rendered report reads only the filtered trials.
            mcOutput.setFilteredData(filtered);
            MonteCarloDataManager db = (MonteCarloDataManager) MonteCarloDataManager.create(mcOutput, mcOutput.getBasicParams());
            mcOutput.setDatabaseManager(db);
            db.connect("");
            db.createTables(rp, new NullProgressMonitor());
            db.updateParameters(rp);
            rp.putDataProviderParameter("databasePath", db.getDatabasePath());

            Map<String, Double> reported = means(render(engine, input));
            // Only cured trials remain, and each of them pays 100, so Treat's mean is exactly 100.
            assertEquals(100, reported.get("Treat"), 1e-9);
            assertEquals(60, reported.get("Wait"), 1e-9);
        }

        /**
         * The incremental net benefit chart of Treat against Wait (baseline), on the trials' values as cost, no
         * effectiveness and WTP 1: each trial gives Wait's cost less Treat's, 60 - 100 or 60 - 50.
         */
        static void netBenefit() throws Exception {
            // A seeded run of 100 trials; the chart below reads these trials from the stored
            // simulation results.
            AnalysisReportInput input = input(decisionTree("0.3"), "montecarlo-probdist", monteParams(5, 100));
            runAndStore(new MonteCarloAnalysisJob(input), input);
            MonteCarloOutput out = MonteCarloOutput.getFromReportParameters(input.getReportParameters());
            MonteCarloDataManager db = MonteCarloDataManager.create(out, out.getBasicParams());
            db.connect("");
            // The input query maps each trial's EV to the cost column and a constant 0 to
            // effectiveness, so with WTP 1 the net benefit difference reduces to the cost
            // difference: 60 − 100 = −40 or 60 − 50 = 10.
            new MonteCarloProbDistChart(out.getTemporaryDatabase(), db, Map.of("_ceType", "CETYPE_NETBENEFIT", "_comparator", 1,
                "_baseline", 2, "_tableName", "NB", "willingnessToPay", 1.0,
                "input_query", "select ITERATION, STRATEGY, EV, 0 from SimpleSimulationResultsFixedCol")).calcProbDistStats();
            // The NB table holds each distinct value with the number of trials giving it; ordering
            // by val puts −40 before 10.
            var rows = db.execute("select val, count from NB order by val");
            List<Double> values = new ArrayList<>();
            int trials = 0;
            while (rows.next()) {
                values.add(rows.getDouble(1));
                trials += rows.getInt(2);
            }
            assertEquals(List.of(-40.0, 10.0), values);
            // The counts add up to all 100 trials, so each trial lands in one of the two values.
            assertEquals(100, trials);
        }

        /** Markov cohort (report "markov-cohort-basic"), 3 stages: Well holds 1, 0.9, 0.81 of the cohort. */
        static void markov(IReportEngine engine) throws Exception {
            TreeDocument doc = markovModel("3");
            AnalysisReportInput input = input(doc, "markov-cohort-basic", new ReportParameters());
            // runJob also stores the tables, which the rendered design reads through databasePath.
            assertTrue(runJob(new MarkovCohortAnalysisJob(input), input).isOK());
            List<List<String>> rows = render(engine, input);
            assertEquals(List.of("Stage", "State", "Probability", "Reward", "Total rewards"), rows.get(0));
            Map<Integer, Double> well = new HashMap<>();
            // Only Well's rows are kept, keyed by stage, so the Dead rows and the order of the
            // rows do not matter.
            for (List<String> row : rows.subList(1, rows.size())) {
                if (row.get(1).equals("Well")) {
                    well.put((int) number(row.get(0)), number(row.get(2)));
                }
            }
            assertEquals(1, well.get(0), 1e-9);
            assertEquals(0.9, well.get(1), 1e-9);
            // 0.81 is 0.9 × 0.9: the share that stays Well after one cycle, compounded over two
            // cycles.
            assertEquals(0.81, well.get(2), 1e-9);
        }

        /**
         * The Markov state reward chart (report "markov-graph-state-reward", opened from the cohort report's charts): the
         * chart of its design as the chart viewer reads it (ReportHelper.getDefaultChart) holds each state's reward by
         * stage as the cohort report shows them, and the chart engine draws it (SVG) with those values, its reward axis
         * in the model's number format.
         */
        static void markovChart() throws Exception {
            AnalysisReportInput input = input(markovModel("3"), "markov-graph-state-reward", new ReportParameters());
            assertTrue(runJob(new MarkovCohortAnalysisJob(input), input).isOK());
            // on the program's own report engine, as the chart viewer's helper opens it
            ChartWithAxes chart = (ChartWithAxes) new ReportHelper(input).getDefaultChart();
            Axis stages = chart.getAxes().get(0);
            // Axis 0 is the category axis; its first runtime series holds the stage numbers 0 to
            // 3.
            assertEquals(List.of(0.0, 1.0, 2.0, 3.0),
                List.of((Object[]) stages.getSeriesDefinitions().get(0).getRunTimeSeries().get(0).getDataSet().getValues()));
            Map<Object, List<Object>> rewards = new HashMap<>();
            // The value axis has one runtime series per state, keyed by its identifier, so the map
            // below compares the states regardless of their order.
            for (Series series : stages.getAssociatedAxes().get(0).getSeriesDefinitions().get(0).getRunTimeSeries()) {
                rewards.put(series.getSeriesIdentifier(), List.of((Object[]) series.getDataSet().getValues()));
            }
            // Well earns 1 a cycle on the cohort still in it (0.9 after one cycle, 0.81 after two); Dead earns nothing
            assertEquals(Map.of("Well", List.of(0.0, 0.9, 0.81, 0.0), "Dead", List.of(0.0, 0.0, 0.0, 0.0)), rewards);
            // The SVG renderer writes into the in-memory stream given as its file identifier
            // instead of to a file.
            IDeviceRenderer svg = ChartEngine.instance().getRenderer("dv.SVG");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            svg.setProperty(IDeviceRenderer.FILE_IDENTIFIER, out);
            RunTimeContext context = new RunTimeContext();
            // The English locale keeps labels such as "0.81" and "0.50" in a fixed form, with a
            // decimal point and no local separators.
            context.setULocale(com.ibm.icu.util.ULocale.ENGLISH);
            Generator generator = Generator.instance();
            // The chart is built for a 400 × 300 area, then drawn with the same renderer.
            generator.render(svg, generator.build(svg.getDisplayServer(), chart, BoundsImpl.create(0, 0, 400, 300), null, context, null));
            svg.dispose();
            List<String> texts = new ArrayList<>();
            // The text element contents are the strings drawn on the chart: the title, point
            // labels, legend entries and axis ticks.
            Matcher text = Pattern.compile("<text[^>]*>([^<]*)</text>").matcher(out.toString(StandardCharsets.UTF_8));
            while (text.find()) {
                texts.add(text.group(1));
            }
            // the points' labels, the legend, and the reward axis in the model's payoff format (2 decimals)
            assertTrue(texts.containsAll(List.of("State rewards", "0.81", "Well", "Dead", "0.50", "1.00")), texts::toString);
        }

        /** pCure 0 to 1 in 4 intervals (report "sensitivity-text-1way"): Treat 50 + 50 pCure, Wait 60. */
        static void sensitivity(IReportEngine engine) throws Exception {
            TreeDocument doc = decisionTree("pCure");
            // The tree uses the variable pCure, so it must be defined before the analysis; 0.3 is
            // its default value.
            variable(doc, "pCure", "0.3");
            ReportParameters params = new ReportParameters();
            // 0 to 1 in 4 intervals gives 5 values, 0, 0.25, 0.5, 0.75 and 1, with two strategy
            // rows each, so 11 rows with the header.
            sensitivityRange(params, 0, "pCure", 0, 1, 4);
            AnalysisReportInput input = input(doc, "sensitivity-text-1way", params);
            assertTrue(runJob(new SensitivityAnalysisJob(input), input).isOK());
            List<List<String>> rows = render(engine, input);
            assertEquals(11, rows.size());
            for (int i = 0; i < 5; i++) {
                double p = i / 4.0;
                // Treat's row comes before Wait's for each value; at p = 0.25 Treat shows 50 + 50
                // × 0.25 = 62.5.
                assertEquals(List.of("pCure", "Treat"), List.of(rows.get(1 + 2 * i).get(0), rows.get(1 + 2 * i).get(2)));
                assertEquals(p, number(rows.get(1 + 2 * i).get(1)), 1e-9);
                assertEquals(50 + 50 * p, number(rows.get(1 + 2 * i).get(3)), 1e-9);
                assertEquals("Wait", rows.get(2 + 2 * i).get(2));
                assertEquals(60, number(rows.get(2 + 2 * i).get(3)), 1e-9);
            }
        }

        /**
         * The report's data set as the text report viewers read it (ReportHelper.extractData, the design opened on the
         * program's own engine): the rows of the one-way sensitivity report as it renders them.
         */
        static void extract(IReportEngine engine) throws Exception {
            TreeDocument doc = decisionTree("pCure");
            variable(doc, "pCure", "0.3");
            ReportParameters params = new ReportParameters();
            sensitivityRange(params, 0, "pCure", 0, 1, 4);
            AnalysisReportInput input = input(doc, "sensitivity-text-1way", params);
            assertTrue(runJob(new SensitivityAnalysisJob(input), input).isOK());
            // The rendered rows serve as the expected values for the extracted data set, row for
            // row.
            List<List<String>> shown = render(engine, input);
            IResultIterator rows = new ReportHelper(input).extractData();
            // Starts at 1 to skip the header row; if the data set had more rows than were shown,
            // shown.get would throw.
            int n = 1;
            while (rows.next()) {
                List<String> row = shown.get(n++);
                assertEquals(row.get(0), rows.getString("VARIABLENAME"));
                assertEquals(number(row.get(1)), rows.getDouble("VARIABLE"), 1e-9);
                assertEquals(row.get(2), rows.getString("STRATEGY"));
                assertEquals(number(row.get(3)), rows.getDouble("EXPVALUE"), 1e-9);
            }
            // Ten data rows were read, so the data set and the rendered table have the same
            // length.
            assertEquals(11, n);
        }

        /** Tornado (report "tornadoChart") on pCure 0.1 to 0.5 and w 50 to 70: Treat 55..75 over pCure, Wait 50..70 over w. */
        static void tornado(IReportEngine engine) throws Exception {
            TreeDocument doc = decisionTree("pCure");
            // Wait's payoff becomes the variable w, so the second range below moves only Wait's
            // value.
            doc.getActiveRootNode().getChildren().get(1).getPayoffs().get(0).setValue("w");
            variable(doc, "pCure", "0.3");
            variable(doc, "w", "60");
            ReportParameters params = new ReportParameters();
            // Two intervals over each range give three values: pCure 0.1, 0.3, 0.5 and w 50, 60,
            // 70.
            sensitivityRange(params, 0, "pCure", 0.1, 0.5, 2);
            sensitivityRange(params, 1, "w", 50, 70, 2);
            params.putDataProviderParameter("extendBars", false);
            AnalysisReportInput input = input(doc, "tornadoChart", params);
            assertTrue(runJob(new TornadoAnalysisJob(input), input).isOK());
            Map<String, List<Double>> values = new HashMap<>();
            // Rows 1 to 12 are 2 variables × 3 values × 2 strategies; each key pairs the variable
            // with the strategy.
            for (List<String> row : render(engine, input).subList(1, 13)) {
                values.computeIfAbsent(row.get(0) + " " + row.get(2), k -> new ArrayList<>()).add(number(row.get(3)));
            }
            // Treat is 50 + 50 × pCure: 55, 65 and 75 at pCure 0.1, 0.3 and 0.5.
            assertEquals(List.of(55.0, 65.0, 75.0), values.get("pCure Treat"));
            assertEquals(List.of(60.0, 60.0, 60.0), values.get("pCure Wait"));
            // While w varies, pCure stays at 0.3, so Treat stays at 65.
            assertEquals(List.of(65.0, 65.0, 65.0), values.get("w Treat"));
            assertEquals(List.of(50.0, 60.0, 70.0), values.get("w Wait"));
        }

        /**
         * A packaged report that holds its tables as .tab entries instead of a database, opened as the report editor
         * opens a .rptx file: the design (rpt/markov-cohort-basic.rptdesign) reads its data set Cohort through the CSV
         * data driver, from the package's entry Cohort.tab.
         */
        static void packaged(IReportEngine engine) throws Exception {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("packaged");
            // A workspace file can only be created in a project that exists and is open, so both
            // steps come first.
            project.create(null);
            project.open(null);
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("config.properties"));
                // The id names the report design that the package opens.
                out.write("id=markov-cohort-basic\n".getBytes(StandardCharsets.UTF_8));
                out.putNextEntry(new ZipEntry("Cohort.tab"));
                // The first line of the table holds the column names, the second their types, and
                // each later line is one tab-separated row.
                out.write(("STAGE\tSTATE\tPROBABILITY\tREWARD\tTOTALREWARDS\nINTEGER\tVARCHAR\tDOUBLE\tDOUBLE\tDOUBLE\n"
                    + "0\tWell\t1\t0\t0\n1\tWell\t0.9\t0.9\t0.9\n").getBytes(StandardCharsets.UTF_8));
            }
            IFile file = project.getFile("cohort.rptx");
            file.create(new ByteArrayInputStream(zip.toByteArray()), true, null);
            PackagedReportInput input = new PackagedReportInput(file) {
            };
            try {
                assertEquals(List.of(List.of("Stage", "State", "Probability", "Reward", "Total rewards"),
                    List.of("0", "Well", "1", "0", "0"), List.of("1", "Well", "0.9", "0.9", "0.9")), render(engine, input));
            } finally {
                // Disposed in finally, so the input is released even if the rendered rows differ.
                input.dispose();
            }
        }

        /**
         * The rankings report saved as a package as the report editor saves it (its parameter maps serialized) opens
         * again with the same rows; a package whose data parameters hold a value of a class the program never writes
         * there (a URI) is refused.
         */
        static void packagedParameters(IReportEngine engine) throws Exception {
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("packagedParameters");
            project.create(null);
            project.open(null);
            ReportHelper helper = new ReportHelper(rankedInput());
            helper.setPackagedReportFilter(new com.dradalia.treeagepro.report.PackagedReportDataParamsFilter());
            // toZipContent writes the package to a file outside the workspace; its bytes are
            // copied into the project and the file is deleted.
            Path zip = Path.of(helper.toZipContent("ranks"));
            IFile saved = project.getFile("ranks.rptx");
            saved.create(new ByteArrayInputStream(Files.readAllBytes(zip)), true, null);
            Files.delete(zip);
            PackagedReportInput reopened = new PackagedReportInput(saved) {
            };
            try {
                List<List<String>> rows = render(engine, reopened);
                // The reopened package shows the same strategies in the same order, plus its
                // header row.
                assertEquals(List.of("Treat", "Wait"), List.of(rows.get(1).get(1), rows.get(2).get(1)));
                assertEquals(3, rows.size());
            } finally {
                reopened.dispose();
            }

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                out.putNextEntry(new ZipEntry("config.properties"));
                out.write("id=ranks\n".getBytes(StandardCharsets.UTF_8));
                // A hand-built package whose data parameter map holds a java.net.URI next to an
                // ordinary string entry.
                out.putNextEntry(new ZipEntry("dataparams.map"));
                java.io.ObjectOutputStream params = new java.io.ObjectOutputStream(out);
                params.writeObject(new HashMap<>(Map.of("modelName", "ranks", "link", java.net.URI.create("https://vendor.example/"))));
                params.flush();
            }
            IFile other = project.getFile("other.rptx");
            other.create(new ByteArrayInputStream(bytes.toByteArray()), true, null);
            // Opening the package must throw while it reads the map, with InvalidClassException as
            // the cause, the exception Java deserialization throws when an object's class is
            // rejected.
            RuntimeException refused = org.junit.jupiter.api.Assertions.assertThrows(RuntimeException.class, () -> new PackagedReportInput(other) {
            });
            assertTrue(refused.getCause() instanceof java.io.InvalidClassException, refused::toString);
        }

        /** Threshold (report "sensitivity-text-1way-thresholds"): Treat 50 + 50 pCure meets Wait 60 at pCure 0.2. */
        static void threshold(IReportEngine engine) throws Exception {
            TreeDocument doc = decisionTree("pCure");
            variable(doc, "pCure", "0.3");
            ReportParameters params = new ReportParameters();
            // The returned dimension map takes the extra threshold settings put below.
            Map<String, Object> dimension = sensitivityRange(params, 0, "pCure", 0, 1, 4);
            dimension.put("tolerance", 1e-4);
            dimension.put("degreeOfNonLinearity", 0);
            AnalysisReportInput input = input(doc, "sensitivity-text-1way-thresholds", params);
            assertTrue(runJob(new ThresholdAnalysisJob(input), input).isOK());
            List<List<String>> rows = render(engine, input);
            assertEquals(List.of("Variable", "Threshold", "Strategy", "Against", "Expected value"), rows.get(0));
            // One header row plus one threshold row means the optimal strategy changes only once
            // over 0 to 1.
            assertEquals(2, rows.size(), rows::toString);
            assertEquals("pCure", rows.get(1).get(0));
            // 50 + 50 × pCure = 60 gives pCure = 0.2, checked within twice the 1e-4 search
            // tolerance.
            assertEquals(0.2, number(rows.get(1).get(1)), 2e-4);
            assertEquals(60, number(rows.get(1).get(4)), 0.02);
        }

        /** No licence exists: both jobs check it before they run and end with its error, storing no report tables. */
        static void unlicensed() {
            for (String reportId : List.of("simulation-batch-summary", "montecarlo-prediction-intervals-ce")) {
                AnalysisReportInput input = input(decisionTree("0.3"), reportId, monteParams(1, 10));
                // The job is chosen by the report id's prefix, so each id gets its own job class.
                AnalysisJob job = reportId.startsWith("simulation") ? new SimulationBatchAnalysisJob(input)
                    : new PredictionIntervalsAnalysisJob(input);
                // Only run is called, never storeData; the null databasePath below shows that the
                // failed run left no tables behind.
                IStatus status = job.run(new NullProgressMonitor());
                assertEquals(IStatus.ERROR, status.getSeverity(), reportId);
                assertEquals("The license does not support analysis.", status.getMessage());
                assertEquals(null, input.getReportParameters().getStringParam("databasePath"));
            }
        }

        // --- the program's steps around the jobs ---

        /** The report engine as ReportHelper starts it (BIRT's runtime bundle sets its platform when it activates). */
        static IReportEngine engine() throws Exception {
            // The BIRT platform is started with the same config that then creates the engine.
            EngineConfig config = new EngineConfig();
            Platform.startup(config);
            return ((IReportEngineFactory) Platform.createFactoryObject(IReportEngineFactory.EXTENSION_REPORT_ENGINE_FACTORY))
                .createReportEngine(config);
        }

        /** A report input on the document's root node, as the report actions make it. */
        static AnalysisReportInput input(TreeDocument doc, String reportId, ReportParameters params) {
            AnalysisReportInput input = new AnalysisReportInput(doc.getActiveRootNode(), reportId, 0);
            input.setReportParameters(params);
            return input;
        }

        /** As the object-interface runner runs a job: run, then store its report tables when it ended well. */
        static IStatus runJob(AnalysisJob job, AnalysisReportInput input) {
            // Tables are stored only after the run is asserted OK; the non-null databasePath
            // afterwards shows that storeData wrote them.
            IStatus status = job.run(new NullProgressMonitor());
            assertTrue(status.isOK(), status::getMessage);
            job.storeData(new NullProgressMonitor(), input.getReportParameters());
            assertTrue(input.getReportParameters().getStringParam("databasePath") != null);
            return status;
        }

        /** Runs a Monte Carlo job and returns its trials (kept before the tables are stored). */
        static MonteCarloOutputRawData runAndStore(MonteCarloAnalysisJob job, AnalysisReportInput input) {
            IStatus status = job.run(new NullProgressMonitor());
            assertTrue(status.isOK(), status::getMessage);
            // The raw trials are taken from the report parameters before storeData, and the
            // returned object is what filter and monteCarlo read afterwards.
            MonteCarloOutputRawData data = MonteCarloOutput.getFromReportParameters(input.getReportParameters()).getData();
            job.storeData(new NullProgressMonitor(), input.getReportParameters());
            return data;
        }

        static double[] trialMeans(MonteCarloOutputRawData data) {
            double[] means = new double[data.getStrategyCt()];
            for (int s = 0; s < means.length; s++) {
                for (int trial = 0; trial < data.getRowCt(); trial++) {
                    // Each value is divided by the trial count as it is added, so the sum is the
                    // mean; for two trials of 100 and 50 it is 50 + 25 = 75.
                    means[s] += data.getRawValue(0, s, trial) / data.getRowCt();
                }
            }
            return means;
        }

        /** The Mean rows of the Monte Carlo summary report, by strategy. */
        static Map<String, Double> means(List<List<String>> rows) {
            // The header fixes the column order: strategy in column 1, statistic name in column 2,
            // value in column 3.
            assertEquals(List.of("Attribute", "Strategy", "Statistic", "Value"), rows.get(0));
            Map<String, Double> means = new HashMap<>();
            for (List<String> row : rows) {
                if (row.get(2).equals("Mean")) {
                    // When several rows of one strategy are named "Mean", the later one replaces
                    // the earlier in the map.
                    means.put(row.get(1), number(row.get(3)));
                }
            }
            return means;
        }

        /** Opens the input's report design on the engine and renders it to HTML; the rows of its table. */
        static List<List<String>> render(IReportEngine engine, IReportContextInput<?> input) throws Exception {
            ReportHelper helper = new ReportHelper(input);
            // The design is opened on the engine passed in, so rendering needs a live engine.
            helper.openReportDesign(engine);
            ByteArrayOutputStream html = new ByteArrayOutputStream();
            HTMLRenderOption option = new HTMLRenderOption();
            option.setOutputFormat("html");
            option.setOutputStream(html);
            ReportHelperTask task = new ReportHelperTask(helper, option);
            try {
                task.run();
                // Any error collected by the task fails the test here, before the HTML is parsed.
                assertEquals(List.of(), task.getErrors());
            } finally {
                // The task is closed in finally, so it is released even when running or the error
                // check fails.
                task.close();
            }
            List<List<String>> rows = new ArrayList<>();
            // the rows of the report's table (BIRT lays the page out in tables too: rows holding another row are skipped)
            Matcher row = Pattern.compile("<tr[^>]*>((?:(?!<tr).)*?)</tr>", Pattern.DOTALL).matcher(html.toString(StandardCharsets.UTF_8));
            while (row.find()) {
                List<String> cells = new ArrayList<>();
                Matcher cell = Pattern.compile("<(?:td|th)[^>]*>(.*?)</(?:td|th)>", Pattern.DOTALL).matcher(row.group(1));
                while (cell.find()) {
                    // Inner tags are stripped and &nbsp; becomes a space, so "<div>65</div>"
                    // yields "65".
                    cells.add(cell.group(1).replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim());
                }
                // Rows whose cells are all empty come from layout and are dropped.
                if (cells.stream().anyMatch(c -> !c.isEmpty())) {
                    rows.add(cells);
                }
            }
            // An empty result prints the whole HTML as the failure message.
            assertFalse(rows.isEmpty(), html::toString);
            return rows;
        }

        static double number(String text) {
            // Grouping commas are removed before parsing, so "1,234.5" gives 1234.5.
            return Double.parseDouble(text.replace(",", ""));
        }

        // --- models ---

        static ReportParameters monteParams(int seed, int trials) {
            ReportParameters params = new ReportParameters();
            // With a fixed seed, each run draws the same trials, which lets tests compare against
            // exact counts.
            params.putDataProviderParameter("seedRandomNumberGenerator", true);
            params.putDataProviderParameter("generatorSeed", seed);
            params.putDataProviderParameter("numTrials", trials);
            return params;
        }
    }

    /**
     * Runs in the print emitter's bundle: the report that {@link Jobs} opened is printed by the report UI's printing
     * operation to GTK's print-to-file printer.
     */
    public static final class Print implements Callable<Void> {
        /**
         * Key of the system property that holds the output PDF path.
         */
        static final String FILE = "report.print.file";

        @Override
        public Void call() throws Exception {
            // Read with get because System.getProperty returns null when the stored value is not a
            // String.
            ReportHelper helper = (ReportHelper) System.getProperties().get(Jobs.HELPER);
            // SWT printing needs a Display; the loop below pumps its events while the file is
            // written.
            Display display = new Display();
            try {
                PrinterData data = null;
                // The last printer whose name contains "file", in any case, is used; none fails
                // the assertion below.
                for (PrinterData p : Printer.getPrinterList()) {
                    if (p.name != null && p.name.toLowerCase().contains("file")) {
                        data = p;
                    }
                }
                assertTrue(data != null, "no print-to-file printer");
                // Printing to a file with fileName set sends the output to the test's path.
                data.printToFile = true;
                data.fileName = System.getProperty(FILE);
                new PrintReportOperation(helper).run(new Printer(data));
                Path file = Path.of(data.fileName);
                // The loop waits while the file is missing or empty, for at most 20 000 ms,
                // dispatching display events and sleeping 50 ms when none was waiting.
                long end = System.currentTimeMillis() + 20_000;
                while ((!Files.exists(file) || Files.size(file) == 0) && System.currentTimeMillis() < end) {
                    if (!display.readAndDispatch()) {
                        Thread.sleep(50);
                    }
                }
                assertTrue(Files.exists(file), "not printed");
            } finally {
                // Disposed in finally, so the Display is released even when no printer or no file
                // was found.
                display.dispose();
            }
            return null;
        }
    }
}
