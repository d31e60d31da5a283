package com.dradalia.treeagepro.dlink.ooffice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dradalia.treeagepro.report.TextReport;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The office-suite link provider against the real office (soffice in the folder that the system
 * property com.dradalia.ooffice.program names; the pom sets it; needs a display, e.g. xvfb-run).
 * links.ods: Sheet1 B1 = 0.25 named Rate, B2 = B1*2 named Doubled, B3:C4 = 1 2 / 3 4 named Grid.
 */
class DynamicLinksProviderTest {

    private static final DynamicLinksProvider PROVIDER = new DynamicLinksProvider();

    /** Shared by the tests: opening a workbook stores the one open before into its file. */
    @TempDir
    static Path dir;

    @AfterAll
    static void quit() {
        PROVIDER.quitApplication();
    }

    private static Path workbook(String name) throws Exception {
        Path file = dir.resolve(name + ".ods");
        try (InputStream in = DynamicLinksProviderTest.class.getResourceAsStream("/links.ods")) {
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    @Test
    void namedCellsAndRangesAreReadWrittenAndStoredOnQuit() throws Exception {
        Path file = workbook("stored");
        PROVIDER.openWorkbook(file.toString());
        assertEquals(List.of("Doubled", "Grid", "Rate"), PROVIDER.getAllRangesNames(false).stream().sorted().toList());
        assertEquals(0.25, PROVIDER.getCellValue("Rate"));
        assertEquals("=B1*2", PROVIDER.getCellText("Doubled"));
        assertArrayEquals(new double[][] {{1, 2}, {3, 4}}, PROVIDER.getCellValues("Grid"));
        // offsets are 1-based
        assertEquals(3.0, PROVIDER.getCellValueOffset("Grid", 2, 1));

        // the office recalculates the formula cell from the written value
        PROVIDER.setCellValue("Rate", 0.4);
        assertEquals(0.8, PROVIDER.getCellValue("Doubled"), 1e-12);
        // text is entered as a formula; an absolute address names a cell without a range name
        PROVIDER.setCellText("$Sheet1.$D$1", "=Rate*10");
        assertEquals(4.0, PROVIDER.getCellValue("$Sheet1.$D$1"), 1e-12);

        // quitting stores the workbook and ends the office; a later open starts it again
        PROVIDER.quitApplication();
        PROVIDER.openWorkbook(file.toString());
        assertEquals(0.4, PROVIDER.getCellValue("Rate"));
        assertEquals("=Rate*10", PROVIDER.getCellText("$Sheet1.$D$1"));
    }

    @Test
    void clipboardLinkGivesTheNameOfTheRangeAtThatCell() throws Exception {
        PROVIDER.openWorkbook(workbook("clipboard").toString());
        assertEquals("Doubled", PROVIDER.getClipboardFieldName(new String[] {"soffice", "links.ods", "Sheet1.B2"}));
        // a cell no name covers exactly
        assertEquals("", PROVIDER.getClipboardFieldName(new String[] {"soffice", "links.ods", "Sheet1.B3"}));
        assertThrows(IllegalArgumentException.class,
                () -> PROVIDER.getClipboardFieldName(new String[] {"Excel", "links.ods", "Sheet1.B2"}));
        assertThrows(IllegalArgumentException.class, () -> PROVIDER.getCellValue("NoSuchName"));
    }

    @Test
    void documentCallsBeforeAWorkbookIsOpenAreRefused() {
        assertThrows(IllegalStateException.class, () -> new DynamicLinksProvider().getCellValue("Rate"));
    }

    @Test
    void textReportIsExportedToAWorkbookFile() throws Exception {
        TextReport report = new TextReport();
        report.hdrs.add("Strategy");
        report.hdrs.add("Cost");
        report.strings.add("Treat\t100");
        Path file = dir.resolve("report.xlsx");
        PROVIDER.exportTextReport(report, file.toFile(), "Rollback", "A1", "link");
        try (Workbook wb = WorkbookFactory.create(file.toFile())) {
            assertEquals("link", wb.getSheet("Rollback").getRow(0).getCell(0).getStringCellValue());
        }
    }
}
