/*
 * Drives Microsoft Excel on macOS through AppleScript to implement the dynamic link provider
 * interface. Application control and cell reads and writes build a command that doTell wraps in a
 * tell block and hands to evalScript. evalScript runs it on one shared, lazily created script
 * engine, and falls back to the osascript command-line tool when the engine reports "Not
 * authorized". Text placed inside AppleScript string literals goes through escapeAppleScript
 * first. Column conversion and cell-reference formatting are computed locally, and
 * exportTextReport writes a file with ExcelWriter without contacting Excel.
 */
package com.dradalia.treeagepro.dlink.excel.mac;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SystemUtils;
import com.dradalia.treeagepro.report.TextReport;
import com.dradalia.treeagepro.ui.util.ExcelWriter;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.apache.poi.ss.util.CellReference;

public class DynamicLinksProvider implements com.dradalia.treeagepro.dlink.DynamicLinksProvider {
    /**
     * Shared by all instances; stays null until the first evalScript call assigns it.
     */
    private static ScriptEngine engine;
    private static final String MS_EXCEL_ID = "com.microsoft.Excel";

    @Override
    public String getContentTypeId() {
        return "com.dradalia.dlink.excel";
    }

    @Override
    public String getApplicationName() {
        return "Excel";
    }

    @Override
    public String getClipboardName() {
        return "Excel";
    }

    @Override
    public String[] getDocumentExtensions() {
        return SystemUtils.getFileExtensions(getContentTypeId());
    }

    private static String doTell(String command) {
        // Addresses Excel by bundle id, not by name. The command text itself is not escaped here,
        // so callers escape any values they embed.
        return evalScript(String.format("tell application id \"%s\"to %s", MS_EXCEL_ID, command));
    }

