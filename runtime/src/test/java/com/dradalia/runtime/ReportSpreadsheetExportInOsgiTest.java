package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.Analyses.sensitivityRange;
import static com.dradalia.runtime.TestModels.decisionTree;
import static com.dradalia.runtime.TestModels.variable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.excel.ui.tools.ReportExcelWriter;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.SensitivityAnalysisJob;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The report export of the excel.ui bundle (com.dradalia.treeagepro.excel.ui) in the running program (development mode,
 * under Xvfb): the report shown in the report editor is written to a spreadsheet file by that bundle's report writer,
 * as its export job writes it, and read back with POI. The model: Treat (chance: Cured 100 at 0.3, Not cured 50)
 * against Wait (60).
 */
class ReportSpreadsheetExportInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @Test
    void sensitivityReportIsExportedToASpreadsheetWithTheComputedValues() throws Exception {
        WORKBENCH.runIn("com.dradalia.treeagepro.excel.ui", Export.class);
    }

    /** The one-way sensitivity report (pCure 0 to 1: Treat 50 + 50 pCure, Wait 60) exported to an .xlsx file and read back. */
    public static final class Export implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            TreeDocument doc = decisionTree("pCure");
            variable(doc, "pCure", "0.3");
            // pCure 0 to 1 in 4 intervals, as the one-way sensitivity dialog hands it on
            ReportParameters params = new ReportParameters();
            sensitivityRange(params, 0, "pCure", 0, 1, 4);
            AnalysisReportEditorInput input = new AnalysisReportEditorInput(doc.getActiveRootNode(), "sensitivity-text-1way", 0);
            input.setReportParameters(params);
            SensitivityAnalysisJob job = new SensitivityAnalysisJob(input);
            IStatus status = job.run(new NullProgressMonitor());
            assertTrue(status.isOK(), status::getMessage);
            job.storeData(new NullProgressMonitor(), params);
            export(input);

            // the sheet streamed after its first 3 rows (as after 50,000): the file at the chosen path still holds every row
            Field threshold = ReportExcelWriter.class.getDeclaredField("lowMemoryModeThreshold");
            threshold.setAccessible(true);
            int rowsInMemory = threshold.getInt(null);
            threshold.setInt(null, 3);
            // the streaming writer's dom4j is found through the context loader, the bundle's as on the program's threads
            Thread thread = Thread.currentThread();
            ClassLoader context = thread.getContextClassLoader();
            thread.setContextClassLoader(ReportExcelWriter.class.getClassLoader());
            try {
                export(input);
            } finally {
                threshold.setInt(null, rowsInMemory);
                thread.setContextClassLoader(context);
            }
            return null;
        }

        /** The report written to a chosen .xlsx file by the report writer and read back. */
        private static void export(AnalysisReportEditorInput input) throws Exception {
            File file = File.createTempFile("sensitivity", ".xlsx");
            try {
                ReportExcelWriter writer = new ReportExcelWriter(new ReportHelper(input), file.getPath(), ".xlsx");
                writer.writeReport();
                writer.store();
                assertTrue(!writer.isRowOverrun());

                List<List<Object>> rows = new ArrayList<>();
                try (Workbook workbook = new XSSFWorkbook(file)) {
                    Sheet sheet = workbook.getSheetAt(0);
                    assertEquals("Sensitivity Text 1-Way", sheet.getSheetName());
                    for (Row row : sheet) {
                        List<Object> cells = new ArrayList<>();
                        for (Cell cell : row) {
                            cells.add(cell.getCellType() == CellType.NUMERIC ? (Object) cell.getNumericCellValue()
                                : cell.getStringCellValue());
                        }
                        if (cells.stream().anyMatch(c -> !"".equals(c))) {
                            rows.add(cells);
                        }
                    }
                }
                // the sheet header (selected node), the data set's column names, then its rows; numbers compared by value
                assertEquals("Choice", rows.get(0).get(rows.get(0).size() - 1), rows::toString);
                assertEquals(List.of("VARIABLENAME", "VARIABLE", "STRATEGY", "EXPVALUE"), rows.get(1));
                assertEquals(12, rows.size(), rows::toString);
                for (int i = 0; i < 5; i++) {
                    double p = i / 4.0;
                    List<Object> treat = rows.get(2 + 2 * i);
                    List<Object> wait = rows.get(3 + 2 * i);
                    assertEquals(List.of("pCure", "Treat", "pCure", "Wait"), List.of(treat.get(0), treat.get(2), wait.get(0), wait.get(2)));
                    assertEquals(p, number(treat.get(1)), 1e-9);
                    assertEquals(50 + 50 * p, number(treat.get(3)), 1e-9);
                    assertEquals(60, number(wait.get(3)), 1e-9);
                }
            } finally {
                Files.deleteIfExists(file.toPath());
            }
        }

        static double number(Object cell) {
            return cell instanceof Double d ? d : Double.parseDouble((String) cell);
        }
    }
}
