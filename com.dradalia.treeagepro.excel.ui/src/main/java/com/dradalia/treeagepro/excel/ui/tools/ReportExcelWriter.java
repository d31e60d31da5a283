/*
 * Exports a report's data sets into an Excel workbook: one sheet per data set, an optional header
 * line describing the analysis, a bold column-header row, then one row per result, with chart
 * settings in row 0 of the first sheet when a chart config exists. The constructor picks a bundled
 * template and chart config through the extension registry, and writeReport has to run before
 * store. When the first sheet of an XSSF workbook is wide (over 150 columns) or long (the row
 * threshold), its remaining rows are streamed by SAXSpreadsheetWriter into a temporary XML file.
 * store later writes the workbook and splices that XML into the saved zip package in place of the
 * sheet's part. Subclasses can append computed columns through getCalculatedNames and
 * getCalculatedValue.
 */
package com.dradalia.treeagepro.excel.ui.tools;

import com.google.common.collect.ImmutableList;
import io.atlassian.fugue.Either;
import com.dradalia.treeagepro.analysis.reports.AnalysisParams;
import com.dradalia.treeagepro.analysis.reports.basic.DistributionParams;
import com.dradalia.treeagepro.console.ConsoleManager;
import com.dradalia.treeagepro.excel.ui.Activator;
import com.dradalia.treeagepro.report.AnalysisReportInput;
import com.dradalia.treeagepro.report.util.ResultColumnsFilter;
import com.dradalia.treeagepro.ui.reports.IReportContextEditorInput;
import com.dradalia.treeagepro.ui.report.excel.IReportExcelWriter;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.IReportExcelChartConfigProvider;
import com.dradalia.treeagepro.ui.util.ExcelWriter;
import com.dradalia.treeagepro.util.ErrorHandler;
import com.dradalia.treeagepro.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbookFactory;
import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;
import org.eclipse.birt.report.engine.api.IDataIterator;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * State set while writing (the overrun flag, low-memory mode, the stream writer) is read later by
 * store and isRowOverrun, so writing and storing share one instance.
 */
public class ReportExcelWriter extends ExcelWriter implements IReportExcelWriter {

    protected final ReportHelper reportHelper;
	/**
	 * Set as a side effect of getTemplate when an extension names this report id; null means no
	 * chart metadata, no scripted extraction and no .xlsm switch.
	 */
	protected IReportExcelChartConfigProvider chartConfig;
	/**
	 * Requested file extension; ".xlsx" or ".xlsm" in any case selects the XSSF format.
	 */
	protected String extension;
    /**
     * Non-null only from the start of a streamed first sheet until the store call that splices its
     * XML into the file.
     */
    protected SAXSpreadsheetWriter spreadsheetWriter;
    /**
     * Set when an .xls data set has more than 255 columns or any data set yields more rows than
     * the per-sheet cap.
     */
    protected boolean isRowOverrun = false;
    /**
     * Styles by key, rebuilt by createStyles for every data set; only "header" is read in this
     * class.
     */
    protected Map<String, CellStyle> styles;
    /**
     * Becomes true after the first store; after that the workbook is only written again while a
     * streamed sheet still waits to be spliced.
     */
    protected boolean isStored = false;
    /**
     * Turned on by a wide XSSF data set or by reaching the row threshold on the first sheet; it is
     * never reset, but only sheet 0 is ever streamed.
     */
    protected boolean useLowMemoryMode = false;
    /**
     * Rows written in memory on the first XSSF sheet before the rest switch to streaming; static,
     * so a change applies to every instance.
     */
    protected static int lowMemoryModeThreshold = 50000;

    static {
        // POI looks its .xlsx provider up with its own bundle's class loader, which does not see poi-ooxml.
        WorkbookFactory.addProvider(new XSSFWorkbookFactory());
    }

