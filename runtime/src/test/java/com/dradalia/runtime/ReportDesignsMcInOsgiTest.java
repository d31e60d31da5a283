/*
 * Runs the Monte Carlo, two-way sensitivity, incremental tornado and global tracker reports in a
 * live workbench, and checks the rows each design renders. Each test stores a job name in the
 * system property Reports.JOB and runs Reports in the report bundle, and call() picks the matching
 * method from that property. Each method builds or opens a model, reaches its report through the
 * program's action, dashboard button, link or report object, and waits for the editor to open. The
 * report's table is then read back by exporting it as HTML through ReportHelper and parsing the
 * rows. The property is cleared after each test.
 */
package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.ReportSteps.*;
import static com.dradalia.runtime.TestModels.decisionTree;
import static com.dradalia.runtime.TestModels.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.runtime.TestModels.ReportSteps;
import com.dradalia.treeagepro.report.IReportContextInput;
import com.dradalia.treeagepro.report.util.ExportType;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.ui.report.actions.montecarlo.GlobalTrackersFilteredTextReport;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityOneWayReportAction;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.SensitivityTwoWayReportAction;
import com.dradalia.treeagepro.ui.report.actions.sensitivity.TornadoChartReportAction;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportEditor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The report designs (the report bundle's rpt/) of the Monte Carlo and sensitivity reports the program's actions and
 * dashboard links open: each report, opened as the program opens it, rendered from its design (the rows of the design's
 * table, as ReportHelper.exportAs writes them) with the numbers its analysis computed. The model: Treat (chance: Cured
 * 100 at pCure, Not cured 50) against Wait (60, or w).
 */
class ReportDesignsMcInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @AfterEach
    void clear() {
        // Clearing the property after every test means a later run always chooses its job afresh.
        System.clearProperty(Reports.JOB);
    }

    private static void run(String job) throws Exception {
        // The job name travels as a system property, because runIn is given only the Callable
        // class.
        System.setProperty(Reports.JOB, job);
        WORKBENCH.runIn("com.dradalia.treeagepro.ui.report", Reports.class);
    }

    @Test
    void monteCarloDashboardAndItsRankingsGiveEachStrategysMean() throws Exception {
        run("monteCarlo");
    }

    @Test
    void twoWaySensitivityTextReportListsEachStrategyAtEachPairOfValues() throws Exception {
        run("twoWay");
    }

    @Test
    void incrementalTornadoGivesTheComparatorLessTheBaselineTheDialogChose() throws Exception {
        run("tornadoIncr");
    }

    @Test
    void globalTrackersTextReportPutsEachTrackerUnderEachStrategy() throws Exception {
        run("globalTrackers");
    }

    public static final class Reports implements Callable<Void> {
        static final String JOB = "report.designs.mc";

        @Override
        public Void call() throws Exception {
            // A name matching no case throws IllegalArgumentException; a missing property makes
            // the String switch throw NullPointerException.
            switch (System.getProperty(JOB)) {
                case "monteCarlo" -> monteCarlo();
                case "twoWay" -> twoWay();
                case "tornadoIncr" -> tornadoIncr();
                case "globalTrackers" -> globalTrackers();
                default -> throw new IllegalArgumentException(System.getProperty(JOB));
            }
            return null;
        }

        /**
         * 400 trials (seed 3): the dashboard (montecarlo-dashboard) and its Rankings button (montecarlo-ranks) give Treat's
         * mean 66.88, ranked first, and Wait's 60.
         */
        static void monteCarlo() throws Exception {
            TreeDocument doc = decisionTree("0.3");
            openModel(doc, "RanksDesign");
            // Runs 400 trials and opens the Monte Carlo dashboard for this document.
            IEditorPart dashboard = dashboard(doc, 400);
            // the dashboard's own design: each strategy's average, as its table lists them
            List<List<String>> averages = design(dashboard);
            // The first row is the header, and each next row starts with a strategy's name.
            assertEquals(List.of(List.of("Strategy", "Avg. EV"), "Treat", "Wait"),
                List.of(averages.get(0), averages.get(1).get(0), averages.get(2).get(0)));
            // Treat's mean comes from sampling, so a tolerance of 0.005 covers the two decimals
            // shown; Wait is always 60.
            assertEquals(66.88, number(averages.get(1).get(1)), 0.005);
            assertEquals(60, number(averages.get(2).get(1)), 1e-9);
            // its Rankings button (montecarlo-ranks)
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            Button rankings = ui(() -> dashboardButton("Rankings", dashboard));
            // The dashboard's buttons become enabled only later, so this polls every 200 ms for up
            // to one minute.
            while (!ui(rankings::isEnabled)) {
                assertTrue(System.currentTimeMillis() < end, "the dashboard's reports stay disabled");
                Thread.sleep(200);
            }
            List<List<String>> rows = design(opened(() -> ui(() -> {
                rankings.notifyListeners(SWT.Selection, new Event());
                return null;
            })));
            assertEquals(List.of("Rank", "Strategy", "Value", "Incremental value"), rows.get(0));
            // Treat ranks 1 and Wait ranks 2.
            assertEquals(List.of("1", "Treat", "2", "Wait"), List.of(rows.get(1).get(0), rows.get(1).get(1), rows.get(2).get(0), rows.get(2).get(1)));
            assertEquals(66.88, number(rows.get(1).get(2)), 0.005);
            assertEquals(60, number(rows.get(2).get(2)), 1e-9);
            // One header row and one row for each of the two strategies.
            assertEquals(3, rows.size(), rows::toString);
        }

        /**
         * 2-way on pCure 0 to 1 and w 60 to 80 (2 intervals each): the chart (sens2wayXYisoChart) and its Text Report link
         * (sensitivity-text-2way) list Treat (50 + 50 pCure) and Wait (w) at each pair of values.
         */
        static void twoWay() throws Exception {
            TreeDocument doc = decisionTree("pCure");
            variable(doc, "pCure", "0.3");
            // Wait's first payoff becomes w, so both of the two-way variables affect the model.
            doc.getActiveRootNode().getChildren().get(1).getPayoffs().get(0).setValue("w");
            variable(doc, "w", "60");
            openModel(doc, "TwoWayDesign");
            Object action = action(SensitivityTwoWayReportAction.class);
            AnalysisReportEditorInput input = ReportSteps.call(action, SensitivityOneWayReportAction.class, "getReportDataContext");
            String[] names = {"pCure", "w"};
            double[][] ranges = {{0, 1}, {60, 80}};
            for (int n = 0; n < 2; n++) {
                // Each variable's range, split into 2 intervals, is stored as the design parameter
                // variable_0 or variable_1.
                input.getReportParameters().putReportDesignParameter("variable_" + n,
                    TestModels.Analyses.sensitivityRange(input.getReportParameters(), n, names[n], ranges[n][0], ranges[n][1], 2));
            }
            IEditorPart chart = opened(() -> runSensitivity(action, input));
            List<List<String>> rows = design(opened(() -> ui(() -> {
                ((ReportEditor) chart).runHyperlinkByReportId("sensitivity-text-2way");
                return null;
            })));
            assertEquals(List.of("Variable 1", "Value of variable 1", "Variable 2", "Value of variable 2", "Strategy", "Expected value"), rows.get(0));
            // 19 = 1 header + 3 pCure values × 3 w values × 2 strategies.
            assertEquals(19, rows.size(), rows::toString);
            for (int i = 0; i < 9; i++) {
                // i / 3 is integer division, so p steps 0, 0.5, 1 every third row, and w cycles
                // 60, 70, 80; for example, i = 4 gives p = 0.5, w = 70 and Treat = 75.
                double p = i / 3 * 0.5, w = 60 + i % 3 * 10;
                List<String> treat = rows.get(1 + 2 * i), wait = rows.get(2 + 2 * i);
                assertEquals(List.of("pCure", "w", "Treat", "pCure", "w", "Wait"),
                    List.of(treat.get(0), treat.get(2), treat.get(4), wait.get(0), wait.get(2), wait.get(4)));
                assertEquals(List.of(p, w, 50 + 50 * p, p, w, w), List.of(number(treat.get(1)), number(treat.get(3)),
                    number(treat.get(5)), number(wait.get(1)), number(wait.get(3)), number(wait.get(5))));
            }
            // the chart's own design opens too, its axis bounds (numbers) among its design variables
            assertEquals(rows, design(chart));
        }

        /**
         * Tornado on pCure 0.1 to 0.5 and w (Wait's value) 50 to 70, its dashboard's incremental link, Wait chosen as the
         * comparator in the strategies dialog (Treat becomes the baseline): tornadoIncrChart gives Wait less Treat at each
         * value of each variable.
         */
        static void tornadoIncr() throws Exception {
            TreeDocument doc = decisionTree("pCure");
            variable(doc, "pCure", "0.3");
            doc.getActiveRootNode().getChildren().get(1).getPayoffs().get(0).setValue("w");
            variable(doc, "w", "60");
            openModel(doc, "TornadoIncrDesign");
            Object action = action(TornadoChartReportAction.class);
            AnalysisReportEditorInput input = ReportSteps.call(action, SensitivityOneWayReportAction.class, "getReportDataContext");
            TestModels.Analyses.sensitivityRange(input.getReportParameters(), 0, "pCure", 0.1, 0.5, 2);
            TestModels.Analyses.sensitivityRange(input.getReportParameters(), 1, "w", 50, 70, 2);
            // Unlike twoWay, the ranges are not stored as design parameters here, and bar
            // extension is turned off in the data provider parameters.
            input.getReportParameters().putDataProviderParameter("extendBars", false);
            IEditorPart dashboard = opened(() -> runSensitivity(action, input));
            List<List<String>> rows = design(opened(() -> {
                ui(() -> {
                    // The link opens a modal settings dialog, so it is posted with asyncExec and
                    // the UI call returns at once.
                    Display.getCurrent().asyncExec(() -> ((ReportEditor) dashboard).runHyperlinkByReportId("tornadoIncrChart"));
                    return null;
                });
                long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
                Shell dialog;
                // Polls every 200 ms, for up to one minute, for a visible shell whose title ends
                // with " Settings".
                while ((dialog = ui(() -> Arrays.stream(Display.getCurrent().getShells())
                    .filter(s -> s.isVisible() && s.getText().endsWith(" Settings")).findFirst().orElse(null))) == null) {
                    assertTrue(System.currentTimeMillis() < end, "no strategies dialog");
                    Thread.sleep(200);
                }
                Shell settings = dialog;
                return ui(() -> {
                    // Wait checked as the comparator: Treat moves to the baseline
                    Table comparator = findAll(settings, Table.class).get(0);
                    // setChecked alone sends no event, so a Selection event with detail CHECK is
                    // sent to let the dialog react.
                    comparator.getItem(1).setChecked(true);
                    Event check = new Event();
                    check.detail = SWT.CHECK;
                    check.item = comparator.getItem(1);
                    comparator.notifyListeners(SWT.Selection, check);
                    button(settings, "OK").notifyListeners(SWT.Selection, new Event());
                    return null;
                });
            }));
            assertEquals(List.of("Variable", "Value of the variable", "Comparator", "Baseline", "Incremental value"), rows.get(0));
            List<String> shown = rows.subList(1, rows.size()).stream()
                .map(r -> r.get(0) + " " + Math.round(number(r.get(1)) * 1e6) / 1e6 + " " + r.get(2) + "-" + r.get(3) + " " + number(r.get(4))).toList();
            // Treat = 50 + 50 pCure, so at pCure 0.1 Wait less Treat is 60 − 55 = 5. At w 50, with
            // pCure 0.3, it is 50 − 65 = −15.
            assertEquals(List.of("pCure 0.1 Wait-Treat 5.0", "pCure 0.3 Wait-Treat -5.0", "pCure 0.5 Wait-Treat -15.0",
                "w 50.0 Wait-Treat -15.0", "w 60.0 Wait-Treat -5.0", "w 70.0 Wait-Treat 5.0"), shown);
        }

        /**
         * Two strategies, each the Well/Dead cohort to stage 2, global trackers g1 = 1 and g2 = 2, 1 trial (seed 3): the
         * dashboard's global trackers text report (montecarlo-globaltrackers-filtered-text), both trackers and strategies
         * chosen, gives each stage g1 under both strategies, then g2 under both.
         */
        static void globalTrackers() throws Exception {
            TreeNode choice = TestModels.node(NodeType.DECISION_NODE, "Choice");
            // Both strategies are cohort subtrees run to stage 2 under one decision node.
            choice.getChildren().addAll(List.of(TestModels.cohort("A", "2"), TestModels.cohort("B", "2")));
            TreeDocument doc = TestModels.numbered(TestModels.document(choice));
            for (int g = 1; g <= 2; g++) {
                Tracker tracker = TreeFactory.eINSTANCE.createTracker();
                tracker.setNameID("g" + g);
                // Each tracker gets its number as its default value: g1 = 1 and g2 = 2.
                tracker.setDefaultValue(g);
                doc.getGlobals().add(tracker);
            }
            openModel(doc, "GlobalTrackers");
            IEditorPart dashboard = dashboard(doc, 1);
            // The filter map chooses both trackers and both strategies for the report built from
            // the dashboard's input.
            GlobalTrackersFilteredTextReport report = ui(() -> new GlobalTrackersFilteredTextReport(Map.of("filteradGlobalTrackers",
                "g1,g2", "filteredStrategies", "1,2"), page(), (AnalysisReportEditorInput) dashboard.getEditorInput()));
            opened(() -> ui(() -> {
                report.run();
                return null;
            }));
            List<String> rows = new ArrayList<>();
            // Each result row holds, for one stage, each tracker's value under each strategy.
            try (ResultSet rs = report.getNewDB().execute("SELECT * FROM FilteredGlobalTrackers")) {
                while (rs.next()) {
                    rows.add(rs.getDouble("g1_Strategy_1") + " " + rs.getDouble("g1_Strategy_2") + " "
                        + rs.getDouble("g2_Strategy_1") + " " + rs.getDouble("g2_Strategy_2"));
                }
            }
            // Editors are closed before the assertion, so a failing check does not leave them
            // open.
            ui(() -> page().closeAllEditors(false));
            // Every stage must give the same row, g1 = 1 and g2 = 2 under both strategies.
            assertEquals(List.of("1.0 1.0 2.0 2.0"), rows.stream().distinct().toList(), rows::toString);
        }

        /** The push button under the dashboard's label. */
        static Button dashboardButton(String label, IEditorPart editor) {
            // Throws AssertionError when no Label has the text; the button returned is the first
            // one found under that label's parent.
            Label title = findAll(editor.getSite().getShell(), Label.class).stream().filter(l -> label.equals(l.getText()))
                .findFirst().orElseThrow(() -> new AssertionError("no " + label));
            return findAll(title.getParent(), Button.class).get(0);
        }

        /** The rows (header first) of the table of the editor's report, rendered to HTML from its design. */
        static List<List<String>> design(IEditorPart editor) throws Exception {
            return design((IReportContextInput<?>) editor.getEditorInput());
        }

        static List<List<String>> design(IReportContextInput<?> input) throws Exception {
            ByteArrayOutputStream html = new ByteArrayOutputStream();
            // The report is rendered from its design as HTML into memory.
            new ReportHelper(input).exportAs(html, ExportType.HTML);
            List<List<String>> rows = new ArrayList<>();
            // A row match cannot contain another "<tr", so every innermost row is read on its own.
            Matcher row = Pattern.compile("<tr[^>]*>((?:(?!<tr).)*?)</tr>", Pattern.DOTALL).matcher(html.toString(StandardCharsets.UTF_8));
            while (row.find()) {
                List<String> cells = new ArrayList<>();
                Matcher cell = Pattern.compile("<(?:td|th)[^>]*>(.*?)</(?:td|th)>", Pattern.DOTALL).matcher(row.group(1));
                while (cell.find()) {
                    // Inner tags are stripped and non-breaking spaces turned into spaces, so a
                    // cell like "<b>Treat</b>&nbsp;" becomes "Treat".
                    cells.add(cell.group(1).replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim());
                }
                // Rows whose cells are all empty, such as layout rows, are left out.
                if (cells.stream().anyMatch(c -> !c.isEmpty())) {
                    rows.add(cells);
                }
            }
            // A table with only a header fails, and the message shows the whole HTML.
            assertTrue(rows.size() > 1, html::toString);
            return rows;
        }

        static double number(String text) {
            // Thousands separators are removed first, so "1,234.5" parses as 1234.5.
            return Double.parseDouble(text.replace(",", ""));
        }
    }
}
