package com.dradalia.treeagepro.util;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TableRow;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.core.util.NumericFormatting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.util.EList;

public final class TableUtils {

    private final Table treeTable;
    private List<TableRow> tableRows;
    private String indexColumnLabel;
    private final List<String> columnLabels;
    private final List<Integer> columnWidth;
    private int columnCount;
    private NumericFormatting numericFormatting;
    /**
     * Tracks duplicate values removed from tableRows
     */
    private List<Double> duplicatesRemoved;

    /**
     * Sorting function for rows
     */
    public static final Comparator<TableRow> ROW_SORTER = Comparator.comparingDouble(TableRow::getIndex);

    public TableUtils(Table treeTable, NumericFormatting numericFormatting){
        this.treeTable = treeTable;

        Map<Double, TableRow> indexedTableRows = new HashMap<>();

        // search for duplicate row indexes; a later row replaces an earlier one
        this.duplicatesRemoved = new ArrayList<>();
        for (TableRow row : treeTable.getRows()){
            // Rows are keyed by their index as a Double, so the last row with a given index wins.
            // Double keys compare by bit pattern, so 0.0 and -0.0 stay separate and NaN matches
            // NaN.
            if (indexedTableRows.containsKey(row.getIndex())){
                // duplicate row records removed
                this.duplicatesRemoved.add(row.getIndex());
            }
            indexedTableRows.put(row.getIndex(), row);
        }

        // HashMap values come in no fixed order, so the sort that follows is what orders rows by
        // index.
        this.tableRows = new ArrayList<>(indexedTableRows.values());
        tableRows.sort(ROW_SORTER);
        this.indexColumnLabel = treeTable.getIndexColumnLabel();
        this.columnLabels = new ArrayList<>(treeTable.getColumnLabels());
        this.columnCount = treeTable.getColumnsCount();
        this.columnWidth = new ArrayList<>(treeTable.getColumnWidth());
        this.numericFormatting = numericFormatting;

        fixColumnLabels();
        fixColumnsWidth();
    }

    /**
     * This constructor leaves tableRows, duplicatesRemoved and numericFormatting unset. storeData
     * then keeps the table's existing rows, and getDuplicatesRemoved returns null.
     */
    public TableUtils(Table treeTable){
        this.treeTable = treeTable;
        this.indexColumnLabel = treeTable.getIndexColumnLabel();
        this.columnLabels = new ArrayList<>(treeTable.getColumnLabels());
        this.columnCount = treeTable.getColumnsCount();
        this.columnWidth = new ArrayList<>(treeTable.getColumnWidth());

        fixColumnLabels();
        fixColumnsWidth();
    }

    private boolean storeData(){
        if (tableRows != null) {
            treeTable.getRows().clear();
            // An empty row list still records one column.
            int rowColumnCount = 1;
            if (!tableRows.isEmpty()) {
                treeTable.getRows().addAll(tableRows);
                rowColumnCount = tableRows.get(0).getValues().size();
                // Labels beyond the first row's value count are dropped.
                while (columnLabels.size() > rowColumnCount) {
                    columnLabels.remove(rowColumnCount);
                }
            }
            columnCount = rowColumnCount;
            treeTable.setColumnsCount(rowColumnCount);
        }
        fixColumnLabels();
        fixColumnsWidth();
        // The table's own lists are cleared and refilled rather than replaced.
        treeTable.getColumnLabels().clear();
        treeTable.getColumnLabels().addAll(columnLabels);
        treeTable.getColumnWidth().clear();
        treeTable.getColumnWidth().addAll(columnWidth);
        this.treeTable.setIndexColumnLabel(fixIndexColumnLabel(indexColumnLabel));
        return true;
    }

    private void fixColumnLabels(){
        // Labels are numbered from 1. Missing or blank labels are filled and extra ones trimmed.
        // For example, columnCount 3 with ["A", ""] gives ["A", "Value 2", "Value 3"].
        for (int i = 1; i <= columnCount; i++){
            String newLabel = "Value " + i;
            if (columnLabels.size() < i){
                columnLabels.add(newLabel);
            } else if (StringUtil.isEmpty(columnLabels.get(i - 1))) {
                columnLabels.set(i-1, newLabel);
            }
        }
        while (columnLabels.size() > columnCount){
            columnLabels.remove(columnCount);
        }
    }

    private void fixColumnsWidth(){
        // -1 marks a column with no stored width. Widths are padded to columnCount but never
        // trimmed.
        if (treeTable.getColumnWidth().isEmpty()){
            for(int i = 0; i < columnCount; i ++){
                columnWidth.add(-1);
            }
        }
        while(columnWidth.size() < columnCount){
            columnWidth.add(-1);
        }
    }

    /**
     * Convert a text-based table into the object to be stored.
     * @param tableData The text string containing table data
     * @param inDelim Column separator regex (e.g. tab, comma, semicolon)
     * @return true when the table data was parsed and stored
     */
    public boolean fromText(String tableData, String inDelim){
        tableData = StringUtil.nz(tableData); //if tableData is null, then tableData is ""
        boolean success = getNewTableData(tableData, inDelim);
        if(success) {
            return storeData(); // tableObj
        } else {
            return false;
        }
    }