    /**
     * getTemplate runs first because it also sets chartConfig, and chartConfig decides the temp
     * file's extension: ".xlsx" with a chart config gives an ".xlsm" file.
     */
    public ReportExcelWriter(ReportHelper reportHelper, String extension) throws IOException,
        InvalidFormatException {

        this.extension = extension;
        this.reportHelper = reportHelper;

        InputStream template = getTemplate();

        file = File.createTempFile("Report", getExtension(chartConfig));
        isXSSF = extension.equalsIgnoreCase(".xlsx") || extension.equalsIgnoreCase(".xlsm");

        if (template != null) {
            // WorkbookFactory detects the template's own format; its sheets are reused by index in
            // writeTextReport.
            workbook = WorkbookFactory.create(template);
        }
        else {
            // Without a template, a blank workbook of the format the extension selects.
            workbook = isXSSF ? new XSSFWorkbook() : new HSSFWorkbook();
        }
        headerFont = workbook.createFont();
        headerFont.setBold(true);
    }

    /**
     * A writer whose file is the given path, as the report editor's database export asks for.
     */
    public ReportExcelWriter(ReportHelper reportHelper, String path, String extension) throws IOException,
        InvalidFormatException {
        this(reportHelper, extension);
        // The temp file made by the other constructor is removed, and the export goes to the
        // caller's path instead.
        file.delete();
        file = new File(path);
    }

    /**
     * Data first, then chart settings into row 0 of the first sheet; without a chart config only
     * the data is written.
     */
    @Override
    public void writeReport() {
        writeTextReport();
        if (chartConfig != null) {
            writeChart();
        }
    }

    /**
     * Truncates the helper's label to 30 characters and turns each slash into a dash, e.g.
     * "Cost/QALY" becomes "Cost-QALY".
     */
    protected String getLabel() {
        String nlabel = reportHelper.getLabel();
        if (nlabel.length() > 30) {
            nlabel = nlabel.substring(0, 30);
        }
        return nlabel.replaceAll("/", "-");
    }

    /**
     * Subclasses may override; the default copies the labels into an immutable list unchanged.
     */
    protected ImmutableList<String> getHeaders(String[] headers) {
        return ImmutableList.copyOf(headers);
    }

