package com.dradalia.treeagepro.excel.ui.tools;

import java.io.File;
import java.util.Calendar;

/**
 * The ISpreadsheetWriter interface provides a standard way to write rows and cells of a spreadsheet.
 * 
 */
public interface ISpreadsheetWriter {

    /**
     * Begin a new worksheet.
     */
    void beginSheet() throws Exception;

    /**
     * End the current worksheet.
     */
    void endSheet() throws Exception;

    /**
     * addRow method adds a new row to the worksheet with the given ID number.
     * 
     * @param id an integer containing ID for the row.
     */
    void addRow(int id) throws Exception;

    /**
     * end the current row.
     */
    void endRow() throws Exception;

    /**
     * createCell in the current row with the specified column index, value, and style.
     * 
     * @param column the column number in the current row to insert the value into.
     * @param value the string value to be inserted.
     * @param style the cell style ID to use for the inserted value.
     */
    void createCell(int column, String value, int style) throws Exception;

    /**
     * createCell in the current row with the specified column index and value.
     * 
     * @param column the column number in the current row to insert the value into.
     * @param value the string value to be inserted.
     */
    void createCell(int column, String value) throws Exception;

    /**
     * createCell in the current row with the specified column index, value, and style.
     * 
     * @param column the column number in the current row to insert the value into.
     * @param value the numeric value to be inserted.
     * @param style the cell style ID to use for the inserted value.
     */
    void createCell(int column, double value, int style) throws Exception;

    /**
     * createCell in the current row with the specified column index and value.
     * 
     * @param column the column number in the current row to insert the value into.
     * @param value the numeric value to be inserted.
     */
    void createCell(int column, double value) throws Exception;

    /**
     * createCell in the current row with the specified column index, value, and style.
     * 
     * @param column the column number in the current row to insert the value into.
     * @param value the Calendar object to be inserted.
     * @param style the cell style ID to use for the inserted value.
     */
    void createCell(int column, Calendar value, int style) throws Exception;

    /**
     * createCell in the current row with the specified column index and value.
     * 
     * @param column the column number in the current row to insert the value into.
     * @param value the Calendar object to be inserted.
     */
    void createCell(int column, Calendar value) throws Exception;

    /**
     * Close the current file and finalize output.
     */
    void close() throws Exception;

    /**
     * Get the file this spreadsheet is being written to
     * 
     * @return file this spreadsheet is being written to
     */
    public File getFile();

}
