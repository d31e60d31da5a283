package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dradalia.treeagepro.dlink.DynamicLinksProvider;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.apache.poi.ss.usermodel.Name;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * 015 (macOS spreadsheet links through AppleScript): 002's factory hands out 015's provider for an .xlsx workbook;
 * it opens the workbook and reads named cells through the "AppleScript" script engine, here the stand-in
 * (stubs/applescript-engine) that runs each script with osascript, the stand-in on PATH (runtime pom), which drives
 * the spreadsheet application stand-in installed in the folder DRADALIA_SPREADSHEET_APP names.
 */
class MacSpreadsheetLinkInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    @Test
    void providerOpensTheWorkbookAndReadsNamedCells() throws Exception {
        Path app = Files.createDirectories(Path.of(System.getenv("DRADALIA_SPREADSHEET_APP")));
        Files.writeString(app.resolve("version"), "16.0\n");
        // Sheet1: B1 = 0.25 named Rate, B2 = B1*2 named Doubled
        Path workbook = Files.createTempDirectory("maclink").resolve("links.xlsx");
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(workbook)) {
            Sheet sheet = wb.createSheet("Sheet1");
            Row first = sheet.createRow(0);
            first.createCell(0).setCellValue("rate");
            first.createCell(1).setCellValue(0.25);
            sheet.createRow(1).createCell(1).setCellFormula("B1*2");
            for (String[] n : new String[][] {{"Rate", "Sheet1!$B$1"}, {"Doubled", "Sheet1!$B$2"}}) {
                Name name = wb.createName();
                name.setNameName(n[0]);
                name.setRefersToFormula(n[1]);
            }
            wb.write(out);
        }
        System.setProperty(Link.WORKBOOK, workbook.toString());
        try {
            OSGI.runIn("com.dradalia.treeagepro.dlink.excel.mac", Link.class);
        } finally {
            System.clearProperty(Link.WORKBOOK);
        }
        assertEquals(workbook.toString(), Files.readString(app.resolve("open")));
    }

    public static final class Link implements Callable<Void> {
        static final String WORKBOOK = "maclink.test.workbook";

        @Override
        public Void call() throws Exception {
            DynamicLinksProvider provider = DynamicLinksProviderFactory.getDynamicLinksProvider(System.getProperty(WORKBOOK), true, null);
            assertEquals("com.dradalia.treeagepro.dlink.excel.mac.DynamicLinksProvider", provider.getClass().getName());
            assertEquals(0.25, provider.getCellValue("Rate"), 1e-12);
            assertEquals(0.5, provider.getCellValue("Doubled"), 1e-12);
            return null;
        }
    }
}
