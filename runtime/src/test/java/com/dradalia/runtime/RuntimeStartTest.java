/*
 * Checks the assembled OSGi runtime held by the shared static OsgiRuntime extension. The first
 * test gathers the bundles whose symbolic name starts with com.dradalia, resolves them through the
 * system bundle's FrameworkWiring, and records a message for each that stays INSTALLED or, having
 * a Bundle-Activator, is not ACTIVE after start. The second test reads two extension points from
 * the extension registry and requires the expected perspective ids and emitter formats.
 */
package com.dradalia.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;
import org.osgi.framework.wiring.FrameworkWiring;

/** The assembled runtime starts, every project bundle resolves and those with an activator start. */
class RuntimeStartTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    @Test
    void projectBundlesResolveAndStart() throws Exception {
        List<Bundle> project = new ArrayList<>();
        for (Bundle b : OSGI.context().getBundles()) {
            // A bundle without a symbolic name returns null here, so the null check comes first.
            if (b.getSymbolicName() != null && b.getSymbolicName().startsWith("com.dradalia")) {
                project.add(b);
            }
        }
        assertTrue(project.size() >= 3, "project bundles installed: " + project);
        // Bundle 0 is the system bundle, which adapts to FrameworkWiring.
        FrameworkWiring wiring = OSGI.context().getBundle(0).adapt(FrameworkWiring.class);
        wiring.resolveBundles(project);
        List<String> failures = new ArrayList<>();
        for (Bundle b : project) {
            // A bundle still INSTALLED after resolveBundles could not be resolved.
            if (b.getState() == Bundle.INSTALLED) {
                failures.add(unresolved(b));
            } else if (b.getHeaders().get("Bundle-Activator") != null) {
                b.start();
                if (b.getState() != Bundle.ACTIVE) {
                    failures.add(b.getSymbolicName() + " not started");
                }
            }
        }
        // Comparing with an empty list puts every failure message into the assertion output.
        assertEquals(List.of(), failures);
    }

    /** The parts' plugin.xml contributions reach the extension registry. */
    @Test
    void contributionsAreRegistered() throws Exception {
        Object registry = OsgiRuntime.call(
                OSGI.loadClass("org.eclipse.equinox.registry", "org.eclipse.core.runtime.RegistryFactory"), "getRegistry");
        List<String> ids = new ArrayList<>();
        for (String point : List.of("org.eclipse.ui.perspectives", "org.eclipse.birt.report.engine.emitters")) {
            for (Object element : (Object[]) OsgiRuntime.call(registry, "getConfigurationElementsFor", point)) {
                // Both attributes are read for every element, since perspectives carry an id and
                // emitters a format; absent ones add null, which containsAll ignores.
                ids.add((String) OsgiRuntime.call(element, "getAttribute", "id"));
                ids.add((String) OsgiRuntime.call(element, "getAttribute", "format"));
            }
        }
        assertTrue(ids.containsAll(List.of("com.dradalia.treeagepro.ui.debuggingPerspective",
                "com.dradalia.treeagepro.ui.diagramBuildingPerspective", "com.dradalia.treeagepro.ui.markovModelingPerspective",
                "com.dradalia.treeagepro.ui.modelAnalysisPerspective", "com.dradalia.treeagepro.ui.modelBuildingPerspective",
                "com.dradalia.treeagepro.ui.playerModelPerspective", "com.dradalia.treeagepro.ui.simulationModelingPerspective",
                "com.dradalia.treeagepro.ui.treeBuildingPerspective", "prn", "pdf")), ids.toString());
    }

    /** The framework names the missing requirement when asked to start an unresolved bundle. */
    private static String unresolved(Bundle b) {
        try {
            // START_TRANSIENT keeps this probe from marking the bundle for persistent start; the
            // BundleException message names the missing requirement.
            b.start(Bundle.START_TRANSIENT);
            return b.getSymbolicName() + " unresolved";
        } catch (BundleException e) {
            return e.getMessage();
        }
    }
}
