package com.dradalia.runtime;

import static com.dradalia.runtime.OsgiRuntime.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dradalia.stubs.licenseservices.LicenseServiceStandIn;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The licence code's services in the started program (unlicensed; no licence key exists): the usage upload to the online
 * service (its stand-in, which records each form), the local cache while the service is down, the kill code, and the
 * network licence server settings. The program's install folder is a temporary one holding configuration/config.ini,
 * as an installed program has.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LicenseServicesInWorkbenchTest {

    static final Path INSTALL;

    static {
        try {
            INSTALL = Files.createTempDirectory("install");
            Files.copy(Path.of("target/configuration/config.ini"),
                    Files.createDirectories(INSTALL.resolve("configuration")).resolve("config.ini"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // read by the framework the workbench runtime starts
        System.setProperty("osgi.install.area", INSTALL.toUri().toString());
    }

    @RegisterExtension
    static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();

    static final String LICENSE = "com.dradalia.treeagepro.license";
    static final String USAGE = "com.dradalia.treeagepro.usage";
    static final String LS_LOCATION = "com.dradalia.LSLocation";

    @AfterAll
    static void removeInstall() throws IOException {
        try (var files = Files.walk(INSTALL)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
    }

    private static Class<?> collector() throws ClassNotFoundException {
        return WORKBENCH.bundle(LICENSE).loadClass(USAGE + ".UsageDataCollector");
    }

    private static Object action(String name) throws ClassNotFoundException {
        Class<?> type = WORKBENCH.bundle(LICENSE).loadClass(USAGE + ".UsageDataCollector$UsageDataAction");
        for (Object constant : type.getEnumConstants()) {
            if (((Enum<?>) constant).name().equals(name)) {
                return constant;
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** The one usage form of the given action (its number: ordinal + 1) that the service received. */
    private static Map<String, String> form(LicenseServiceStandIn service, String action) {
        List<Map<String, String>> forms = service.requests().stream()
                .filter(r -> r.path().equals("/usagedata/dataCollect.asp") && action.equals(r.form().get("action")))
                .map(LicenseServiceStandIn.Request::form).toList();
        assertEquals(1, forms.size(), service.requests().toString());
        return forms.get(0);
    }

    @Test
    @Order(1)
    void usageFormIsPostedAndKeptEncryptedWhileTheServiceIsDownThenSent() throws Exception {
        Class<?> collector = collector();
        Class<?> helper = WORKBENCH.bundle(USAGE).loadClass(USAGE + ".UsageHelper");
        // the start's own upload is over
        assertTrue(((CountDownLatch) collector.getField("USAGE_SENT").get(null)).await(60, TimeUnit.SECONDS));
        call(helper, "setUsage", 0, 2); // a DES model analysed in this run
        call(helper, "setUsed", 3); // Python used
        try (var service = new LicenseServiceStandIn(0)) {
            System.setProperty(LS_LOCATION, service.url());
            call(collector.getConstructor().newInstance(), "logActionSync", action("INTERNET_RELEASE"));
            Map<String, String> form = form(service, "4");
            assertEquals("TRIAL", form.get("serial"));
            assertEquals("0", form.get("authorized"));
            // the form reports the counters of the run before (none in a fresh workspace) ...
            assertEquals("0", form.get("desUsage"));
            assertEquals("0", form.get("pythonUsage"));
        }
        // ... and keeps this run's for the next report
        Class<?> scope = WORKBENCH.bundle("org.eclipse.equinox.preferences").loadClass("org.eclipse.core.runtime.preferences.InstanceScope");
        Object node = call(scope.getField("INSTANCE").get(null), "getNode", USAGE);
        assertEquals(2, call(node, "getInt", "DESUsage", -1));
        assertEquals(1, call(node, "getInt", "PythonUsage", -1));

        // the service is down (its port closed): the form goes to the encrypted local cache of the install
        call(collector.getConstructor().newInstance(), "logActionSync", action("REPLACE_LICENSE"));
        File cache = (File) call(collector, "findUsageDataFile");
        assertEquals(INSTALL.resolve("configuration/errorl.log").toFile(), cache);
        String stored = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(stored.contains("TRIAL") || stored.contains("serial"), "the cache is encrypted");

        // the service is back: the cached form is sent, marked as loaded from the file, and the cache removed
        try (var service = new LicenseServiceStandIn(0)) {
            System.setProperty(LS_LOCATION, service.url());
            call(collector, "tryToSendLocalData");
            Map<String, String> form = form(service, "8");
            assertEquals("1", form.get("fileload"));
            assertEquals("TRIAL", form.get("serial"));
            assertNull(call(collector, "findUsageDataFile"));
        }
    }

    @Test
    @Order(2)
    void killingTheLicenceOfAnUnlicensedInstallGivesTheCodeOfNoActivationKeyAndReportsIt() throws Exception {
        Class<?> manager = WORKBENCH.bundle(LICENSE).loadClass(LICENSE + ".LicenseManager");
        try (var service = new LicenseServiceStandIn(0)) {
            System.setProperty(LS_LOCATION, service.url());
            // what the licence manager dialog's "delete licence" runs, and shows to be sent to the vendor
            Object killCode = call(call(manager, "getManager"), "killLicense", action("DELETE_LICENSE"));
            // no activation key is stored: the code holds none and no host id
            assertEquals(":0-0", killCode);
            assertNotNull(form(service, "7"));
        }
        assertEquals(true, call(manager, "get", 107055336, new Object[0]));
    }

    @Test
    @Order(3)
    void startedWithTheOptOutFlagTheFormsKeptWhileTheServiceWasDownAreNotSent() throws Exception {
        Class<?> collector = collector();
        // the service is down (its port closed): the form goes to the local cache
        try (var down = new LicenseServiceStandIn(0)) {
            System.setProperty(LS_LOCATION, down.url());
        }
        call(collector.getConstructor().newInstance(), "logActionSync", action("REPLACE_LICENSE"));
        File cache = (File) call(collector, "findUsageDataFile");
        assertNotNull(cache);
        // the program's command line, as the framework holds it, gets the opt-out flag in place of -application (read
        // only when the application started)
        String[] args = (String[]) call(WORKBENCH.bundle("org.eclipse.core.runtime").loadClass("org.eclipse.core.runtime.Platform"),
                "getCommandLineArgs");
        int flag = List.of(args).indexOf("-application");
        try (var service = new LicenseServiceStandIn(0)) {
            System.setProperty(LS_LOCATION, service.url());
            args[flag] = "-noUsageData";
            call(collector.getConstructor().newInstance(), "logActionSync", action("INTERNET_RELEASE"));
            assertEquals(List.of(), service.requests());
            assertTrue(cache.isFile());
        } finally {
            args[flag] = "-application";
            cache.delete();
        }
    }

    /** Last: applying the settings restarts (here: ends) the program. */
    @Test
    @Order(Integer.MAX_VALUE)
    void networkServerSettingsRefuseAnEmptyHostThenWriteItToTheInstallsConfigurationAndRestart() throws Exception {
        Path configIni = INSTALL.resolve("configuration/config.ini");
        List<String> before = Files.readAllLines(configIni);
        WORKBENCH.runIn(Settings.BUNDLE, Settings.class);
        List<String> after = Files.readAllLines(configIni);
        assertEquals("tpnls=localhost", after.get(after.size() - 1));
        assertEquals(before, after.subList(0, after.size() - 1));
    }

    /** Drives the network licence server settings dialog from this thread, off the display thread. */
    public static final class Settings implements Callable<Void> {
        static final String BUNDLE = "com.dradalia.treeagepro.license.ui";
        static final String PKG = "com.dradalia.treeagepro.license.ui.";

        @Override
        public Void call() throws Exception {
            var workbench = org.eclipse.ui.PlatformUI.getWorkbench();
            Display display = workbench.getDisplay();
            var constructor = Class.forName(PKG + "NetworkServerDialog").getDeclaredConstructor(Shell.class);
            constructor.setAccessible(true);
            display.asyncExec(() -> {
                try {
                    ((org.eclipse.jface.window.Window) constructor.newInstance(workbench.getActiveWorkbenchWindow().getShell())).open();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
            Shell dialog = awaitShell(display, message("LicenseManagerDialog_NetworkLicenseServerSettings"));
            Button[] apply = new Button[1];
            display.syncExec(() -> {
                // no server configured: no "use server" box, an empty host name
                assertTrue(find(dialog, Button.class).stream().noneMatch(b -> (b.getStyle() & SWT.CHECK) != 0));
                assertEquals("", find(dialog, Text.class).get(0).getText());
                apply[0] = find(dialog, Button.class).stream().filter(b -> b.getText().equals("Apply and Restart")).findFirst().orElseThrow();
            });
            display.asyncExec(() -> apply[0].notifyListeners(SWT.Selection, null));
            Shell error = awaitShell(display, "Error");
            display.syncExec(() -> {
                assertTrue(find(error, Label.class).stream().anyMatch(l -> l.getText().equals("Enter Server Host Name")));
                error.close();
                find(dialog, Text.class).get(0).setText("localhost");
            });
            display.asyncExec(() -> apply[0].notifyListeners(SWT.Selection, null));
            long end = System.currentTimeMillis() + 60_000;
            while (org.eclipse.ui.PlatformUI.isWorkbenchRunning() && !workbench.isClosing()) {
                assertTrue(System.currentTimeMillis() < end, "the program did not restart");
                Thread.sleep(100);
            }
            return null;
        }

        static Shell awaitShell(Display display, String title) throws InterruptedException {
            long end = System.currentTimeMillis() + 60_000;
            Shell[] found = new Shell[1];
            while (found[0] == null) {
                assertTrue(System.currentTimeMillis() < end, "no window " + title);
                Thread.sleep(100);
                display.syncExec(() -> {
                    for (Shell s : display.getShells()) {
                        if (s.isVisible() && title.equals(s.getText())) {
                            found[0] = s;
                        }
                    }
                });
            }
            return found[0];
        }

        static <T extends Control> List<T> find(Composite root, Class<T> type) {
            List<T> found = new ArrayList<>();
            for (Control c : root.getChildren()) {
                if (type.isInstance(c)) {
                    found.add(type.cast(c));
                }
                if (c instanceof Composite composite) {
                    found.addAll(find(composite, type));
                }
            }
            return found;
        }

        static String message(String key) throws ReflectiveOperationException {
            return (String) Class.forName(PKG + "l10n.Messages").getField(key).get(null);
        }
    }
}
