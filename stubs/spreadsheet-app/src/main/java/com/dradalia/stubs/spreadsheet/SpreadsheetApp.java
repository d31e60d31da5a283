/*
 * Stand-in for the desktop spreadsheet application (the one the Excel parts reach through COM on Windows
 * and AppleScript on macOS), which these machines lack. It keeps what the program's scripts ask of it
 * in a folder that the environment variable DRADALIA_SPREADSHEET_APP names: "version" (the application's
 * version, one line), "Library" (its add-ins folder), "addins" (name=true|false per add-in) and "open"
 * (present while a workbook is open; it holds the path of a workbook file opened, read with POI, or nothing for
 * a new workbook). Without that variable the application is not installed.
 */
package com.dradalia.stubs.spreadsheet;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.AreaReference;
import org.apache.poi.ss.util.CellReference;

/** The spreadsheet application: its version, add-ins folder, open workbook and installed add-ins. */
public final class SpreadsheetApp {

    private final Path home;

    private SpreadsheetApp(Path home) {
        this.home = home;
    }

    /** The installed application; throws IllegalStateException when there is none. */
    public static SpreadsheetApp installed() {
        String home = System.getenv("DRADALIA_SPREADSHEET_APP");
        if (home == null || !Files.isRegularFile(Path.of(home, "version"))) {
            throw new IllegalStateException("the spreadsheet application is not installed");
        }
        return new SpreadsheetApp(Path.of(home));
    }

    public String version() throws IOException {
        return Files.readString(home.resolve("version")).trim();
    }

    /** The add-ins folder (created on first use, as the application does). */
    public Path libraryPath() throws IOException {
        return Files.createDirectories(home.resolve("Library"));
    }

    public void newWorkbook() throws IOException {
        Files.writeString(home.resolve("open"), "");
    }

    /** Opens a workbook file: the open workbook from then on. */
    public void openWorkbook(Path file) throws IOException {
        if (!Files.isRegularFile(file)) {
            throw new IOException("no workbook " + file);
        }
        Files.writeString(home.resolve("open"), file.toAbsolutePath().toString());
    }

    /**
     * The value (a Double, Boolean or String; "" when empty) of the cell at row and column (1-based) of a range of
     * the open workbook: a defined name, or a cell reference on the active sheet. Formulas are calculated.
     */
    public Object rangeValue(String range, int row, int column) throws IOException {
        requireWorkbook();
        String path = Files.readString(home.resolve("open"));
        if (path.isEmpty()) {
            return "";
        }
        try (Workbook workbook = WorkbookFactory.create(new File(path), null, true)) {
            Name name = workbook.getName(range);
            AreaReference area = new AreaReference(name != null ? name.getRefersToFormula() : range, workbook.getSpreadsheetVersion());
            CellReference first = area.getFirstCell();
            Sheet sheet = first.getSheetName() != null ? workbook.getSheet(first.getSheetName())
                    : workbook.getSheetAt(workbook.getActiveSheetIndex());
            Row r = sheet.getRow(first.getRow() + row - 1);
            Cell cell = r == null ? null : r.getCell(first.getCol() + column - 1);
            CellValue value = cell == null ? null : workbook.getCreationHelper().createFormulaEvaluator().evaluate(cell);
            if (value == null) {
                return "";
            }
            return switch (value.getCellType()) {
                case NUMERIC -> value.getNumberValue();
                case BOOLEAN -> value.getBooleanValue();
                case STRING -> value.getStringValue();
                default -> "";
            };
        }
    }

    public void quit() throws IOException {
        Files.deleteIfExists(home.resolve("open"));
    }

    /** Copies an add-in file into the add-ins folder (when copy is set) and lists it, not installed; returns its name. */
    public String addAddin(Path file, boolean copy) throws IOException {
        requireWorkbook();
        if (!Files.isRegularFile(file)) {
            throw new IOException("no add-in file " + file);
        }
        String name = file.getFileName().toString();
        if (copy) {
            Files.copy(file, libraryPath().resolve(name), StandardCopyOption.REPLACE_EXISTING);
        }
        if (!addins().stream().anyMatch(l -> l.startsWith(name + "="))) {
            setAddins(name, false);
        }
        return name;
    }

    /** Sets installed on the add-ins of that name found in the add-ins folder; returns how many. */
    public int setInstalled(String name, boolean installed) throws IOException {
        requireWorkbook();
        if (!Files.isRegularFile(libraryPath().resolve(name))) {
            return 0;
        }
        setAddins(name, installed);
        return 1;
    }

    /** Whether the named add-in is installed. */
    public boolean isInstalled(String name) throws IOException {
        return addins().contains(name + "=true");
    }

    private void requireWorkbook() throws IOException {
        if (!Files.exists(home.resolve("open"))) {
            throw new IOException("no workbook is open");
        }
    }

    private List<String> addins() throws IOException {
        Path file = home.resolve("addins");
        return Files.exists(file) ? Files.readAllLines(file) : List.of();
    }

    private void setAddins(String name, boolean installed) throws IOException {
        List<String> lines = new ArrayList<>(addins());
        lines.removeIf(l -> l.startsWith(name + "="));
        lines.add(name + "=" + installed);
        Files.write(home.resolve("addins"), lines);
    }
}