    /**
     * Writes each data set to its own sheet, reusing template sheets by index before creating new
     * ones; the first sheet is named after the report label, later ones after their data set.
     */
    protected void writeTextReport() {

        String nlabel = getLabel();
        Sheet currentSheet;

        if (workbook.getNumberOfSheets() > 0) {
            currentSheet = workbook.getSheetAt(0);
            workbook.setSheetName(0, nlabel);
        }
        else {
            currentSheet = workbook.createSheet(nlabel);
        }
        addSheetHeader(currentSheet);

        // Per-sheet cap on written data rows: 65,500 for HSSF, one million otherwise.
        int maxRows = (workbook instanceof HSSFWorkbook) ? 65500 : 1000000;
        int nsheet = 0;

        for (String dataSetName : reportHelper.getDataSetNames()) {
            // Sheet 0 was prepared above; later data sets take template sheet nsheet if it exists,
            // else a new sheet.
            if (nsheet > 0) {
                if (workbook.getNumberOfSheets() > nsheet) {
                    currentSheet = workbook.getSheetAt(nsheet);
                    workbook.setSheetName(nsheet, dataSetName);
                }
                else {
                    currentSheet = workbook.createSheet(dataSetName);
                }
            }
            try {
                IDataIterator iterator = null;
                // With a chart config, the report parameters are passed to it and the scripted
                // extraction is tried first.
                if (chartConfig != null) {
                    chartConfig.setParameters(reportHelper.getDataContextInput()
                        .getReportParameters().getReportDesignParameters());
                    iterator = reportHelper.extractDataScripted(dataSetName);
                }
                IResultIterator ritr = null;
                ResultColumnsFilter ftr;

                // A missing or empty scripted result falls back to the plain result iterator; when
                // ritr is set, it drives the loops below instead of iterator.
                if (iterator != null && !iterator.isEmpty()) {
                    ftr = new ResultColumnsFilter(Either.left(iterator.getResultIterator().getResultMetaData()), null, false);
                }
                else {
                    ritr = getResultIterator(dataSetName);

                    ftr = new ResultColumnsFilter(Either.left(ritr.getResultMetaData()), null, false);
                }

                // With more than 255 columns in .xls the whole method returns after closing the
                // results, so later data sets get no sheet and hideColumns is not called.
                if (!isXSSF) {
                    if (ftr.getColumnCount() > 255) {
                        isRowOverrun = true;
                        if (iterator != null) {
                            iterator.getQueryResults().close();
                        }
                        if (ritr != null) {
                            ritr.getQueryResults().close();
                        }
                        return; // currently, if over 255 columns, return silently
                    }
                }
                else {
                    // Over 150 columns in XSSF makes the first sheet stream from its first row,
                    // skipping the in-memory pass.
                    if (ftr.getColumnCount() > 150) {
                        useLowMemoryMode = true;
                    }
                }
                // rowNum counts every result read, including those past maxRows; rownum below
                // counts only rows written.
                int rowNum = 0;
                // Called per data set, so each call adds a fresh set of styles to the workbook.
                createStyles(workbook);
                ImmutableList<String> headers =
                    getHeaders(ftr.getColumnLabels().clone());

                // in low memory mode the first sheet's rows are written by the streaming writer below
                if (!useLowMemoryMode || !isXSSF || nsheet > 0) {

                    // The empty row added here becomes the column-header row once the data is
                    // written, so its index is kept in htdr.
                    addEmptyRow(currentSheet);
                    int htdr = currentSheet.getLastRowNum();
                    int rownum = 0;
                    Row notifRow = null;

                    if (ritr == null) {

                        while (iterator.next()) {
                            rowNum++;
                            // Rows past the cap are read but not written; a blank line and a "more
                            // rows:" line are added once, e.g. 65,600 results in .xls leave 65,500
                            // data rows and a count of 100.
                            if (rowNum > maxRows) {
                                isRowOverrun = true;
                                if (notifRow == null) {
                                    addRow(currentSheet, "");
                                    notifRow = addRow(currentSheet, "more rows:");
                                }
                                continue; // keep counting the remaining rows
                            }
                            rownum++;
                            outputRow(dataSetName, iterator.getResultIterator(), ftr, currentSheet);
                            // On the first sheet, after 50,000 in-memory rows, the loop stops and
                            // the same iterator continues from this position in the streaming pass
                            // below. Rows already written stay in the workbook.
                            if (isXSSF && nsheet == 0 && rownum >= lowMemoryModeThreshold) {
                                useLowMemoryMode = true;
                                break;
                            }
                        }

                    }
                    else {
                        while (ritr.next()) {
                            rowNum++;
                            if (rowNum > maxRows) {
                                isRowOverrun = true;
                                if (notifRow == null) {
                                    addRow(currentSheet, "");
                                    notifRow = addRow(currentSheet, "more rows:");
                                }
                                continue; // keep counting the remaining rows
                            }
                            rownum++;
                            outputRow(dataSetName, ritr, ftr, currentSheet);
                            // Same threshold break as in the scripted loop above.
                            if (isXSSF && nsheet == 0 && rownum >= lowMemoryModeThreshold) {
                                useLowMemoryMode = true;
                                break;
                            }
                        }
                    }

                    if (notifRow != null) {
                        // Cell 2 of the notice row gets the number of results that were not
                        // written.
                        notifRow.createCell(2).setCellValue(rowNum - maxRows);
                    }

                    // Filled after the data so the reserved row keeps its place above it.
                    Row headerRow = currentSheet.getRow(htdr);
                    fillHeaderRow(headerRow, headers.toArray(new String[0]));

                }

                // Streaming pass for the first XSSF sheet, reached either with nothing written in
                // memory (wide data) or after the threshold break, with the iterator part-way
                // through.
                if (useLowMemoryMode && isXSSF && nsheet == 0) {

                    File tmp = File.createTempFile("sheet", ".xml");
                    tmp.deleteOnExit();

                    // now store as it exists so far
                    store();

                    // Given the first sheet's XML part from the workbook and the temp file, which
                    // store later splices into the saved package.
                    spreadsheetWriter =
                        new SAXSpreadsheetWriter(((XSSFSheet) workbook.getSheetAt(nsheet))
                            .getPackagePart().getInputStream(), tmp);

                    spreadsheetWriter.beginSheet();

                    // When nothing was written in memory, the column headers become the first
                    // streamed row, using the header style's index.
                    if (rowNum == 0) {
                        spreadsheetWriter.addRow();
                        for (int ii = 0; ii < headers.size(); ii++) {
                            spreadsheetWriter.createCell(ii, headers.get(ii), styles.get("header")
                                .getIndex());
                        }
                        spreadsheetWriter.endRow();
                    }

                    int ridx = 0;

                    if (ritr == null) {

                        while (iterator.next()) {
                            ++ridx;
                            outputRowLM(dataSetName, iterator.getResultIterator(), ftr, currentSheet);
                        }
                    }
                    else {
                        while (ritr.next()) {
                            ++ridx;
                            outputRowLM(dataSetName, ritr, ftr, currentSheet);
                        }
                    }
                    // Ending and closing completes the temp XML; spreadsheetWriter stays set so
                    // the next store splices it in.
                    spreadsheetWriter.endSheet();
                    spreadsheetWriter.close();

                }

                // Closes whichever results were opened, scripted and plain alike.
                if (iterator != null) {
                    iterator.getQueryResults().close();
                }
                if (ritr != null) {
                    ritr.getQueryResults().close();
                }
            }
            catch (Exception e) {
                ErrorHandler.wrap(e);
            }

            // Trailing empty row after each data set; nsheet then selects the next sheet.
            addEmptyRow(currentSheet);
            nsheet++;
        }

        // Only the last sheet written is passed to hideColumns.
        hideColumns(currentSheet);
    }

