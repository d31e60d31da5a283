package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.markovModel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.excel.ui.tools.ReportExcelWriter;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.MarkovCohortAnalysisJob;
import com.dradalia.treeagepro.ui.report.excel.sensitivity.Sensitivity1WayCEICExcelChartConfig;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.ExcelWriter;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.osgi.framework.FrameworkUtil;

/**
 * Reports exported by the writer that the excel.ui bundle's plugin.xml registers for their report id (point
 * com.dradalia.treeagepro.ui.report.excel.writer), as the report toolbar's ReportExcelJob picks and builds it, into the
 * chart template (point com.dradalia.treeagepro.ui.report.excel.chart gives the chart's configuration).
 */
class ReportExcelWritersInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @Test
    void markovStateRewardChartIsExportedOneStagePerRowWithTheSeriesRangeOfEachState() throws Exception {
        WORKBENCH.runIn("com.dradalia.treeagepro.excel.ui", StateRewards.class);
    }

    @Test
    void oneWayIncrementalCostChartPlotsTheIncrementalCostColumn() throws Exception {
        WORKBENCH.runIn("com.dradalia.treeagepro.ui.report", IncrementalCost.class);
    }

    /**
     * The 1-way incremental cost chart's configuration fed a cost-effectiveness row (variable, name, strategy index,
     * strategy, cost, eff, avg CE, incr cost, incr eff, ICER, dominated) as the writer feeds it: its series is the
     * incremental cost column (H).
     */
    public static final class IncrementalCost implements Callable<Void> {
        @Override
        public Void call() {
            Sensitivity1WayCEICExcelChartConfig config = new Sensitivity1WayCEICExcelChartConfig();
            Object[] row = {0.3, "pCure", 1.0, "Treat", 65.0, 0.8, 81.25, 5.0, 0.1, 50.0, ""};
            for (int column = 0; column < row.length; column++) {
                config.calculate("sensCE", 3, column, row[column]);
            }
            assertEquals("D4,H4,A4", config.getSeriesRange());
            assertEquals(5.0, config.getMaximum(), 1e-9);
            return null;
        }
    }

    /**
     * The Markov state reward chart (Well earns 0, 0.9, 0.81, 0 in stages 0 to 3; Dead nothing) through the writer
     * the export job builds (.xlsx asked, .xlsm with the chart), read back; then the series of the stage and total
     * reward charts, which the same writer exports.
     */
    public static final class StateRewards implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            File file = export("markov-graph-state-reward");
            try (XSSFWorkbook workbook = new XSSFWorkbook(file)) {
                assertTrue(file.getName().endsWith(".xlsm"), file.getName());
                Sheet sheet = workbook.getSheetAt(0);
                // row 0: the chart configuration's settings: type (line with markers), title, one series per state reward
                // column (F: Well, G: Dead) over stages 0-3, axis labels, reward bounds
                Row chart = sheet.getRow(0);
                assertEquals(65, chart.getCell(0).getNumericCellValue());
                assertEquals(List.of("Markov reward per state", "Stage", "Reward"), List.of(chart.getCell(1).getStringCellValue(),
                    chart.getCell(3).getStringCellValue(), chart.getCell(4).getStringCellValue()));
                assertEquals("F3:F3,F4:F7,A4:A7|G3:G3,G4:G7,A4:A7", chart.getCell(2).getStringCellValue());
                assertEquals(0, chart.getCell(5).getNumericCellValue(), 1e-9);
                assertEquals(0.9, chart.getCell(6).getNumericCellValue(), 1e-9);
                // row 2: the writer's headers; then a row per stage: stage, probabilities, stage and total rewards,
                // state rewards
                Row header = sheet.getRow(2);
                assertEquals(List.of("Stage", "% Well", "Rwd Well"), List.of(header.getCell(0).getStringCellValue(),
                    header.getCell(1).getStringCellValue(), header.getCell(5).getStringCellValue()));
                double[] well = new double[4];
                for (int stage = 0; stage < 4; stage++) {
                    Row row = sheet.getRow(3 + stage);
                    assertEquals(stage, row.getCell(0).getNumericCellValue(), 1e-9);
                    well[stage] = row.getCell(5).getNumericCellValue();
                }
                assertEquals(List.of(0.0, 0.9, 0.81, 0.0), List.of(well[0], well[1], round(well[2]), well[3]));
                assertEquals(1.71, round(sheet.getRow(6).getCell(4).getNumericCellValue()), 1e-9);
                assertEquals(1.0, sheet.getRow(3).getCell(1).getNumericCellValue(), 1e-9);
            } finally {
                Files.deleteIfExists(file.toPath());
            }
            // the stage and total reward charts: one series over the Stage Rwd (D) or Cumulative Rwd (E) column
            assertEquals("D3:D3,D4:D7,A4:A7", seriesRange("markov-graph-stage-reward"));
            assertEquals("E3:E3,E4:E7,A4:A7", seriesRange("markov-graph-total-reward"));
            return null;
        }

        /** The report of the 3-stage model exported as ReportExcelJob does; the written file. */
        private static File export(String reportId) throws Exception {
            TreeDocument doc = markovModel("3");
            AnalysisReportEditorInput input = new AnalysisReportEditorInput(doc.getActiveRootNode(), reportId, 0);
            input.setReportParameters(new ReportParameters());
            MarkovCohortAnalysisJob job = new MarkovCohortAnalysisJob(input);
            IStatus status = job.run(new NullProgressMonitor());
            assertTrue(status.isOK(), status::getMessage);
            job.storeData(new NullProgressMonitor(), input.getReportParameters());

            // the export job of the report toolbar, as ReportToSpreadsheetToolItem schedules it
            Class<?> jobClass = FrameworkUtil.getBundle(ReportExcelWriter.class)
                .loadClass("com.dradalia.treeagepro.excel.ui.tools.ReportExcelJob");
            Constructor<?> create = jobClass.getDeclaredConstructor(ReportHelper.class, String.class);
            create.setAccessible(true);
            Object exportJob = create.newInstance(new ReportHelper(input), ".xlsx");
            Field writerField = jobClass.getDeclaredField("writer");
            writerField.setAccessible(true);
            ReportExcelWriter writer = (ReportExcelWriter) writerField.get(exportJob);
            assertEquals("MarkovStateRewardsReportExcelWriter", writer.getClass().getSimpleName());
            writer.writeReport();
            writer.store();
            Field fileField = ExcelWriter.class.getDeclaredField("file");
            fileField.setAccessible(true);
            return (File) fileField.get(writer);
        }

        private static String seriesRange(String reportId) throws Exception {
            File file = export(reportId);
            try (XSSFWorkbook workbook = new XSSFWorkbook(file)) {
                return workbook.getSheetAt(0).getRow(0).getCell(2).getStringCellValue();
            } finally {
                Files.deleteIfExists(file.toPath());
            }
        }

        private static double round(double value) {
            return Math.round(value * 1e9) / 1e9;
        }
    }
}
