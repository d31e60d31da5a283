/*
 * Reads and writes cells of one open Calc spreadsheet document, addressed either by a
 * workbook-level named range or by an absolute reference that starts with '$'. The constructor
 * caches the document's named-range collection, which the name listing, the reverse lookup, the
 * matrix reader and the private cell locator all query. Single-cell getters and setters go through
 * getRangeCell, which returns the top-left cell unless an offset is given. Office API failures are
 * rethrown as IllegalArgumentException carrying only the original message. dispose saves and then
 * closes the document, so no call may follow it.
 */
package com.dradalia.treeagepro.dlink.ooffice;

import com.sun.star.beans.XPropertySet;
import com.sun.star.frame.XStorable;
import com.sun.star.io.IOException;
import com.sun.star.lang.XComponent;
import com.sun.star.sheet.XCellRangeReferrer;
import com.sun.star.sheet.XNamedRange;
import com.sun.star.sheet.XNamedRanges;
import com.sun.star.sheet.XSpreadsheet;
import com.sun.star.sheet.XSpreadsheetDocument;
import com.sun.star.table.XCell;
import com.sun.star.table.XCellRange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * CalcDocument is the primary class for interacting with a particular instance of a Calc document.
 */
public class CalcDocument {
    /**
     * Document handle; dispose stores and closes it, and the '$' branch of getRangeCell looks up
     * sheets through it.
     */
    private XSpreadsheetDocument doc;
    private XNamedRanges namedRanges;

    public CalcDocument(XSpreadsheetDocument xDoc) throws Exception {
        this.doc = xDoc;
        XPropertySet xDocProps = UnoResolver.resolve(XPropertySet.class, xDoc);
        Object namedRanges = xDocProps.getPropertyValue("NamedRanges");
        this.namedRanges = UnoResolver.resolve(XNamedRanges.class, namedRanges);
    }

