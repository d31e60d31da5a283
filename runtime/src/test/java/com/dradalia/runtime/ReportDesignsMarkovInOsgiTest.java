/*
 * Runs the program's Markov cohort and comparative distribution reports inside a live workbench
 * and checks what each rendered report shows. Each test names a bundle and a nested Callable class
 * for WORKBENCH.runIn, and each nested class does the steps. For each report, the steps open a
 * model, fetch the action's report context through ReportSteps, and run the action's steps or
 * follow a report link. They then read the rows, table cells, chart series or spreadsheet cells
 * and compare them with values worked out from the model. UI work goes through ui(...), and any
 * dialog that would block is opened with asyncExec so the test thread can answer it.
 */
package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.ReportSteps.*;
import static com.dradalia.runtime.TestModels.decisionTree;
import static com.dradalia.runtime.TestModels.markovModel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.runtime.TestModels.ReportSteps;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbDistParams;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbabilityDistributionAnalysis;
import com.dradalia.treeagepro.analysis.reports.probdist.ProbabilityDistributionFactory;
import com.dradalia.treeagepro.excel.ui.tools.ReportExcelWriter;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.MarkovCohortAnalysisJob;
import com.dradalia.treeagepro.ui.util.ExcelWriter;
import com.dradalia.treeagepro.ui.report.actions.AbstractReportAction;
import com.dradalia.treeagepro.ui.report.actions.ReportProbDistHistAction;
import com.dradalia.treeagepro.ui.report.actions.ReportMarkovCohortDBAction;
import com.dradalia.treeagepro.ui.report.actions.ReportMarkovCohortDBFullAction;
import com.dradalia.treeagepro.ui.report.actions.ReportMarkovCohortDBQuickAction;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.reports.ReportEditor;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.eclipse.birt.chart.model.ChartWithAxes;
import org.eclipse.birt.chart.model.component.Series;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.osgi.framework.FrameworkUtil;

/**
 * Reports that read their rows through their design (rpt/&lt;report id&gt;.rptdesign of the report bundle), opened by
 * the program's own actions and links in the running program. The Markov model: everyone starts Well, 10% die each
 * cycle, Well earns 1 per cycle, 3 stages (its quick, summary and full reports, its survival chart, its state
 * probabilities' spreadsheet export); the decision: Treat (Cured 100 at 0.3, Not cured 50) against Wait (60) (its
 * comparative distributions chart).
 */
class ReportDesignsMarkovInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @Test
    void markovCohortQuickAndFullReportsShowTheCohortByStage() throws Exception {
        WORKBENCH.runIn("com.dradalia.treeagepro.ui.report", MarkovReports.class);
    }

    @Test
    void markovCohortFullReportCancelledInItsOptionsStopsQuietly() throws Exception {
        WORKBENCH.runIn("com.dradalia.treeagepro.ui.report", FullCancelled.class);
    }

    @Test
    void comparativeDistributionsChartShowsEachStrategysValues() throws Exception {
        WORKBENCH.runIn("com.dradalia.treeagepro.ui.report", ComparativeDistributions.class);
    }

    @Test
    void markovStateProbabilitiesAreExportedOneStagePerRow() throws Exception {
        // This case runs in the Excel UI bundle, not the report bundle, and loads ReportExcelJob
        // through the bundle that holds ReportExcelWriter.
        WORKBENCH.runIn("com.dradalia.treeagepro.excel.ui", StateProbabilities.class);
    }

    public static final class MarkovReports implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            // The Markov model is run to stage 3, which gives stages 0 to 3 in every report below.
            openModel(markovModel("3"), "MarkovDesigns");

            // quick report (design markov-cohort-quick): a row per stage (its stage and total rewards), its states below
            IEditorPart quick = run(ReportMarkovCohortDBQuickAction.class, false);
            List<String> rows = tree(quick);
            // Well shrinks by 10% each stage: 1.00, 0.90, 0.81, then 0.729 shown as 0.73, and Dead
            // holds the rest. The stage reward is Well's probability times 1, so the totals are
            // 0.90 and then 0.90 + 0.81 = 1.71. At stage 3 the expected stage reward is 0.00, so
            // the total stays 1.71.
            assertEquals(List.of("Stage 0||||0.00|0.00", "  |Well|1.00|0.00||", "  |Dead|0.00|0.00||",
                "Stage 1||||0.90|0.90", "  |Well|0.90|0.90||", "  |Dead|0.10|0.00||",
                "Stage 2||||0.81|1.71", "  |Well|0.81|0.81||", "  |Dead|0.19|0.00||",
                "Stage 3||||0.00|1.71", "  |Well|0.73|0.00||", "  |Dead|0.27|0.00||"), rows);

            // its link Summary Report (design markov-cohort-summary): a row per stage, each state's probability and reward
            IEditorPart summary = opened(() -> ui(() -> {
                ((ReportEditor) quick).runHyperlinkByReportId("markov-cohort-summary");
                return null;
            }));
            // The table is read once with no polling, so it must already be filled when the
            // summary editor comes back from opened.
            List<String> table = Shown.table(summary);
            // Each row holds the stage, Well and Dead to three decimals, then the reward columns,
            // for example stage 2: 0.810 and 0.190 with a total of 1.71.
            assertEquals(List.of("0|1.000|0.000|0|0|0|0", "1|0.900|0.100|0.9|0.9|0.9|0", "2|0.810|0.190|0.81|1.71|0.81|0",
                "3|0.729|0.271|0|1.71|0|0"), table);

            // its link Survival (design markov-graph-survival), Dead marked dead in its options: the survival curve by stage
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> ((ReportEditor) quick).runHyperlinkByReportId("markov-graph-survival"));
            Shell survivalOptions = shell("Survival Curve Options");
            IEditorPart survival = opened(() -> ui(() -> {
                // Sending Selection to the button labelled OK stands for the user's click and lets
                // the survival report run and open.
                button(survivalOptions, IDialogConstants.OK_LABEL).notifyListeners(SWT.Selection, null);
                return null;
            }));
            List<String> curves = Shown.series(survival);
            // Survival is Well's share at each stage: 0.9 squared is 0.81 and 0.9 cubed is 0.729,
            // after rounding to three places.
            assertEquals(List.of("Survival: 1.0 0.9 0.81 0.729"), curves);

            // full report (design markov-cohort-full), after its options dialog: each stage, its states' probabilities and
            // the stage's rewards
            openModel(markovModel("3"), "MarkovDesignsFull");
            IEditorPart full = run(ReportMarkovCohortDBFullAction.class, true);
            rows = tree(full);
            // Unlike the quick report, the full report has five columns, and Dead's second column
            // carries 0.90 and 0.81 at stages 1 and 2.
            assertEquals(List.of("Stage 0|||0.00|0.00", "  Well|1.00|0.00||", "  Dead|0.00|0.00||",
                "Stage 1|||0.90|0.90", "  Well|0.90|0.90||", "  Dead|0.10|0.90||",
                "Stage 2|||0.81|1.71", "  Well|0.81|0.81||", "  Dead|0.19|0.81||",
                "Stage 3|||0.00|1.71", "  Well|0.73|0.00||", "  Dead|0.27|0.00||"), rows);

            return null;
        }

        /** Runs the action's steps as its run does, the analysis job with the listener that opens the report. */
        private static IEditorPart run(Class<? extends ReportMarkovCohortDBAction> type, boolean dialog) throws Exception {
            Object action = action(type);
            // The report context is fetched through the private step declared on
            // ReportMarkovCohortDBAction. The same input is then given to the options step, the
            // job and the listener.
            AnalysisReportEditorInput input = ReportSteps.call(action, ReportMarkovCohortDBAction.class, "getReportDataContext");
            return opened(() -> {
                // With a dialog, setReportParameters opens the options dialog, so it runs posted
                // on the UI thread while this thread waits for the shell and presses OK.
                if (dialog) {
                    PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                        try {
                            // getDeclaredMethod looks only on the given subclass, so
                            // setReportParameters must be declared there with an
                            // IReportContextEditorInput parameter.
                            java.lang.reflect.Method set = type.getDeclaredMethod("setReportParameters",
                                com.dradalia.treeagepro.ui.reports.IReportContextEditorInput.class);
                            set.setAccessible(true);
                            set.invoke(action, input);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                    Shell options = shell("Markov Cohort Report Options");
                    ui(() -> {
                        // Every button in the dialog whose text is the OK label gets a Selection
                        // event.
                        for (Button b : findAll(options, Button.class)) {
                            if (IDialogConstants.OK_LABEL.equals(b.getText())) {
                                b.notifyListeners(SWT.Selection, null);
                            }
                        }
                        return null;
                    });
                    // The job must not start until the options are applied, so this polls every
                    // 100 ms, for at most one minute, until the dialog is disposed.
                    long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
                    while (ui(() -> !options.isDisposed())) {
                        assertTrue(System.currentTimeMillis() < end, "options dialog still open");
                        Thread.sleep(100);
                    }
                } else {
                    // Without a dialog, the quick action's options step is called directly on this
                    // thread.
                    ReportSteps.call(action, type, "setReportParameters", input);
                }
                // The listener is added before schedule(), so the job's completion, which opens
                // the report, cannot come before anyone is listening.
                MarkovCohortAnalysisJob job = new MarkovCohortAnalysisJob(input);
                ReportSteps.call(action, ReportMarkovCohortDBAction.class, "addJobChangeListener", input, job);
                job.schedule();
                return null;
            });
        }

        /** The rows of the report's tree (columns joined by |), a state row indented under its stage. */
        private static List<String> tree(IEditorPart editor) throws Exception {
            // Rendering finishes after the editor opens, so the tree is re-read every 200 ms for
            // up to one minute.
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            while (true) {
                List<String> rows = ui(() -> {
                    List<String> found = new ArrayList<>();
                    for (Tree tree : findAll(editor.getSite().getShell(), Tree.class)) {
                        // Only visible trees with more than two columns count, which skips other
                        // trees in the same shell.
                        if (tree.isVisible() && tree.getColumnCount() > 2) {
                            for (TreeItem stage : tree.getItems()) {
                                found.add(text(stage, tree.getColumnCount(), ""));
                                for (TreeItem state : stage.getItems()) {
                                    found.add(text(state, tree.getColumnCount(), "  "));
                                }
                            }
                        }
                    }
                    return found;
                });
                // A single row is not yet taken as a rendered report; the wait goes on until at
                // least two rows appear.
                if (rows.size() > 1) {
                    return rows;
                }
                assertTrue(System.currentTimeMillis() < end, "no report rows shown");
                Thread.sleep(200);
            }
        }

        /**
         * Every column's text is joined with "|", so empty cells show as adjacent bars, as in
         * "Stage 0||||0.00|0.00", and state rows get a two-space indent.
         */
        private static String text(TreeItem item, int columns, String indent) {
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < columns; c++) {
                cells.add(item.getText(c));
            }
            return indent + String.join("|", cells);
        }
    }

    /**
     * The full report's options dialog closed (cancelled), past the command's licence check as the cases above: its
     * step answers false, so the run stops there, with no error.
     */
    public static final class FullCancelled implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            openModel(markovModel("3"), "MarkovCancel");
            Object action = action(ReportMarkovCohortDBFullAction.class);
            AnalysisReportEditorInput input = ReportSteps.call(action, ReportMarkovCohortDBAction.class, "getReportDataContext");
            // A one-element array lets the posted lambda hand back a result. Null means the step
            // has not returned yet; afterwards it holds the step's answer or its exception.
            Object[] answer = {null};
            PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
                try {
                    answer[0] = ReportSteps.call(action, ReportMarkovCohortDBFullAction.class, "setReportParameters", input);
                } catch (Exception e) {
                    answer[0] = e;
                }
            });
            Shell options = shell("Markov Cohort Report Options");
            ui(() -> {
                // Closing the shell stands for dismissing the dialog without OK.
                options.close();
                return null;
            });
            long end = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1);
            // Polls every 100 ms, for at most one minute, until the options step has returned on
            // the UI thread.
            while (ui(() -> answer[0] == null)) {
                assertTrue(System.currentTimeMillis() < end, "the step goes on");
                Thread.sleep(100);
            }
            // A thrown exception would be stored instead of false and fail this equality, so the
            // step must both stop and throw nothing.
            assertEquals(false, answer[0]);
            return null;
        }
    }

    /** Reading what a report shows. */
    public static final class Shown {
        /** The rows of the report's table (columns joined by |). */
        static List<String> table(IEditorPart editor) throws Exception {
            // Cells from every visible Table under the editor's shell are gathered in order, each
            // row's columns joined with "|".
            return ui(() -> {
                List<String> found = new ArrayList<>();
                for (Table t : findAll(editor.getSite().getShell(), Table.class)) {
                    if (t.isVisible()) {
                        for (TableItem item : t.getItems()) {
                            List<String> cells = new ArrayList<>();
                            for (int c = 0; c < t.getColumnCount(); c++) {
                                cells.add(item.getText(c));
                            }
                            found.add(String.join("|", cells));
                        }
                    }
                }
                return found;
            });
        }

        /** The series of the report's BIRT chart as its design's run built them: "name: values". */
        static List<String> series(IEditorPart editor) throws Exception {
            return ui(() -> {
                // The editor's private reportHelper field is read by reflection to reach the chart
                // model its design run built.
                java.lang.reflect.Field field = ReportEditor.class.getDeclaredField("reportHelper");
                field.setAccessible(true);
                ChartWithAxes chart = (ChartWithAxes) ((ReportHelper) field.get(editor)).getDefaultChart();
                List<String> found = new ArrayList<>();
                // Only the run-time series of the first series definition are read, on the first
                // axis's first associated axis.
                for (Series series : chart.getAxes().get(0).getAssociatedAxes().get(0).getSeriesDefinitions().get(0).getRunTimeSeries()) {
                    // Each value is rounded to three decimals, so 0.72899 becomes 0.729, and a
                    // null value is shown as "-".
                    found.add(series.getSeriesIdentifier() + ": " + java.util.Arrays.stream((Number[]) series.getDataSet().getValues())
                        .map(v -> v == null ? "-" : String.valueOf(Math.round(v.doubleValue() * 1000) / 1000.0))
                        .collect(java.util.stream.Collectors.joining(" ")));
                }
                return found;
            });
        }
    }

    public static final class ComparativeDistributions implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            // The decision tree has pCure set to 0.3, so Treat is 100 at 0.3 and 50 at 0.7.
            openModel(decisionTree("0.3"), "CompDist");
            // the action's run behind its licence checks (the action's, its parameters' run): the distributions of the decision's strategies, then its report
            Object action = action(ReportProbDistHistAction.class);
            IReportContextEditorInput<AnalysisParams> context = ReportSteps.call(action, ReportProbDistHistAction.class,
                "getReportDataContext");
            ProbDistParams params = (ProbDistParams) context.getContextObject();
            // The analysis reads its data provider settings from the params, so they are copied
            // from the report parameters before doProbDist runs.
            params.setDataProviderParams(context.getReportParameters().getDataProviderParameters());
            ProbabilityDistributionAnalysis analysis = new ProbabilityDistributionFactory().doProbDist(params, true, null);
            // The computed distributions are put under "probDistData" before openReport, so the
            // report's run finds them there.
            context.getReportParameters().putDataProviderParameter("probDistData", analysis.getProbDistDataList());
            IEditorPart chart = opened(() -> ReportSteps.call(action, AbstractReportAction.class, "openReport", context));
            // The chart editor must show the compdist design.
            assertEquals("compdist", ui(() -> ((ReportEditor) chart).getCurrentReportId()));
            // Treat: 50 at 0.7, 100 at 0.3; Wait: 60
            assertEquals(List.of("Treat: 0.7 - 0.3", "Wait: - 1.0 -"), Shown.series(chart));
            return null;
        }
    }

    /** The state probabilities (design markov-graph-state-probability) through the writer the report toolbar's export builds. */
    public static final class StateProbabilities implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            // The input is built directly on the model's root with no editor, naming the state
            // probability design.
            AnalysisReportEditorInput input = new AnalysisReportEditorInput(markovModel("3").getActiveRootNode(),
                "markov-graph-state-probability", 0);
            input.setReportParameters(new ReportParameters());
            MarkovCohortAnalysisJob job = new MarkovCohortAnalysisJob(input);
            // The job runs on the test thread and must succeed; storeData then puts its results
            // into the report parameters the writer reads.
            assertTrue(job.run(new NullProgressMonitor()).isOK());
            job.storeData(new NullProgressMonitor(), input.getReportParameters());
            // ReportExcelJob is loaded by name through the bundle that holds ReportExcelWriter and
            // built with its declared constructor made accessible.
            Class<?> jobClass = FrameworkUtil.getBundle(ReportExcelWriter.class).loadClass("com.dradalia.treeagepro.excel.ui.tools.ReportExcelJob");
            java.lang.reflect.Constructor<?> create = jobClass.getDeclaredConstructor(
                com.dradalia.treeagepro.ui.reports.util.ReportHelper.class, String.class);
            create.setAccessible(true);
            Object exportJob = create.newInstance(new com.dradalia.treeagepro.ui.reports.util.ReportHelper(input), ".xlsx");
            java.lang.reflect.Field writerField = jobClass.getDeclaredField("writer");
            writerField.setAccessible(true);
            ReportExcelWriter writer = (ReportExcelWriter) writerField.get(exportJob);
            // The job must have picked the writer for the state probability design.
            assertEquals("MarkovStateProbabilityReportExcelWriter", writer.getClass().getSimpleName());
            writer.writeReport();
            writer.store();
            // The output file comes from ExcelWriter's private file field, which is read once the
            // writer has stored it.
            java.lang.reflect.Field fileField = ExcelWriter.class.getDeclaredField("file");
            fileField.setAccessible(true);
            java.io.File file = (java.io.File) fileField.get(writer);
            try (XSSFWorkbook workbook = new XSSFWorkbook(file)) {
                Sheet sheet = workbook.getSheetAt(0);
                // a series per state over stages 0-3 (B: Well, C: Dead); then a row per stage: stage, Well, Dead
                assertEquals("B3:B3,B4:B7,A4:A7|C3:C3,C4:C7,A4:A7", sheet.getRow(0).getCell(2).getStringCellValue());
                List<String> rows = new ArrayList<>();
                for (int stage = 0; stage < 4; stage++) {
                    // Zero-based rows 3 to 6 are sheet rows 4 to 7, matching the A4:A7 range
                    // above.
                    Row row = sheet.getRow(3 + stage);
                    rows.add((int) row.getCell(0).getNumericCellValue() + ": " + Math.round(row.getCell(1).getNumericCellValue() * 1000) / 1000.0
                        + " " + Math.round(row.getCell(2).getNumericCellValue() * 1000) / 1000.0);
                }
                assertEquals(List.of("0: 1.0 0.0", "1: 0.9 0.1", "2: 0.81 0.19", "3: 0.729 0.271"), rows);
            } finally {
                // The exported file is deleted even when an assertion fails.
                java.nio.file.Files.deleteIfExists(file.toPath());
            }
            return null;
        }
    }
}