    //  escapes a value for use inside an AppleScript string literal
    private static String escapeAppleScript(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again: a"b\ becomes a\"b\\.
        return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * The engine is created once on first use and shared by every call. Any failure is logged and
     * thrown as an IllegalStateException carrying the script error.
     */
    private static String evalScript(String command) {
        try {
            if (engine == null) {
                ScriptEngineManager manager = new ScriptEngineManager();
                // If no AppleScript engine is registered, getEngineByName returns null, and the
                // eval below fails inside the outer try, surfacing as IllegalStateException.
                engine = manager.getEngineByName("AppleScript");
            }

            try {
                Object retValue = engine.eval(command);
                // A null result becomes an empty string, and whitespace is trimmed so callers can
                // pass the reply straight to Integer.parseInt or Double.parseDouble.
                return retValue == null ? "" : retValue.toString().trim();
            } catch (ScriptException e) {
                // Only a "Not authorized" error is retried through osascript. Any other script
                // error is rethrown to the outer catch.
                if (e.getMessage().contains("Not authorized")) {
                    LoggingUtil.getLog().warn("AppleScript failed: {}. Falling back to osascript", command);
                    String[] cmd = {"osascript", "-e", command};
                    return SystemUtils.runSimpleProcess(cmd).trim();
                }
                throw e;
            }
        } catch (Exception e) {
            LoggingUtil.getLog().error("", e);
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void startApplication(boolean foreground) {
        doTell("launch");
        if (foreground) {
            showApplication();
        }
    }

    @Override
    public void quitApplication() {
        doTell("quit");
    }

    @Override
    public void showApplication() {
        doTell("activate");
    }

    @Override
    public String getClipboardFieldName(String[] dlink) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getClipboardFileName(String dlink) {
        if (dlink == null) {
            throw new IllegalArgumentException("Invalid clipboard link");
        }

        // Takes the text before the first ']' and removes '[': "[Book1.xlsx]Sheet1!A1" gives
        // "Book1.xlsx". With no ']', indexOf returns -1 and substring throws.
        return dlink.substring(0, dlink.indexOf(']')).replaceAll("\\[", "");
    }

    @Override
    public void openWorkbook(String wb) {
        doTell("open \"" + escapeAppleScript(wb) + "\"");
    }

    @Override
    public void exportTextReport(TextReport report, File dest, String wb, String sheet, String range) throws Exception {
        // Builds the file at dest with ExcelWriter; store() persists it.
        ExcelWriter writer = new ExcelWriter(dest);
        writer.writeTextReport(report, wb, range);
        writer.store();
    }

    @Override
    public boolean selectWorkbook(String wb) throws Exception {
        // Selecting is just opening. The result is true unless the open call throws.
        openWorkbook(wb);
        return true;
    }

    @Override
    public int maxColumns() {
        return 65536;
    }

    @Override
    public String intToSpreadsheetColumnReference(int col) {
        final int max = maxColumns();
        // Accepts 1..65536. For example, 28 becomes convertNumToColString(27), which is "AB".
        if (col < 1 || col > max) {
            throw new IllegalArgumentException("Bad Excel column number: " + col);
        }

        //  note: CellReference is 0-based
        return CellReference.convertNumToColString(col - 1);
    }

    @Override
    public int spreadsheetColumnReferenceToInt(String col) {
        if (col.length() < 1) {
            throw new IllegalArgumentException("Bad excel cell column: " + col);
        }

        // Reads the letters as base 26 with digits 1..26 and no zero. Lowercase is accepted: "ab"
        // gives A=1, then 1*26+2 = 28.
        col = col.toUpperCase();
        int retval = 0;
        for (int i = 0; i < col.length(); ++i) {
            final char c = col.charAt(i);
            if (c < 'A' || c > 'Z') {
                throw new IllegalArgumentException("Bad Excel cell column: " + col);
            }
            final int f = c - 'A' + 1;
            retval = retval * 26 + f;
        }

        return retval;
    }

    @Override
    public String makeSpreadsheetCellReference(int row, int col, boolean isColumRelative) {
        // For row 3, column 28, true yields "$AB$3" and false yields "AB3".
        return String.format(isColumRelative ? "$%s$%d" : "%s%d", intToSpreadsheetColumnReference(col), row);
    }

    @Override
    public List<String> getAllRangesNames(boolean local) {
        final String names = doTell("name of named items of active workbook");
        // Drops the first and last characters of the reply and splits the rest on commas. An empty
        // reply throws StringIndexOutOfBoundsException here.
        final String trimmed = names.substring(1, names.length() - 1);
        return Arrays.asList(trimmed.split(",\\s*"));
    }

    @Override
    public double getCellValue(String cellAddress) {
        // Treats the address as a range and reads its top-left cell (offset 1,1).
        return getCellValueOffset(cellAddress, 1, 1);
    }

    @Override
    public double[][] getCellValues(String rangeName) {
        // Two calls fetch the range size, then each cell is fetched separately. A 10x5 range
        // therefore costs 52 AppleScript round trips.
        int rows = Integer.parseInt(doTell("get count of rows of range \"" + escapeAppleScript(rangeName) + "\""));
        int cols = Integer.parseInt(doTell("get count of columns of range \"" + escapeAppleScript(rangeName) + "\""));

        double[][] values = new double[rows][cols];

        for (int row = 0; row < rows; ++row) {
            for (int col = 0; col < cols; ++col) {
                values[row][col] = getCellValueOffset(rangeName, row + 1, col + 1);
            }
        }

        return values;
    }

    @Override
    public double getCellValueOffset(String rangeName, int rowOff, int colOff) {
        // Row and column are 1-based within the range. An empty or non-numeric cell reply makes
        // Double.parseDouble throw NumberFormatException.
        return Double.parseDouble(doTell(String.format("get value of column %d of row %d of range \"%s\"",
                colOff, rowOff, escapeAppleScript(rangeName))));
    }

    @Override
    public String getCellText(String cellAddress) {
        // Returns the cell's formula text, not its computed value.
        return doTell("get formula of cell \"" + escapeAppleScript(cellAddress) + "\"");
    }

    @Override
    public boolean setCellValue(String cellAddress, double value) {
        // The value is sent in its full Java text form, so 0.1234567 is sent as 0.1234567. A
        // failed call throws, so the result is true only when it succeeded.
        doTell(String.format("set value of cell \"%s\" to %s", escapeAppleScript(cellAddress), value));
        return true;
    }

    @Override
    public boolean setCellValue(int row, int col, double value) throws Exception {
        // Uses the plain form without dollar signs, e.g. "AB3".
        return setCellValue(makeSpreadsheetCellReference(row, col, false), value);
    }

    @Override
    public boolean setCellText(String cellAddress, String value) {
        // The value is sent as a quoted string literal, so Excel receives text. It returns true
        // only if doTell did not throw.
        doTell(String.format("set value of cell \"%s\" to \"%s\"", escapeAppleScript(cellAddress), escapeAppleScript(value)));
        return true;
    }

    @Override
    public boolean setCellText(int row, int col, String value) throws Exception {
        return setCellText(makeSpreadsheetCellReference(row, col, false), value);
    }

    @Override
    public boolean setCellTextOffset(String rangeName, int rowOff, int colOff, String value) {
        // Offsets are 1-based within the named range, as in getCellValueOffset.
        doTell(String.format("set (value of column %d of row %d of range \"%s\") to \"%s\"",
                colOff, rowOff, escapeAppleScript(rangeName), escapeAppleScript(value)));
        return true;
    }

    @Override
    public File defaultOpenFile(String path) {
        openWorkbook(path);
        // Opens the workbook in Excel and returns null, so the caller gets no File to work with.
        return null;
    }

    @Override
    public void run(String name) {
        // The macro name is escaped into the string literal.
        doTell("run VB macro \"" + escapeAppleScript(name) + "\"");
    }
}
