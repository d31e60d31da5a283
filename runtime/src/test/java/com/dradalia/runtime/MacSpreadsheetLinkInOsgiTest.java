package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dradalia.treeagepro.dlink.DynamicLinksProvider;
import com.dradalia.treeagepro.dlink.DynamicLinksProviderFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The dlink.excel.mac bundle (macOS spreadsheet links through AppleScript): the api bundle's factory hands out the
 * dlink.excel.mac bundle's provider for an .xlsx workbook; it opens the workbook and reads named cells through the
 * "AppleScript" script engine, here the stand-in (stubs/applescript-engine) that runs each script with osascript, the
 * stand-in on PATH (runtime pom), which drives the spreadsheet application stand-in installed in the folder
 * DRADALIA_SPREADSHEET_APP names. dlink.excel.mac is a macOS bundle (platform filter), which config.ini leaves out:
 * this framework holds it and offers macOS too. Its Excel type wins over the dlink.ooffice bundle's, which lists .xlsx
 * too.
 */
class MacSpreadsheetLinkInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = OsgiRuntime.withOtherSystems();

    @Test
    void providerOpensTheWorkbookAndReadsNamedCells() throws Exception {
        Path workbook = runOnWorkbook(Link.class);
        assertEquals(workbook.toString(), Files.readString(app().resolve("open")));
    }

    @Test
    void aFailedScriptIsThrownNotTakenForAnEmptyReply() throws Exception {
        runOnWorkbook(UnknownRange.class);
    }

    /** The application stand-in's folder. */
    static Path app() {
        return Path.of(System.getenv("DRADALIA_SPREADSHEET_APP"));
    }

    /** The job run in dlink.excel.mac on a new links workbook (its path in {@link Link#WORKBOOK}), the application at version 16.0: the workbook. */
    static Path runOnWorkbook(Class<? extends Callable<Void>> job) throws Exception {
        Files.writeString(Files.createDirectories(app()).resolve("version"), "16.0\n");
        Path workbook = TestModels.Workbooks.links(Files.createTempDirectory("maclink").resolve("links.xlsx"));
        System.setProperty(Link.WORKBOOK, workbook.toString());
        try {
            OSGI.runIn("com.dradalia.treeagepro.dlink.excel.mac", job);
        } finally {
            System.clearProperty(Link.WORKBOOK);
        }
        return workbook;
    }

    /** A range the workbook does not name: reading it and writing it fail with the script's error. */
    public static final class UnknownRange implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            DynamicLinksProvider provider = DynamicLinksProviderFactory.getDynamicLinksProvider(System.getProperty(Link.WORKBOOK), true, null);
            assertThrows(IllegalStateException.class, () -> provider.getCellValue("No_Such_Name"));
            assertThrows(IllegalStateException.class, () -> provider.setCellValue("No_Such_Name", 0.5));
            return null;
        }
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
