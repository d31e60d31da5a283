/*
 * Builds one new sheet in the workbook inherited from ExcelWriter from a ReportWriter's column
 * names and rows. The constructor fixes the output file name, and writeReport fills row 0 with
 * styled headers, then passes each report row to writeRow starting at row 1.
 */
package com.dradalia.treeagepro.excel.ui.tools.writers;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.ui.report.excel.IReportExcelWriter;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.util.ExcelWriter;

/**
 * Writes the rows of a text report's ReportWriter to one sheet of the spreadsheet file at the given
 * path: a bold header row of the column names, then one row per report row (numbers as numbers).
 */
public class SimpleReportExcelWriter extends ExcelWriter implements IReportExcelWriter {

    private final ReportWriter reportWriter;

    public SimpleReportExcelWriter(ReportHelper reportHelper, String path, String extension,
            ReportWriter reportWriter) throws IOException {
        // The extension is appended only when the path lacks it: "out" with ".xlsx" becomes
        // "out.xlsx", while "out.xlsx" stays as it is.
        super(new File(path.endsWith(extension) ? path : path + extension));
        this.reportWriter = reportWriter;
    }

    @Override
    public void writeReport() {
        // createSafeSheetName replaces characters that sheet names may not contain and cuts the
        // name to the 31-character limit.
        final Sheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(reportWriter.getSheetName()));
        final CellStyle headerStyle = workbook.createCellStyle();
        headerStyle.setFont(headerFont);
        final Row header = sheet.createRow(0);
        final String[] colNames = reportWriter.getColNames();
        for (int c = 0; c < colNames.length; c++) {
            final Cell cell = header.createCell(c);
            cell.setCellValue(colNames[c]);
            cell.setCellStyle(headerStyle);
        }
        // A one-element array serves as a counter that the lambda can increment, since a local int
        // cannot be changed inside it. Rows 1, 2, ... follow the header at row 0.
        final int[] rowIndex = { 1 };
        reportWriter.getRows().forEach(values -> writeRow(sheet.createRow(rowIndex[0]++), values));
    }

    private static void writeRow(Row row, List<Object> values) {
        for (int c = 0; c < values.size(); c++) {
            final Object value = values.get(c);
            // Every Number is stored as a double, so an Integer 3 becomes 3.0. A null value
            // creates no cell at all, leaving a gap rather than an empty string.
            if (value instanceof Number number) {
                row.createCell(c).setCellValue(number.doubleValue());
            } else if (value != null) {
                row.createCell(c).setCellValue(value.toString());
            }
        }
    }
}