    /**
     * Parses the table text into the header labels and table rows.
     */
    private boolean getNewTableData(String tableData, String inDelim) {
        // Empty or blank text parses as success and keeps the current rows, which storeData then
        // writes back.
        if (tableData.trim().isEmpty()) return true;

        String [] rows = tableData.trim().split(StringUtil.REGEX_LINE_TERMINATORS);
        int rowCount = rows.length;

        // find first non-blank row
        int i = 0;
        while (rows[i].length() < 1) {i++;} // skip blank rows
        boolean isTopRowHeader = false;

        // the first row is a header row if its first char is a letter
        if (rowCount > 0 && rows[i].substring(0, 1).matches(StringUtil.REGEX_ALPHA)) {
            isTopRowHeader = true;
        }

        if (isTopRowHeader) {
            rowCount--; // skip top row for data entry - it is headers

            // get headers
            List<String> headers = Arrays.asList(rows[i].split(inDelim));
            // A header must name the index column plus at least one value column.
            if (headers.size() <= 1) {
                throw new RuntimeException("At least one value column must be included in the table data.");
            }

            this.indexColumnLabel = headers.get(0);
            setHeaders(headers.subList(1, headers.size()));
            // handle empty rows after header
            if (rowCount == 0) {
                tableRows.clear();
                return true;
            }
        } else {
            // no headers found
            // empty table
            if (rowCount == 0) {
                tableRows.clear();
                return true;
            }
        }
        tableRows.clear();
        // rows after the header line are parsed as data; a first line that is not taken as a
        // header is data too when its index parses as a number
        boolean isTopRowData = !isTopRowHeader
                && this.numericFormatting.parseDouble(rows[i].split(inDelim, 2)[0]) != null;
        setRows(Arrays.copyOfRange(rows, isTopRowData ? i : i + 1, rows.length), inDelim);
        return true;
    }

    private void setRows(String [] incomingRows, String inDelim){
        int i = 0;
        duplicatesRemoved = new ArrayList<>();

        //skip blank rows
        while (incomingRows[i].length() < 1) {i++;}
        // The count includes the index column, so each row takes columnCount - 1 values, read from
        // position 1 on.
        columnCount = incomingRows[i].split(inDelim).length;

        Map<Double, TableRow> indexedTableRows = new HashMap<>();

        //create new rows and set them
        for (int j = 0; j < incomingRows.length; j++) {
            while (incomingRows[j].length() < 1){j++;}
            String [] rowValues = incomingRows[j].split(inDelim);
            TableRow row = TreeFactory.eINSTANCE.createTableRow();
            String indexVal = rowValues[0];
            // A non-numeric index aborts the whole import.
            Double indexDoubleValue = this.numericFormatting.parseDouble(indexVal);
            if (indexDoubleValue == null) {
                throw new NumberFormatException("'" + indexVal + "' cannot be parsed as a number");
            }
            row.setIndex(indexDoubleValue);

            EList<Double> rowData = row.getValues();
            // Unlike the index, cell values are stored exactly as parseDouble returns them, with
            // no check.
            for (int k = 1; k < columnCount; k++) {
                String cellValue = k < rowValues.length ? rowValues[k] : null;
                rowData.add(cellValue != null ? this.numericFormatting.parseDouble(cellValue) : null);
            }

            // search for duplicate row indexes
            if (indexedTableRows.containsKey(indexDoubleValue)){
                this.duplicatesRemoved.add(indexDoubleValue);
            }
            // add or replace
            indexedTableRows.put(indexDoubleValue, row);
        }

        this.tableRows = new ArrayList<>(indexedTableRows.values());
        this.tableRows.sort(ROW_SORTER);
    }

    private void setHeaders(List<String> incomingCols){
        this.columnLabels.clear();
        this.columnLabels.addAll(incomingCols);
    }

    /**
     * Convert the current table rows to text
     * @param colSep Column separator - (TAB = '\t' for nice pasting into spreadsheets, comma, semicolon)
     * @return table data as text
     */

    public String toText(String colSep){
        // A blank index label is written as "Index".
        StringBuilder outText = new StringBuilder(fixIndexColumnLabel(this.indexColumnLabel));
        //Gather the labels
        for(String label : columnLabels){
            outText.append(colSep);
            outText.append(label);
        }
        String returnString = StringUtil.getPlatformReturn();
        outText.append(returnString);
        for(TableRow row : tableRows){
            // Values go through Double's string form, so 2 is written as "2.0" and a null value as
            // "null".
            outText.append(row.getIndex());
            for (Double value : row.getValues()) {
                outText.append(colSep);
                outText.append(value);
            }
            outText.append(returnString);
        }
        return outText.toString();
    }

    /**
     * The internal list is returned, so a caller's edits change what storeData writes.
     */
    public List<String> getColumnLabels(){
        fixColumnLabels();
        return this.columnLabels;
    }

    /**
     * Tracks the index values of duplicate rows that were removed
     * @return List<Double> containing all values of rows removed
     */
    public List<Double> getDuplicatesRemoved(){
        return this.duplicatesRemoved;
    }

    /**
     * A label that is null or only whitespace becomes "Index". Any other label is returned
     * untrimmed.
     */
    public static String fixIndexColumnLabel(String indCol) {
        return indCol != null && !indCol.trim().isEmpty()
                ? indCol
                : "Index";
    }
}
