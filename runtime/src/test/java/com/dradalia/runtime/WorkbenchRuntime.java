package com.dradalia.runtime;

import com.dradalia.stubs.licenseservices.LicenseServiceStandIn;
import com.dradalia.stubs.vendorweb.VendorWebStandIn;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Test helper: starts the program in-process as the README start does (the assembled runtime with the program's
 * application and product), but in Eclipse development mode (-dev), so behind the licence checks, with a fresh
 * configuration, workspace and user area in a temporary folder. The application runs on a thread of its own, which
 * becomes the display thread; {@link #runIn} runs test bodies as code of a bundle (as {@link OsgiRuntime} does).
 * The vendor's web services (intro page, video list, update check, error reports) are the stand-in on localhost serving
 * {@link #VENDOR_SITE}, and the online licence service (usage data upload at start) is its stand-in, which refuses
 * every licence: the properties that name their addresses point at them. The licence manager that the start opens (an
 * install without a licence) is taken away before the tests run.
 * Use it as {@code @RegisterExtension static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();}.
 */
public final class WorkbenchRuntime implements BeforeAllCallback, AfterAllCallback {

    static final String APPLICATION = "com.dradalia.treeagepro.ui.application";
    static final String PRODUCT = "com.dradalia.treeagepro.ui.product";
    static final String UI_BUNDLE = "com.dradalia.treeagepro.ui";
    /** The site folder the vendor web stand-in serves. */
    static final Path VENDOR_SITE = Path.of("target/vendor-web");

    private Path area;
    private Properties saved;
    private Thread application;
    /** Counted down once the application has returned and the framework is down. */
    private final CountDownLatch ended = new CountDownLatch(1);
    private volatile BundleContext context;
    private volatile Throwable failure;
    private VendorWebStandIn vendorWeb;
    private LicenseServiceStandIn licenseService;

    @Override
    public void beforeAll(ExtensionContext extension) throws Exception {
        saved = (Properties) System.getProperties().clone();
        area = Files.createTempDirectory("workbench");
        vendorWeb = new VendorWebStandIn(0, Files.createDirectories(VENDOR_SITE));
        for (String location : new String[] {"introLocation", "videoLocation", "updatesLocation", "errorReportLocation"}) {
            System.setProperty("com.dradalia." + location, vendorWeb.url());
        }
        licenseService = new LicenseServiceStandIn(0);
        System.setProperty("com.dradalia.allowLSLocationOverride", "true");
        System.setProperty("com.dradalia.LSLocation", licenseService.url());
        Path configuration = Files.createDirectories(area.resolve("configuration"));
        Files.copy(Path.of("target/configuration/config.ini"), configuration.resolve("config.ini"));
        Map<String, String> properties = new HashMap<>();
        properties.put("osgi.syspath", Path.of("target/plugins").toAbsolutePath().toString());
        properties.put("osgi.configuration.area", configuration.toUri().toString());
        properties.put("osgi.instance.area", area.resolve("workspace").toUri().toString());
        properties.put("osgi.user.area", area.resolve("user").toUri().toString());
        properties.put("osgi.clean", "true");
        properties.put("eclipse.ignoreApp", "false");
        CountDownLatch started = new CountDownLatch(1);
        application = new Thread(() -> {
            try {
                EclipseStarter.setInitialProperties(properties);
                context = EclipseStarter.startup(
                        new String[] {"-consoleLog", "-application", APPLICATION, "-product", PRODUCT, "-dev"}, null);
                started.countDown();
                EclipseStarter.run(null);
            } catch (Throwable t) {
                failure = t;
            } finally {
                started.countDown();
                try {
                    EclipseStarter.shutdown();
                } catch (Exception e) {
                    // already down
                }
                ended.countDown();
            }
            // As in the program, the display thread, which is JavaFX's too, lives as long as the process: JavaFX's web
            // engine keeps data of its own on it, whose clean-up at the thread's end aborted the JVM now and then.
            while (true) {
                LockSupport.park();
            }
        }, "application");
        application.setDaemon(true);
        // as in run.sh's start, the framework's context class loader (the application thread's) has no parent that sees
        // the test class path: the JDK's classes only
        application.setContextClassLoader(ClassLoader.getPlatformClassLoader());
        application.start();
        started.await(2, TimeUnit.MINUTES);
        if (context == null) {
            throw new IllegalStateException("the framework did not start", failure);
        }
        long end = System.currentTimeMillis() + 180_000;
        while (!runIn(UI_BUNDLE, WindowOpen.class)) {
            if (ended.getCount() == 0 || System.currentTimeMillis() > end) {
                throw new IllegalStateException("no workbench window opened", failure);
            }
            Thread.sleep(500);
        }
        // the license.ui bundle's start-up check opens the licence manager (no licence): taken away as its tests do
        runIn(LicenseDialogsInOsgiTest.Jobs.BUNDLE, LicenseDialogsInOsgiTest.StartupDialog.class);
    }

    @Override
    public void afterAll(ExtensionContext extension) throws Exception {
        try {
            if (ended.getCount() > 0) {
                try {
                    runIn(UI_BUNDLE, CloseWorkbench.class);
                    ended.await(60, TimeUnit.SECONDS);
                } finally {
                    if (ended.getCount() > 0) {
                        // no workbench to close, or it did not close: the framework goes down without it
                        EclipseStarter.shutdown();
                    }
                }
            }
        } finally {
            vendorWeb.close();
            licenseService.close();
            System.setProperties(saved);
            try (var files = Files.walk(area)) {
                files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                // left for the system to clean
            }
        }
    }

    /** The stand-in for the vendor's web services. */
    public VendorWebStandIn vendorWeb() {
        return vendorWeb;
    }

    /** The workspace (instance location) of the program. */
    public Path workspace() {
        return area.resolve("workspace");
    }

    public Bundle bundle(String symbolicName) {
        for (Bundle b : context.getBundles()) {
            if (symbolicName.equals(b.getSymbolicName())) {
                return b;
            }
        }
        throw new IllegalArgumentException("no bundle " + symbolicName);
    }

    /**
     * Runs a test body as code of the named bundle: the body, a nested class, the other classes nested in the same
     * top-level class, and the shared {@link TestModels} (and its nested classes) are defined again in a loader whose
     * parent is the bundle's, so they see the bundle's classes (and JUnit's assertions from the test class path). The
     * body needs a public no-argument constructor; it runs on the calling thread.
     */
    public <T> T runIn(String symbolicName, Class<? extends Callable<T>> body) throws Exception {
        String name = body.getName();
        String prefix = name.substring(0, name.indexOf('$') + 1);
        ClassLoader loader = OsgiRuntime.bodyLoader(bundle(symbolicName), body.getClassLoader(), n -> n.startsWith(prefix));
        @SuppressWarnings("unchecked")
        var instance = (Callable<T>) loader.loadClass(name).getConstructor().newInstance();
        return instance.call();
    }

    /** Whether the workbench runs with a window open. */
    public static final class WindowOpen implements Callable<Boolean> {
        @Override
        public Boolean call() {
            if (!org.eclipse.ui.PlatformUI.isWorkbenchRunning()) {
                return false;
            }
            var workbench = org.eclipse.ui.PlatformUI.getWorkbench();
            boolean[] open = new boolean[1];
            workbench.getDisplay().syncExec(() -> open[0] = workbench.getActiveWorkbenchWindow() != null
                    && workbench.getActiveWorkbenchWindow().getShell().isVisible());
            return open[0];
        }
    }

    /** Closes the editors without saving, then the workbench. */
    public static final class CloseWorkbench implements Callable<Boolean> {
        @Override
        public Boolean call() {
            var workbench = org.eclipse.ui.PlatformUI.getWorkbench();
            workbench.getDisplay().asyncExec(() -> {
                for (var window : workbench.getWorkbenchWindows()) {
                    for (var page : window.getPages()) {
                        page.closeAllEditors(false);
                    }
                }
                workbench.close();
            });
            return true;
        }
    }
}