    /**
     * Extra computed columns appended after the data columns, in the header row and in each data
     * row; none by default.
     */
    protected List<String> getCalculatedNames() {
        return Collections.emptyList();
    }

    /**
     * Appends each label after the row's last cell; getLastCellNum is -1 on an empty row, so the
     * first label lands in column 0, and a row holding cells 0 to 2 gets its next label in column
     * 3. Calculated names follow the data labels.
     */
    protected void fillHeaderRow(Row row, String[] headers) {
        for (Object header : headers) {
            short cellnum = row.getLastCellNum();
            Cell cell = row.createCell(cellnum == -1 ? 0 : cellnum);
            cell.setCellStyle(styles.get("header"));
            cell.setCellValue(header.toString());
        }
        for (String name : getCalculatedNames()) {
            short cellnum = row.getLastCellNum();
            Cell cell = row.createCell(cellnum == -1 ? 0 : cellnum);
            cell.setCellStyle(styles.get("header"));
            cell.setCellValue(name);
        }
    }

    /**
     * Keys are percent, coeff, currency, date and header; the header style gets its own bold font.
     */
    protected void createStyles(Workbook wb) {
        styles = new HashMap<String, CellStyle>();
        DataFormat fmt = wb.createDataFormat();
        CellStyle style;

        style = wb.createCellStyle();
        style.setAlignment(HorizontalAlignment.RIGHT);
        style.setDataFormat(fmt.getFormat("0.0%"));
        styles.put("percent", style);

        style = wb.createCellStyle();
        style.setAlignment(HorizontalAlignment.CENTER);
        style.setDataFormat(fmt.getFormat("0.0X"));
        styles.put("coeff", style);

        style = wb.createCellStyle();
        style.setAlignment(HorizontalAlignment.RIGHT);
        style.setDataFormat(fmt.getFormat("$#,##0.00"));
        styles.put("currency", style);

        style = wb.createCellStyle();
        style.setAlignment(HorizontalAlignment.RIGHT);
        style.setDataFormat(fmt.getFormat("mmm dd"));
        styles.put("date", style);

        style = wb.createCellStyle();
        Font headerFont = wb.createFont();
        headerFont.setBold(true);
        style.setFont(headerFont);
        styles.put("header", style);
    }