    /**
     * Names whose content contains "$#REF" are skipped, so callers only see names that still point
     * at cells; an empty list means no usable name exists.
     */
    public List<String> getAllRangesNames() {
        List<String> result = new ArrayList<String>();
        String[] elementNames = namedRanges.getElementNames();
        List<String> asList = Arrays.asList(elementNames);
        for (String name : asList) {
            try {
                Object nrange = namedRanges.getByName(name);
                XNamedRange range = UnoResolver.resolve(XNamedRange.class, nrange);
                if (range.getContent().indexOf("$#REF") >= 0)
                    continue;
                result.add(range.getName());
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        return result;
    }

    public double getFieldValue(String field) {
        XCell rangeCell = getRangeCell(field);
        return rangeCell.getValue();
    }

    /**
     * row and col are 0-based offsets from the range's top-left cell; DynamicLinksProvider
     * subtracts 1 from its 1-based arguments before calling.
     */
    public double getFieldValue(String field, int row, int col) {
        XCell rangeCell = getRangeCell(field, row, col);
        return rangeCell.getValue();
    }

    /**
     * Returns the range as a [row][col] matrix; it accepts only a name, not a '$' reference,
     * because it resolves through the named-range collection alone.
     */
    public double[][] getRangeValues(String field) {
        XNamedRange range;
        XCellRangeReferrer rref;
        XCellRange crange;
        try {
            Object nrange = namedRanges.getByName(field);
            range = UnoResolver.resolve(XNamedRange.class, nrange);
            rref = UnoResolver.resolve(XCellRangeReferrer.class, range);
            crange = rref.getReferredCells();
            XCell cell = crange.getCellByPosition(0, 0);
            double[][] firstCell = new double[][]{{cell.getValue()}};
            int maxRow, maxCol;
            maxCol = maxRow = 0;
            // Probe the range size: accessing a cell outside the range throws
            try {
                // Walking down column 0 until getCellByPosition throws leaves maxRow one past the
                // last valid index, and the decrement fixes that; for a 3-row, 2-column range the
                // row probe fails at 3 giving maxRow 2, the column probe fails at 2 giving maxCol
                // 1, and the result is 3 by 2.
                for (maxRow = 1; maxRow < 1234567; maxRow++) {
                    crange.getCellByPosition(0, maxRow);
                }
            } catch (Exception e) { // no row
                maxRow--;
            }
            try {
                for (maxCol = 1; maxCol < 64567; maxCol++) {
                    crange.getCellByPosition(maxCol, 0);
                }
            } catch (Exception e) { // no col
                maxCol--;
            }
            if (maxRow == 0 && maxCol == 0)
                return firstCell;
            double[][] result = new double[maxRow + 1][maxCol + 1];
            result[0][0] = firstCell[0][0];
            // Filled from the bottom-right corner upwards; the break fires only on the last step
            // of row 0, skipping cell (0,0), which is already stored.
            for (int row = maxRow; row >= 0; row--) {
                for (int col = maxCol; col >= 0; col--) {
                    if (row == 0 && col == 0)
                        break;
                    cell = crange.getCellByPosition(col, row);
                    result[row][col] = cell.getValue();
                }
            }
            return result;
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public String getFieldFormula(String field) {
        return getRangeCell(field).getFormula();
    }

    public void setFieldFormula(String field, String formula) {
        getRangeCell(field).setFormula(formula);
    }

    public void setFieldValue(String field, double value) {
        getRangeCell(field).setValue(value);
    }

    /**
     * Compares each name's content with position exactly, e.g. "$Sheet1.$B$12", and returns the
     * first match in the order getElementNames gives, or "" when nothing matches.
     */
    public String getFieldName(String position) {
        String[] elementNames = namedRanges.getElementNames();
        List<String> asList = Arrays.asList(elementNames);
        for (String name : asList) {
            try {
                Object nrange = namedRanges.getByName(name);
                XNamedRange range = UnoResolver.resolve(XNamedRange.class, nrange);
                if (range.getContent().indexOf("$#REF") >= 0)
                    continue;
                if (range.getContent().equals(position)) {
                    return name;
                }
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
        return "";
    }

    /**
     * The finally block closes the document even when saving fails; the store failure still
     * reaches the caller.
     */
    public void dispose() throws IOException {
        try {
            UnoResolver.resolve(XStorable.class, doc).store();
        } finally {
            UnoResolver.resolve(XComponent.class, doc).dispose();
        }
    }

    private XCell getRangeCell(String field) {
        return getRangeCell(field, 0, 0);
    }

    /**
     * A field starting with '$' is resolved as a cell address on a sheet; anything else must be a
     * name in the named-range collection.
     */
    private XCell getRangeCell(String field, int row, int col) {
        if (field == null) {
            throw new IllegalArgumentException("Field not found");
        }
        if (field.indexOf('$') == 0) {
            XSpreadsheet sheet;
            XCell cell;
            String in_range;
            try {
                // Without a sheet part, as in "$B$12", the first sheet of the document is used.
                String sheetName = doc.getSheets().getElementNames()[0];
                in_range = field;
                // Quoted sheet name: "$'My Sheet'.$A$1" gives sheet "My Sheet" and cell part
                // "A$1".
                if (field.indexOf("$'") == 0) {
                    int off = field.indexOf("'.$");
                    sheetName = field.substring(2, off);
                    in_range = field.substring(off + 3);
                } else if (field.indexOf(".$") > 0) {
                    int off = field.indexOf(".$");
                    sheetName = field.substring(1, off);
                    in_range = field.substring(off + 2);
                }

                Object objsheet = doc.getSheets().getByName(sheetName);
                sheet = UnoResolver.resolve(XSpreadsheet.class, objsheet);
                XCellRange range = sheet.getCellRangeByName(in_range);
                // UNO takes the column before the row here.
                cell = range.getCellByPosition(col, row);
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }
            return cell;
        } else {
            XCellRangeReferrer rref;
            XCellRange crange;
            try {
                Object nrange = namedRanges.getByName(field);
                rref = UnoResolver.resolve(XCellRangeReferrer.class, nrange);
                crange = rref.getReferredCells();
                return crange.getCellByPosition(col, row);
            } catch (Exception e) {
                throw new IllegalArgumentException(e.getMessage());
            }
        }
    }

}
