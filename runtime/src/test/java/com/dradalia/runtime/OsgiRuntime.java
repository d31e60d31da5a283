package com.dradalia.runtime;

import java.io.IOException;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Test helper: starts Equinox in-process with the assembled runtime (target/plugins and the config.ini that
 * the build wrote) once per test class, with a fresh configuration, instance and user area in a temporary
 * folder. Use it as {@code @RegisterExtension static final OsgiRuntime OSGI = new OsgiRuntime();}; then load
 * classes from named bundles and call them by reflection, or {@link #runIn run a test body} inside a bundle, so the
 * code runs inside the framework.
 */
public final class OsgiRuntime implements BeforeAllCallback, AfterAllCallback {

    private boolean otherSystems;
    private Path area;
    private BundleContext context;
    private Properties saved;

    /**
     * A framework that also offers Windows and macOS (x86_64) to the bundles' platform filters, as if it ran there too,
     * and holds the bundles of those systems that config.ini leaves out: the Windows and macOS modules then resolve
     * beside this system's SWT.
     */
    public static OsgiRuntime withOtherSystems() {
        OsgiRuntime runtime = new OsgiRuntime();
        runtime.otherSystems = true;
        return runtime;
    }

    @Override
    public void beforeAll(ExtensionContext extension) throws Exception {
        // the starter keeps its settings in system properties: restored after the class, so the next class starts afresh
        saved = (Properties) System.getProperties().clone();
        area = Files.createTempDirectory("osgi");
        Path configuration = Files.createDirectories(area.resolve("configuration"));
        Files.copy(Path.of("target/configuration/config.ini"), configuration.resolve("config.ini"));
        Map<String, String> properties = new HashMap<>();
        properties.put("osgi.syspath", Path.of("target/plugins").toAbsolutePath().toString());
        properties.put("osgi.configuration.area", configuration.toUri().toString());
        properties.put("osgi.instance.area", area.resolve("workspace").toUri().toString());
        properties.put("osgi.user.area", area.resolve("user").toUri().toString());
        properties.put("osgi.clean", "true");
        if (otherSystems) {
            Properties ini = new Properties();
            try (var in = Files.newInputStream(configuration.resolve("config.ini"))) {
                ini.load(in);
            }
            properties.put("osgi.bundles",
                    ini.getProperty("osgi.bundles") + "," + ini.getProperty("com.dradalia.runtime.otherSystems"));
            properties.put("org.osgi.framework.system.capabilities.extra",
                    "eclipse.platform;osgi.os=win32;osgi.arch=x86_64,eclipse.platform;osgi.os=macosx;osgi.arch=x86_64");
        }
        EclipseStarter.setInitialProperties(properties);
        context = EclipseStarter.startup(new String[] {"-consoleLog"}, null);
    }

    @Override
    public void afterAll(ExtensionContext extension) throws Exception {
        EclipseStarter.shutdown();
        System.setProperties(saved);
        try (var files = Files.walk(area)) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            // left for the system to clean
        }
    }

    public BundleContext context() {
        return context;
    }

    /** The instance location (workspace) of this framework. */
    public Path instanceArea() {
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

    /** Loads a class through the named bundle's class loader (activating a lazy bundle as the framework does). */
    public Class<?> loadClass(String symbolicName, String className) throws ClassNotFoundException {
        return bundle(symbolicName).loadClass(className);
    }

    /**
     * Runs a test body as if it were code of the named bundle: the body class (and its nested classes) and the shared
     * {@link TestModels} (and its nested classes) are defined again in a loader whose parent is the bundle's, so they
     * see the bundle's classes, while JUnit's assertions come from the test class path. The body needs a public
     * no-argument constructor.
     */
    public <T> T runIn(String symbolicName, Class<? extends java.util.concurrent.Callable<T>> body) throws Exception {
        String prefix = body.getName();
        ClassLoader loader = bodyLoader(bundle(symbolicName), body.getClassLoader(),
                name -> name.equals(prefix) || name.startsWith(prefix + "$"));
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            @SuppressWarnings("unchecked")
            var instance = (java.util.concurrent.Callable<T>) loader.loadClass(prefix).getConstructor().newInstance();
            return instance.call();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /**
     * A loader whose parent is the bundle's, which defines again from the test class path the classes the body test
     * names and the shared {@link TestModels} (and its nested classes), and takes JUnit's classes from the test class
     * path.
     */
    static ClassLoader bodyLoader(Bundle bundle, ClassLoader testLoader, java.util.function.Predicate<String> body) {
        ClassLoader bundleLoader = bundle.adapt(org.osgi.framework.wiring.BundleWiring.class).getClassLoader();
        return new ClassLoader(bundleLoader) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    if (name.startsWith("org.junit.") || name.startsWith("org.opentest4j.")) {
                        return testLoader.loadClass(name);
                    }
                    if (body.test(name) || (name + "$").startsWith(TestModels.class.getName() + "$")) {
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
    }

    /** Calls the public method {@code name} whose parameters take args, on target or statically on a Class. */
    public static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class<?> c ? c : target.getClass();
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && accepts(m.getParameterTypes(), args)) {
                return m.invoke(target instanceof Class<?> ? null : target, args);
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name);
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i].isPrimitive() ? MethodType.methodType(types[i]).wrap().returnType() : types[i];
            if (args[i] != null && !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