    /**
     * Writes one result as a new row. FLOAT and INTEGER columns are read as doubles, and null or
     * NaN leaves the cell blank but still goes to the chart config with the new row's index. Text
     * columns become rich-text cells. lnr and cellnum advance together, so names and types stay
     * aligned.
     */
    protected void outputRow(String dataSetName, IResultIterator iterator, ResultColumnsFilter ftr,
        Sheet currentSheet) throws BirtException {

        int cellnum = 0;
        Row row = addRow(currentSheet, "");
        for (int lnr = 0; lnr < ftr.getColumnCount(); lnr++) {
            String colName = ftr.getColumnNames()[lnr];
            if (ftr.getColumnTypes()[cellnum].equals(ResultColumnsFilter.ColumnType.FLOAT)
                || ftr.getColumnTypes()[cellnum].equals(ResultColumnsFilter.ColumnType.INTEGER)) {
                Double value = null;
                value = iterator.getDouble(colName);
                if (value != null && !value.isNaN()) {
                    setRowValue(row, cellnum, value);
                }
                if (chartConfig != null) {
                    chartConfig.calculate(dataSetName, currentSheet.getLastRowNum(), cellnum, value);
                }
            }
            else {
                String value = iterator.getString(colName);
                setRowValue(row, cellnum, value);
                if (chartConfig != null) {
                    chartConfig.calculate(dataSetName, currentSheet.getLastRowNum(), cellnum, value);
                }
            }

            cellnum++;
        }

        // Double and Integer values become numeric cells; anything else is cast to String, so
        // another type throws ClassCastException.
        for (String name : getCalculatedNames()) {
            Object value = getCalculatedValue(name, iterator);
            if (value instanceof Double) {
                setRowValue(row, cellnum, (Double) value);
            }
            else if (value instanceof Integer) {
                setRowValue(row, cellnum, (Integer) value);
            }
            else {
                setRowValue(row, cellnum, (String) value);
            }
            cellnum++;
        }
    }

    // writes the row through the streaming SAX writer instead of the workbook
    protected void outputRowLM(String dataSetName, IResultIterator iterator, ResultColumnsFilter ftr,
        Sheet currentSheet) throws Exception {

        // Unlike outputRow, INTEGER columns are read with getInteger and streamed rows get no
        // chart calculation; cells are placed by column index.
        int cellnum = 0;
        spreadsheetWriter.addRow();
        for (int lnr = 0; lnr < ftr.getColumnCount(); lnr++) {
            String colName = ftr.getColumnNames()[lnr];
            if (ftr.getColumnTypes()[cellnum].equals(ResultColumnsFilter.ColumnType.FLOAT)) {
                spreadsheetWriter.createCell(lnr,
                    iterator.getDouble(colName));
            }
            else if (ftr.getColumnTypes()[cellnum].equals(ResultColumnsFilter.ColumnType.INTEGER)) {
                spreadsheetWriter.createCell(lnr,
                    iterator.getInteger(colName));
            }
            else {
                spreadsheetWriter.createCell(lnr, iterator.getString(colName));
            }
            cellnum++;
        }

        for (String name : getCalculatedNames()) {
            Object value = getCalculatedValue(name, iterator);
            writeCalculatedRow(cellnum, value);
            cellnum++;
        }
        spreadsheetWriter.endRow();
    }

    /**
     * Same type dispatch as the calculated cells in outputRow, but written through the stream
     * writer.
     */
    private void writeCalculatedRow(int cellnum, Object value) throws Exception {
        if (value instanceof Double) {
            spreadsheetWriter.createCell(cellnum, (Double) value);
        }
        else if (value instanceof Integer) {
            spreadsheetWriter.createCell(cellnum, (Integer) value);
        }
        else {
            spreadsheetWriter.createCell(cellnum, (String) value);
        }
    }

    /**
     * Returns null for every name; reached only when getCalculatedNames is overridden.
     */
    protected Object getCalculatedValue(String name, IResultIterator iterator) throws BirtException {
        return null;
    }

