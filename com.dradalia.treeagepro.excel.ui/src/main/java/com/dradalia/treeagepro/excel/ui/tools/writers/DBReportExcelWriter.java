/*
 * Writes database query results into a workbook, one sheet per data set name from the report
 * helper, with a header row filled in after the data. Subclasses only supply the ResultSet through
 * getResultSet, which is called once per data set. Rows go through the in-memory sheet. For .xlsx
 * output, the first sheet switches to a streaming SAX writer once it gets too wide or too long,
 * and streaming continues from the same cursor. Rows past a format-dependent cap are counted but
 * not written.
 */
package com.dradalia.treeagepro.excel.ui.tools.writers;

import com.google.common.collect.ImmutableList;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.excel.ui.tools.ReportExcelWriter;
import com.dradalia.treeagepro.excel.ui.tools.SAXSpreadsheetWriter;
import com.dradalia.treeagepro.report.util.ResultColumnsFilter;
import com.dradalia.treeagepro.report.util.ResultColumnsFilter.ColumnType;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFSheet;

public abstract class DBReportExcelWriter extends ReportExcelWriter {

    public DBReportExcelWriter(ReportHelper reportHelper, String label) throws IOException, InvalidFormatException {
        super(reportHelper, label);
    }

    public DBReportExcelWriter(ReportHelper reportHelper, String path, String extension) throws IOException,
            InvalidFormatException {
        super(reportHelper, path, extension);
    }

    /**
     * Called once for each data set; writeTextReport closes the returned set in its finally block.
     */
    abstract protected ResultSet getResultSet();

    @Override
    protected void writeTextReport() {
        Sheet sheet = null;
        String label = getLabel();
        // An existing first sheet is reused and renamed to the label instead of adding a new one;
        // later sheets are reused the same way and named after their data set.
        if (workbook.getNumberOfSheets() > 0) {
            sheet = workbook.getSheetAt(0);
            workbook.setSheetName(0, label);
        } else {
            sheet = workbook.createSheet(label);
        }
        addSheetHeader(sheet);

        // The caps keep data rows under the .xls limit of 65536 rows and the .xlsx limit of
        // 1048576 rows.
        int maxRow = workbook instanceof HSSFWorkbook ? 65500 : 1000000;
        @SuppressWarnings("unchecked")
        ArrayList<String> dataSets = (ArrayList<String>) (ArrayList<?>) reportHelper.getDataSetNames();
        for (int i = 0; i < dataSets.size(); i++) {
            String dataSet = dataSets.get(i);
            if (i > 0) {
                if (workbook.getNumberOfSheets() > i) {
                    sheet = workbook.getSheetAt(i);
                    workbook.setSheetName(i, dataSet);
                } else {
                    sheet = workbook.createSheet(dataSet);
                }
            }
            ResultSet resultSet = null;
            try {
                resultSet = getResultSet();
                ResultColumnsFilter columnsFilter = new ResultColumnsFilter(resultSet);
                if (!isXSSF) { // HSSF Excel 97-2003
                    // An .xls sheet cannot hold more than 255 columns. The flag is set and the
                    // whole method returns, skipping any remaining data sets and hideColumns,
                    // though the finally block still closes the result set.
                    if (columnsFilter.getColumnCount() > 255) {
                        isRowOverrun = true;
                        return;
                    }
                } else { // XSSF Excel 2007+
                    // Wide .xlsx results on the first sheet skip in-memory writing and go straight
                    // to streaming.
                    if (columnsFilter.getColumnCount() > 150) {
                        useLowMemoryMode = true;
                    }
                }
                int rowCount = 0;
                createStyles(workbook);
                ImmutableList<String> headerRow = getHeaders(columnsFilter.getColumnLabels().clone());
                // Normal mode runs unless this is the first sheet of an .xlsx workbook already in
                // low-memory mode.
                if (!useLowMemoryMode || !isXSSF || i > 0) {// normal mode
                    Row eofRow = null;
                    // An empty row is reserved for the header and its index is kept, because the
                    // labels are written through fillHeaderRow only after all data rows.
                    addEmptyRow(sheet);
                    int rowHeader = sheet.getLastRowNum();
                    while (resultSet.next()) {
                        rowCount++;
                        // Rows past maxRow are still counted so the overflow can be reported; the
                        // first such row adds a blank row and a 'more rows:' row. Example: with
                        // 65510 rows in an .xls file, 65500 are written and 10 is placed in column
                        // 2 of that row.
                        if (rowCount > maxRow) {
                            isRowOverrun = true;
                            if (null == eofRow) {
                                addRow(sheet, new Object[]{""});
                                eofRow = addRow(sheet, new Object[]{"more rows:"});
                            }
                        } else {
                            outputRow(dataSet, resultSet, columnsFilter, sheet);
                            // On the first sheet, at lowMemoryModeThreshold rows the loop stops. The
                            // streaming code below continues from the same cursor, so no row is
                            // written twice.
                            if (isXSSF && i == 0 && rowCount >= lowMemoryModeThreshold) {
                                useLowMemoryMode = true;
                                break;
                            }
                        }
                    }
                    if (null != eofRow) {
                        eofRow.createCell(2).setCellValue(rowCount - maxRow);
                    }
                    fillHeaderRow(sheet.getRow(rowHeader), headerRow.toArray(new String[0]));
                }
                // store() runs before the first sheet's package part is opened as input for the
                // SAX writer, which writes into a temporary file deleted when the JVM exits.
                if (useLowMemoryMode && isXSSF && i == 0) {
                    File tmp = File.createTempFile("sheet", ".xml");
                    tmp.deleteOnExit();
                    store();
                    spreadsheetWriter = new SAXSpreadsheetWriter(((XSSFSheet) workbook.getSheetAt(i)).getPackagePart().getInputStream(), tmp);
                    spreadsheetWriter.beginSheet();
                    // A zero row count means normal mode was skipped, so the header row has not
                    // been written yet and is emitted here in the header style.
                    if (0 == rowCount) {
                        spreadsheetWriter.addRow();
                        for (int j = 0; j < headerRow.size(); j++) {
                            spreadsheetWriter.createCell(j, headerRow.get(j), styles.get("header").getIndex());
                        }
                        spreadsheetWriter.endRow();
                    }
                    while (resultSet.next()) {
                        rowCount++;
                        outputRowLM(dataSet, resultSet, columnsFilter, sheet);
                    }
                    spreadsheetWriter.endSheet();
                    spreadsheetWriter.close();
                }

            } catch (Exception e) {
                // Failures are logged and handed to ErrorHandler.wrap; the result set is closed
                // either way.
                LoggingUtil.getLog().error("", e);
                ErrorHandler.wrap(e);
            } finally {
                if (null != resultSet) {
                    try {
                        resultSet.close();
                    } catch (SQLException e) {
                        LoggingUtil.getLog().error("", e);
                    }
                }
            }
            // An empty row follows each data set's output.
            addEmptyRow(sheet);
        }
        hideColumns(sheet);
    }

