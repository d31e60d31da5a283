package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The excel.win32 (Windows) and excel.macosx (macOS) Excel modules: the version probe at bundle start and the add-in
 * installer wizard, through the program's own cscript/osascript process calls. The runtime's tests run with
 * stubs/cscript/bin and stubs/osascript/bin on PATH and DRADALIA_SPREADSHEET_APP naming the spreadsheet
 * application stand-in's folder (runtime pom); this test installs the application there (its version file). The
 * modules are bundles of their systems (platform filters), which config.ini leaves out: this framework holds them and
 * offers Windows and macOS too.
 */
class ExcelModuleInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = OsgiRuntime.withOtherSystems();

    static Path app() {
        return Path.of(System.getenv("DRADALIA_SPREADSHEET_APP"));
    }

    @BeforeAll
    static void installSpreadsheetApplication() throws Exception {
        Files.createDirectories(app());
        Files.writeString(app().resolve("version"), "16.0\n");
        Files.deleteIfExists(app().resolve("addins"));
    }

    @Test
    void windowsBundleStartRecordsTheSpreadsheetVersion() throws Exception {
        probeAtStart("com.dradalia.treeagepro.excel.win32");
    }

    @Test
    void macBundleStartRecordsTheSpreadsheetVersion() throws Exception {
        probeAtStart("com.dradalia.treeagepro.excel.macosx");
    }

    /** Starts the bundle afresh with the recorded values cleared; its activator records them again. */
    private static void probeAtStart(String bundle) throws Exception {
        OSGI.bundle(bundle).stop();
        OSGI.runIn(bundle, Clear.class);
        OSGI.bundle(bundle).start();
        OSGI.runIn(bundle, Probe.class);
    }

    public static final class Clear implements Callable<Void> {
        @Override
        public Void call() {
            for (String key : new String[] {"excelVersion", "excelValid", "hasExcelPlugin"}) {
                PlatformUI.getPreferenceStore().setToDefault(key);
            }
            return null;
        }
    }

    @Test
    void windowsWizardInstallsTheAddin() throws Exception {
        OSGI.runIn("com.dradalia.treeagepro.excel.win32", WindowsWizard.class);
        assertTrue(Files.readString(app().resolve("addins")).contains("tpaddin.xlam=true"));
    }

    @Test
    void macWizardInstallsTheAddin() throws Exception {
        OSGI.runIn("com.dradalia.treeagepro.excel.macosx", MacWizard.class);
        assertTrue(Files.isRegularFile(app().resolve("Library/tpaddin.xlam")));
        assertTrue(Files.readString(app().resolve("addins")).contains("tpaddin.xlam=true"));
    }

    /** The started bundle's activator has probed the version. */
    public static final class Probe implements Callable<Void> {
        @Override
        public Void call() throws Exception {
            assertEquals("16.0", PlatformUI.getPreferenceStore().getString("excelVersion"));
            assertTrue(PlatformUI.getPreferenceStore().getBoolean("excelValid"));
            assertTrue(PlatformUI.getPreferenceStore().getBoolean("hasExcelPlugin"));
            return null;
        }
    }

    public static final class WindowsWizard implements Callable<Void> {
        /** Opens the wizard on its installer page and waits until the installer reports; returns the page message. */
        private static String runWizard(WizardDialog dialog) {
            Display display = Display.getDefault();
            dialog.setBlockOnOpen(false);
            dialog.open();
            IWizardPage installerPage = dialog.getCurrentPage().getNextPage();
            dialog.showPage(installerPage);
            long end = System.currentTimeMillis() + 60_000;
            while (!installerPage.isPageComplete() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            while (display.readAndDispatch()) {
                // the log lines posted before finishing
            }
            String message = ((org.eclipse.jface.wizard.WizardPage) installerPage).getMessage();
            assertEquals(IMessageProvider.INFORMATION, ((org.eclipse.jface.wizard.WizardPage) installerPage).getMessageType(), message);
            dialog.close();
            return message;
        }

        @Override
        public Void call() throws Exception {
            var dialog = new com.dradalia.treeagepro.excel.addin.AddinInstallerDialog(new Shell(Display.getDefault()));
            assertEquals(com.dradalia.treeagepro.excel.l10n.Messages.Wizard_InstallerPage_finished,
                    runWizard(dialog));
            return null;
        }
    }

    public static final class MacWizard implements Callable<Void> {
        /** Opens the wizard on its installer page and waits until the installer reports; returns the page message. */
        private static String runWizard(WizardDialog dialog) {
            Display display = Display.getDefault();
            dialog.setBlockOnOpen(false);
            dialog.open();
            IWizardPage installerPage = dialog.getCurrentPage().getNextPage();
            dialog.showPage(installerPage);
            long end = System.currentTimeMillis() + 60_000;
            while (!installerPage.isPageComplete() && System.currentTimeMillis() < end) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            while (display.readAndDispatch()) {
                // the log lines posted before finishing
            }
            String message = ((org.eclipse.jface.wizard.WizardPage) installerPage).getMessage();
            assertEquals(IMessageProvider.INFORMATION, ((org.eclipse.jface.wizard.WizardPage) installerPage).getMessageType(), message);
            dialog.close();
            return message;
        }

        @Override
        public Void call() throws Exception {
            var dialog = new com.dradalia.treeagepro.excel.mac.addin.AddinInstallerDialog(new Shell(Display.getDefault()));
            assertEquals(com.dradalia.treeagepro.excel.mac.l10n.Messages.Wizard_InstallerPage_finished,
                    runWizard(dialog));
            return null;
        }
    }
}