    protected void setRowValue(Row row, int cellnum, String value) {
        row.createCell(cellnum).setCellValue(workbook.getCreationHelper().createRichTextString(value));
    }

    /**
     * Overload chosen by argument type; calculated Integer values reach this one by unboxing and
     * widening to double.
     */
    protected void setRowValue(Row row, int cellnum, double value) {
        row.createCell(cellnum).setCellValue(value);
    }

    /**
     * Records chart settings in row 0 of the first sheet, creating the row if absent: cells 0 to 4
     * hold type, title, series range, x label and y label, cells 5 and 6 the minimum and maximum
     * only when set.
     */
    protected void writeChart() {
        Sheet meta = workbook.getSheetAt(0);
        Row row = meta.getRow(0);
        if (row == null) {
            row = meta.createRow(0);
        }
        row.createCell(0).setCellValue(chartConfig.getChartType());
        row.createCell(1).setCellValue(
            workbook.getCreationHelper().createRichTextString(chartConfig.getChartTitle()));
        row.createCell(2).setCellValue(
            workbook.getCreationHelper().createRichTextString(chartConfig.getSeriesRange()));
        row.createCell(3).setCellValue(
            workbook.getCreationHelper().createRichTextString(chartConfig.getXAxisLabel()));
        row.createCell(4).setCellValue(
            workbook.getCreationHelper().createRichTextString(chartConfig.getYAxisLabel()));
        if (chartConfig.getMinimum() != null) {
            row.createCell(5).setCellValue(chartConfig.getMinimum());
        }
        if (chartConfig.getMaximum() != null) {
            row.createCell(6).setCellValue(chartConfig.getMaximum());
        }
    }

    /**
     * Distribution analyses get one line "name, type, sampler params"; other analyses get the name
     * and the first selected item's trimmed label when name and selection are both present, else
     * the input's name. Other inputs get no header line, only the empty row.
     */
    protected void addSheetHeader(Sheet currentSheet) {
        IReportContextEditorInput dci = reportHelper.getDataContextInput();
        if (dci instanceof AnalysisReportInput) {
            AnalysisParams input = ((AnalysisReportInput) dci).getContextObject();
            if (input instanceof DistributionParams) {
                addHeaderRow(
                    currentSheet,
                    String.format(
                        "%s, %s, %s",
                        input.getName(),
                        ((DistributionParams) input).getDistType(),
                        ((DistributionParams) input).getDistSamplerParamsString()));
            }
            else {
                if (input.getName() != null && input.getSelection() != null) {
                    addHeaderRow(currentSheet, input.getName(),
                        input.getSelection().get(0).getLabelTrimmed());
                }
                else {
                    addHeaderRow(currentSheet, ((AnalysisReportInput) dci).getName());
                }
            }
        }

        addEmptyRow(currentSheet);
    }

    /**
     * ".xlsx" becomes ".xlsm" when a chart config is present; every other extension passes through
     * unchanged.
     */
    private String getExtension(Object chart) {
        if (extension.equals(".xlsx") && chart != null) {
            return ".xlsm";
        }
        return extension;
    }

