/*
 * Implements the application's dynamic-links provider contract for OpenOffice Calc, holding one
 * OfficeApp connection and at most one loaded CalcDocument at a time. openWorkbook connects when
 * needed, saves and closes any previous document and loads the new one; until that succeeds, each
 * document accessor fails in getCalcDocument with IllegalStateException. Named reads and writes go
 * to CalcDocument, while many other contract members return fixed values (false, 0, null) or throw
 * UnsupportedOperationException. quitApplication saves and closes the document, then drops the
 * connection. Report export and opening go through ExcelWriter rather than the office connection.
 */
package com.dradalia.treeagepro.dlink.ooffice;

import com.sun.star.io.IOException;
import com.sun.star.lang.DisposedException;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SystemUtils;
import com.dradalia.treeagepro.report.TextReport;
import com.dradalia.treeagepro.ui.util.ExcelWriter;
import com.dradalia.treeagepro.util.math.Matrix;

import java.io.File;
import java.util.Enumeration;
import java.util.List;

public class DynamicLinksProvider implements
        com.dradalia.treeagepro.dlink.DynamicLinksProvider {

    /**
     * One connection per provider; openWorkbook starts it on demand and quitApplication
     * disconnects it.
     */
    private final OfficeApp officeApp = new OfficeApp(); 
    
    /**
     * Null until openWorkbook loads a document; reset to null after a successful dispose and on
     * quit.
     */
    private CalcDocument calcDocument;
    
    public String getContentTypeId() {
        return "com.dradalia.dlink.oofice";
    }
    
    public String getApplicationName() {
        return "OpenOffice Calc";              
    }

    public String getClipboardName() {
        return "soffice";
    }

    /**
     * Extensions registered for this provider's content type id.
     */
    public String[] getDocumentExtensions() {
        return SystemUtils.getFileExtensions(getContentTypeId());
    }

    /**
     * Turns a clipboard link {"soffice", file, "Sheet1.B12"} into absolute form and looks up the
     * named range with exactly that content. For "Sheet1.B12" the dot sits at 6 and the digit scan
     * stops at the 'B' at 7, so the rebuilt reference is "$Sheet1.$B$12"; the result is "" when no
     * name matches. Links of another length or source are rejected.
     */
    public String getClipboardFieldName(String[] link) {
        if (link != null && link.length == 3 && getClipboardName().equals(link[0])) {
            String ref = link[2];
            int dotPos = ref.lastIndexOf('.');
            int endPos = ref.length() - 1;
            while (endPos > 0 && Character.isDigit(ref.charAt(endPos))) {
                endPos--;
            }
            ref = "$" + ref.substring(0, dotPos) + ".$" + ref.substring(dotPos + 1, endPos + 1) + "$" + ref.substring(endPos + 1);
            return getCalcDocument().getFieldName(ref);               
        } else {
            throw new IllegalArgumentException("Invalid clipboard link");
        }        
    }

    public String getClipboardFileName(String link) {
        if (link != null) {
              return link;
        } else {
            throw new IllegalArgumentException("Invalid clipboard link");
        }
    }

    /**
     * Guard used by each document access, so a call before openWorkbook fails here with a clear
     * message rather than a NullPointerException.
     */
    private CalcDocument getCalcDocument() throws IllegalStateException {
        if (calcDocument == null) {
            throw new IllegalStateException("Document not loaded.");
        }
        return calcDocument;
    }

    public boolean bookOk(boolean b) {
        return false;
    }

    public Enumeration<String> enumSheets() {
        return null;
    }


    @Override
    public List<String> getAllRangesNames(boolean onlyInSelectedBook) {
        return getCalcDocument().getAllRangesNames();
    }


    @Override
    public String getCellText(String name) {
        return getCalcDocument().getFieldFormula(name);
    }


    @Override
    public double getCellValue(String name) {
        return getCalcDocument().getFieldValue(name);
    }
    
    
    /**
     * Formats with Double.toString, so a cell holding 3 previews as "3.0".
     */
    public String getCellPreviewValue(String name) {
        double value = getCellValue(name);
        return Double.toString(value);
    }
    
    
    public double getCellValue(int row, int col) {
        // The absolute form "$B$12" starts with '$', so it is resolved as a cell address, not as
        // a named range. Row and column are 1-based.
        return getCalcDocument().getFieldValue("$" + columnLetters(col) + "$" + row);
    }

    /**
     * Converts a 1-based column number to letters in bijective base 26: 28 becomes 27, giving 'B'
     * and leaving 1, which becomes 0 and gives 'A', so the result is "AB"; 0 or a negative number
     * gives an empty string.
     */
    private static String columnLetters(int col) {
        StringBuilder letters = new StringBuilder();
        while (col > 0) {
            col--;
            letters.insert(0, (char) ('A' + col % 26));
            col /= 26;
        }
        return letters.toString();
    }


    /**
     * Arguments are 1-based offsets inside the range, so (name, 1, 1) reads its top-left cell.
     */
    @Override
    public double getCellValueOffset(String name, int row, int col) {
        return getCalcDocument().getFieldValue(name, row-1, col-1);
    }


    @Override
    public double[][] getCellValues(String name) {
        // Needs a named range, since CalcDocument builds matrices only from names.
        return getCalcDocument().getRangeValues(name);
    }


    public double[][] getCellValues(int row, int col) {
        return null;
    }


    public String info() {
        return null;
    }


    @Override
    public String intToSpreadsheetColumnReference(int col) {
        return null;
    }


    public boolean isInteractive() {
        return false;
    }


    public boolean isScreenUpdating() {
        return false;
    }


    public boolean isWorkbookOpen(String filename, boolean b) {
        return false;
    }


    @Override
    public String makeSpreadsheetCellReference(int row, int col, boolean b) {
        return null;
    }


    public String makeSpreadsheetRangeReference(int arg0, int arg1, int arg2,
                                                int arg3, boolean arg4) {
        return null;
    }


    @Override
    public int maxColumns() {
        return 0;
    }


    public int maxRows() {
        return 0;
    }


    public void newSheet(String sheetName, ReuseSheetResponse reuseSheetResponse) {
    }


    public void newWorkbook(String arg0) {
    }


    /**
     * Startup failures are only logged; if the connection is still missing, loadCalcDocument
     * throws IllegalStateException, which surfaces here as IllegalArgumentException. The two
     * boolean flags do not change how the document is loaded.
     */
    public void openWorkbook(String fileToOpen, boolean isNewApplication, boolean isHidden) {
        // If is not connected, start OpenOffice
        if (!officeApp.isConnected()) {
            try {
                officeApp.startApplication();
            } catch (Exception exception) {
                LoggingUtil.getLog().error("", exception);
            }
        }

        // Dispose current calc document
        if (calcDocument != null) {
            try {
                // Disposing saves the previous document first; a DisposedException means it is
                // already closed and is skipped, while a save failure aborts the switch and leaves
                // the old reference in place.
                calcDocument.dispose();
            } catch (DisposedException exception) {
                // ignoring...
            } catch (IOException exception) {
                throw new IllegalArgumentException(exception.getMessage());
            }
            calcDocument = null;
        }

        // Load desired document
        try {
            calcDocument = officeApp.loadCalcDocument(fileToOpen);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    @Override
    public void quitApplication() {
        // Any failure while saving or closing is swallowed so the disconnect below always runs.
        if (calcDocument != null) {
            try {
                calcDocument.dispose();
            } catch (Throwable th) {
                // ignoring
            }
            calcDocument = null;
        }
        officeApp.disconnect();
    }


    public void releaseApplication() {
        throw new UnsupportedOperationException();
    }


    @Override
    public void run(String toRun) {
        officeApp.isConnected();
    }


    public void selectSheet(String name) {
        throw new UnsupportedOperationException();
    }


    public void selectTemporaryWorkbook(String content,
                                        ReuseSheetResponse isNewResponse) {
        throw new UnsupportedOperationException();
    }


    @Override
    public boolean selectWorkbook(String name) {
        return false;
    }


    /**
     * Writes value through setFieldFormula into the first cell of the name or '$' reference; async
     * and outputInfo are ignored and the result is always true.
     */
    public boolean setCellText(String name, String value, boolean async,
            String outputInfo) {
        getCalcDocument().setFieldFormula(name, value);
        return true;
    }


    public boolean setCellText(int row, int col, String value, boolean async,
            String outputInfo) {
        throw new UnsupportedOperationException();
    }


    public boolean setCellTextOffset(String name, int row, int col, String value,
            boolean b, String outputInfo) {
        throw new UnsupportedOperationException();
    }


    /**
     * Writes a number into the first cell of the name or '$' reference and always reports true.
     */
    public boolean setCellValue(String name, double value, String outputInfo) {
        getCalcDocument().setFieldValue(name, value);
        return true;
    }


    public boolean setCellValue(int row, int col, double value,
                                String outputInfo) {
        throw new UnsupportedOperationException();
    }


    public boolean setCellValue(String name, Matrix value, int argc,
            int numberOfDigits, String outputInfo) {
        throw new UnsupportedOperationException();
    }
    
    
    public boolean setCellValue(int row, int col, Matrix value,
                                String outputInfo) {
        throw new UnsupportedOperationException();
    }


    public void setInteractive(boolean interactive) {
        throw new UnsupportedOperationException();
    }


    public void setScreenUpdating(boolean screenUpdating) {
        throw new UnsupportedOperationException();
    }


    public void showApplication(int arg0) {
        throw new UnsupportedOperationException();
    }


    @Override
    public int spreadsheetColumnReferenceToInt(String ref) {
        throw new UnsupportedOperationException();
    }


    @Override
    public void startApplication(boolean startInHiddenState) {
        throw new UnsupportedOperationException();
    }


    public boolean sheetOk(boolean selectedSheetOnly) {
        return false;
    }


    /**
     * Forwards overwrite into the linkCell slot and appTitle as the label.
     */
    public void defaultExportTextReport(TextReport textReport, File dest,
            String title, String overwrite, String appTitle, String appVersion) throws Exception {
        exportTextReport(textReport, dest, title, overwrite, appTitle);
    }

    @Override
    public void exportTextReport(TextReport textReport, File dest, String title,
                                 String linkCell, String label) throws Exception {
        ExcelWriter writer = new ExcelWriter(dest);
        writer.writeTextReport(textReport, title, label);
        writer.store();
    }

    /**
     * Open failures are logged and the File is returned anyway.
     */
    @Override
    public File defaultOpenFile(String exportFileName) {
        File exportFile = new File(exportFileName);
        try {
            ExcelWriter writer = new ExcelWriter(exportFile);
            writer.openInExcel();
        } catch (java.io.IOException e) {
            LoggingUtil.getLog().error("", e);
        }
        return exportFile;
    }

    public void selectTemporarySheet(String content1,
                                     ReuseSheetResponse askUserIfSheetEmpty) throws Exception {
        throw new UnsupportedOperationException();
    }

    /**
     * Delegates to showApplication(int), which throws UnsupportedOperationException.
     */
    @Override
    public void showApplication() {
        showApplication(0);
    }

    @Override
    public void openWorkbook(String fileToOpen) {
        openWorkbook(fileToOpen, false, false);
    }

    @Override
    public boolean setCellValue(String name, double value) {
        return setCellValue(name, value, null);
    }

    /**
     * Ends in the four-argument overload, which throws UnsupportedOperationException; the
     * row/column text setters below end the same way.
     */
    @Override
    public boolean setCellValue(int row, int col, double value) {
        return setCellValue(row, col, value, null);
    }

    @Override
    public boolean setCellText(String name, String value) {
        return setCellText(name, value, false, null);
    }

    @Override
    public boolean setCellText(int row, int col, String value) {
        return setCellText(row, col, value, false, null);
    }

    @Override
    public boolean setCellTextOffset(String name, int row, int col, String value) {
        return setCellTextOffset(name, row, col, value, false, null);
    }

}
