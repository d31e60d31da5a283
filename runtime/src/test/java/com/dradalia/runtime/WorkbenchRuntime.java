package com.dradalia.runtime;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
 * Use it as {@code @RegisterExtension static final WorkbenchRuntime WORKBENCH = new WorkbenchRuntime();}.
 */
public final class WorkbenchRuntime implements BeforeAllCallback, AfterAllCallback {

    static final String APPLICATION = "com.dradalia.treeagepro.ui.application";
    static final String PRODUCT = "com.dradalia.treeagepro.ui.product";
    static final String UI_BUNDLE = "com.dradalia.treeagepro.ui";

    private Path area;
    private Properties saved;
    private Thread application;
    private volatile BundleContext context;
    private volatile Throwable failure;

    @Override
    public void beforeAll(ExtensionContext extension) throws Exception {
        saved = (Properties) System.getProperties().clone();
        area = Files.createTempDirectory("workbench");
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
            }
        }, "application");
        application.start();
        started.await(2, TimeUnit.MINUTES);
        if (context == null) {
            throw new IllegalStateException("the framework did not start", failure);
        }
        long end = System.currentTimeMillis() + 180_000;
        while (!runIn(UI_BUNDLE, WindowOpen.class)) {
            if (!application.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("no workbench window opened", failure);
            }
            Thread.sleep(500);
        }
    }

    @Override
    public void afterAll(ExtensionContext extension) throws Exception {
        try {
            if (application.isAlive()) {
                try {
                    runIn(UI_BUNDLE, CloseWorkbench.class);
                    application.join(60_000);
                } finally {
                    if (application.isAlive()) {
                        // no workbench to close, or it did not close: the framework goes down without it
                        EclipseStarter.shutdown();
                    }
                }
            }
        } finally {
            System.setProperties(saved);
            try (var files = Files.walk(area)) {
                files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            } catch (IOException e) {
                // left for the system to clean
            }
        }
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
     * Runs a test body as code of the named bundle: the body, a nested class, and the other classes nested in the
     * same top-level class are defined again in a loader whose parent is the bundle's, so they see the bundle's
     * classes (and JUnit's assertions from the test class path). The body needs a public no-argument constructor;
     * it runs on the calling thread.
     */
    public <T> T runIn(String symbolicName, Class<? extends Callable<T>> body) throws Exception {
        ClassLoader bundleLoader = bundle(symbolicName).adapt(org.osgi.framework.wiring.BundleWiring.class).getClassLoader();
        ClassLoader testLoader = body.getClassLoader();
        String name = body.getName();
        String prefix = name.substring(0, name.indexOf('$') + 1);
        ClassLoader loader = new ClassLoader(bundleLoader) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    if (name.startsWith("org.junit.") || name.startsWith("org.opentest4j.")) {
                        return testLoader.loadClass(name);
                    }
                    if (name.startsWith(prefix)) {
                        Class<?> c = findLoadedClass(name);
                        if (c == null) {
                            try (var in = testLoader.getResourceAsStream(name.replace('.', '/') + ".class")) {
                                byte[] bytes = in.readAllBytes();
                                c = defineClass(name, bytes, 0, bytes.length);
                            } catch (IOException e) {
                                throw new ClassNotFoundException(name, e);
                            }
                        }
                        return c;
                    }
                    return super.loadClass(name, resolve);
                }
            }
        };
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