    /**
     * Finds the first chart extension whose reportId attribute equals this report's id,
     * instantiates its class into chartConfig, then opens the first template found. Returns null
     * when no extension matches or when creating the config or opening the fallback fails.
     */
    private InputStream getTemplate() throws IOException {
        String reportId = reportHelper.getDataContextInput().getReportId();
        StringUtil.StringPartsBuilder parser = new StringUtil.StringPartsBuilder(reportId, "-");
        IConfigurationElement[] nodes =
            Platform.getExtensionRegistry()
                .getConfigurationElementsFor("com.dradalia.treeagepro.ui.report.excel.chart");
        for (IConfigurationElement node : nodes) {
            if (reportId.equals(node.getAttribute("reportId"))) {
                try {
                    chartConfig =
                        (IReportExcelChartConfigProvider) node.createExecutableExtension("class");
                    // loop through parts until a match is found. Parts found in
                    // reverse order
                    for (int ii = parser.getWholePartsStepped().length; ii > 0; --ii) {
                        // Candidates are templates/<part>-template<ext> for each entry of
                        // getWholePartsStepped, from last to first; an IOException moves on to the
                        // next.
                        try {
                            Path path =
                                new Path(
                                    "templates/"
                                        + parser.getWholePartsStepped()[ii - 1]
                                        + "-template"
                                        + getExtension(chartConfig));
                            return FileLocator.openStream(Activator.getPlugin().getBundle(), path,
                                false);
                        }
                        catch (IOException ioe) {
                            // try again
                        }
                    }
                    // if wasn't found, one last try
                    Path path =
                        new Path("templates/" + "chart-report-template" + getExtension(chartConfig));
                    // Fallback template; if this open fails too, the catch returns null and the
                    // constructor builds a blank workbook.
                    return FileLocator.openStream(Activator.getPlugin().getBundle(), path, false);

                }
                catch (Exception e) {
                    ErrorHandler.wrap(e);
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void store() throws FileNotFoundException, IOException, CoreException {
        // The workbook is written again before the streamed sheet is spliced in, so sheets written
        // after streaming began are kept; isStored keeps a later call from overwriting the result.
        if (!isStored || spreadsheetWriter != null) {
            super.store();
        }
        if (spreadsheetWriter != null) {
            // Part names begin with "/" while zip entry names do not, hence the substring below.
            XSSFSheet sheet = ((XSSFSheet) workbook.getSheetAt(0));
            String partName = sheet.getPackagePart().getPartName().getName();

            // force for another file
            File outFile = File.createTempFile("Report", getExtension(chartConfig));
            FileOutputStream out = new FileOutputStream(outFile);

            substitute(file, spreadsheetWriter.getFile(), partName.substring(1), out);
            out.close();

            Files.move(outFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Cleared so the splice happens once; later store calls only set isStored again.
            spreadsheetWriter = null;
        }
        isStored = true;
    }

    /**
     * Copies <code>zipfile</code> to <code>out</code>, replacing the entry named <code>entry</code>
     * with the contents of <code>tmpfile</code>.
     * @param zipfile
     * @param tmpfile
     * @param entry
     * @param out
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
    private static void substitute(File zipfile, File tmpfile, String entry, OutputStream out)
        throws IOException {
        // Every other entry is copied first and the replacement is written last; the new entries
        // carry only names, so ZipOutputStream's defaults apply to the rest.
        ZipFile zip = new ZipFile(zipfile);
        ZipOutputStream zos = new ZipOutputStream(out);

        for (Enumeration<ZipEntry> en = (Enumeration<ZipEntry>) zip.entries(); en
            .hasMoreElements();) {
            ZipEntry ze = en.nextElement();
            if (!ze.getName().equals(entry)) {
                zos.putNextEntry(new ZipEntry(ze.getName()));
                InputStream is = zip.getInputStream(ze);
                copyStream(is, zos);
                is.close();
            }
        }
        zos.putNextEntry(new ZipEntry(entry));
        InputStream is = new FileInputStream(tmpfile);
        copyStream(is, zos);
        is.close();
        zos.close();
        zip.close();
    }

    /**
     * Copies until read returns -1 for end of stream; neither stream is closed here.
     */
    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] chunk = new byte[1024];
        int count;
        while ((count = in.read(chunk)) >= 0) {
            out.write(chunk, 0, count);
        }
    }

    /**
     * Stores, then writes the saved file's absolute path to the report console.
     */
    public void store(boolean showMessage) throws FileNotFoundException, IOException, CoreException {
        store();
        String message = "Spreadsheet saved at:\n" + file.getAbsolutePath() + "\n";
        ConsoleManager.getInstance().getReportConsole().write(message, true);
    }

	/**
	 * True after an .xls data set exceeded 255 columns or any data set exceeded the row cap.
	 */
	public boolean isRowOverrun()
	{
		return isRowOverrun;
	}

    /**
     * Overridable source of plain results; the default asks the helper for the named data set.
     */
    protected IResultIterator getResultIterator(String dataSetName) {
        return reportHelper.extractData(dataSetName);
    }
}