    /**
     * Streaming counterpart of outputRow: float columns are written through getDouble, integer
     * columns through getInt, and every other column as a string.
     */
    private void outputRowLM(String dataSet, ResultSet resultSet, ResultColumnsFilter columnsFilter, Sheet sheet) throws Exception {
        spreadsheetWriter.addRow();
        int i = 0;
        for (int column = 0; column < columnsFilter.getColumnCount(); column++) {
            String columnName = columnsFilter.getColumnNames()[column];
            if (columnsFilter.getColumnTypes()[i].equals(ColumnType.FLOAT)) {
                spreadsheetWriter.createCell(column, resultSet.getDouble(columnName));
            } else if (columnsFilter.getColumnTypes()[i].equals(ColumnType.INTEGER)) {
                spreadsheetWriter.createCell(column, resultSet.getInt(columnName));
            } else {
                spreadsheetWriter.createCell(column, resultSet.getString(columnName));
            }
            i++;
        }
        spreadsheetWriter.endRow();

    }

    /*
     * Write one report row
     */
    private void outputRow(String dataSet, ResultSet resultSet, ResultColumnsFilter columnsFilter, Sheet sheet) throws SQLException {
        Row row = addRow(sheet, new Object[]{""});
        int i = 0;
        for (int column = 0; column < columnsFilter.getColumnCount(); column++) {
            String columnName = columnsFilter.getColumnNames()[column];
            // Numeric columns are written as doubles only when the value was neither SQL NULL nor
            // NaN, so those cells stay empty; other columns go in as strings.
            if (columnsFilter.getColumnTypes()[i].equals(ColumnType.FLOAT) || columnsFilter.getColumnTypes()[i].equals(ColumnType.INTEGER)) {
                Double value = null;
                value = resultSet.getDouble(columnName);
                if (null != value && !resultSet.wasNull() && !value.isNaN()) {
                    setRowValue(row, i, value.doubleValue());
                }
            } else {
                setRowValue(row, i, resultSet.getString(columnName));
            }
            i++;
        }
    }

}
