package com.dradalia.runtime;

import static com.dradalia.runtime.TestModels.markovModel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.excel.ui.tools.ReportExcelWriter;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.job.MarkovCohortAnalysisJob;
import com.dradalia.treeagepro.ui.reports.AnalysisReportEditorInput;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFRelation;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * A report with a spreadsheet chart configuration (044's point com.dradalia.treeagepro.ui.report.excel.chart) exported
 * by 020's report writer in the running program: the writer takes the chart report template of its bundle (a
 * macro-enabled workbook) and writes the chart's settings over the rows the report's data set fills. BIRT's platform is
 * started as in {@link ReportSpreadsheetExportInOsgiTest}.
 */
class ReportExcelChartsInOsgiTest {

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    @Test
    void markovStateRewardChartIsExportedIntoTheChartTemplateWithItsSettings() throws Exception {
        WORKBENCH.runIn("com.dradalia.treeagepro.excel.ui", Export.class);
    }

    /**
     * The Markov state reward chart (3 stages: Well earns 0, 0.9, 0.81, 0; Dead nothing) exported as the report
     * toolbar's job asks (.xlsx, which a chart makes .xlsm) and read back.
     */
    public static final class Export implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            Bundle birt = FrameworkUtil.getBundle(org.eclipse.birt.core.framework.Platform.class);
            birt.start();
            if (org.eclipse.birt.core.framework.Platform.getExtensionRegistry() == null) {
                new org.eclipse.birt.core.internal.plugin.CorePlugin().start(birt.getBundleContext());
            }
            TreeDocument doc = markovModel("3");
            AnalysisReportEditorInput input = new AnalysisReportEditorInput(doc.getActiveRootNode(), "markov-graph-state-reward", 0);
            input.setReportParameters(new ReportParameters());
            MarkovCohortAnalysisJob job = new MarkovCohortAnalysisJob(input);
            IStatus status = job.run(new NullProgressMonitor());
            assertTrue(status.isOK(), status::getMessage);
            job.storeData(new NullProgressMonitor(), input.getReportParameters());

            File file = File.createTempFile("chart", ".xlsm");
            try {
                ReportExcelWriter writer = new ReportExcelWriter(new ReportHelper(input), file.getPath(), ".xlsx");
                writer.writeReport();
                writer.store();
                try (ZipFile zip = new ZipFile(file)) {
                    // the template's package: a macro-enabled workbook
                    String types = new String(zip.getInputStream(zip.getEntry("[Content_Types].xml")).readAllBytes(), StandardCharsets.UTF_8);
                    assertTrue(types.contains(XSSFRelation.MACROS_WORKBOOK.getContentType()), types);
                }
                try (XSSFWorkbook workbook = new XSSFWorkbook(file)) {
                    // one sheet, renamed after the report
                    assertEquals(1, workbook.getNumberOfSheets());
                    Sheet sheet = workbook.getSheetAt(0);
                    assertEquals("Markov Graph State Reward", sheet.getSheetName());
                    // row 0: chart type (line with markers), title, series range (none), axis labels, reward bounds
                    Row chart = sheet.getRow(0);
                    assertEquals(65, chart.getCell(0).getNumericCellValue());
                    assertEquals(List.of("Markov reward per state", "Stage", "Reward"), List.of(chart.getCell(1).getStringCellValue(),
                        chart.getCell(3).getStringCellValue(), chart.getCell(4).getStringCellValue()));
                    assertEquals(0, chart.getCell(5).getNumericCellValue(), 1e-9);
                    assertEquals(0.9, chart.getCell(6).getNumericCellValue(), 1e-9);
                    // the chart's data below: the data set's columns, then Well's reward in each stage
                    assertEquals("REWARD", sheet.getRow(2).getCell(0).getStringCellValue());
                    double total = 0;
                    for (int r = 3; r <= sheet.getLastRowNum(); r++) {
                        Row row = sheet.getRow(r);
                        if (row != null && row.getCell(0) != null && "Well".equals(row.getCell(2).getStringCellValue())) {
                            total += row.getCell(0).getNumericCellValue();
                        }
                    }
                    assertEquals(1.71, total, 1e-9);
                }
            } finally {
                Files.deleteIfExists(file.toPath());
            }
            return null;
        }
    }
}
