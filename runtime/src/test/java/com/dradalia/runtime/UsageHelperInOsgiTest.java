package com.dradalia.runtime;

import static com.dradalia.runtime.OsgiRuntime.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;

/**
 * The usage bundle's UsageHelper inside the framework: usage values land in the instance-scope preference node and on
 * disk.
 */
class UsageHelperInOsgiTest {

    @RegisterExtension
    static final OsgiRuntime OSGI = new OsgiRuntime();

    private static final String NODE = "com.dradalia.treeagepro.usage";

    @Test
    void usageIsStoredInInstancePreferences() throws Exception {
        Class<?> helper = OSGI.loadClass(NODE, "com.dradalia.treeagepro.usage.UsageHelper");
        call(helper, "setUsage", 0, 2); // DES model analyzed
        call(helper, "setUsage", 0, 1); // lower value in the same run: kept at 2
        call(helper, "setUsed", 9); // stop node
        call(helper, "incrUsage", 13); // Markov to Excel, twice
        call(helper, "incrUsage", 13);

        Class<?> scope = OSGI.loadClass("org.eclipse.equinox.preferences",
                "org.eclipse.core.runtime.preferences.InstanceScope");
        Object node = call(scope.getField("INSTANCE").get(null), "getNode", NODE);
        assertEquals(2, call(node, "getInt", "DESUsage", -1));
        assertEquals(1, call(node, "getInt", "StopNodeUsage", -1));
        assertEquals(2, call(node, "getInt", "MarkovToExcelUsage", -1));

        Path prefs = OSGI.instanceArea().resolve(".metadata/.plugins/org.eclipse.core.runtime/.settings/" + NODE + ".prefs");
        String stored = Files.readString(prefs);
        assertTrue(stored.contains("DESUsage=2") && stored.contains("MarkovToExcelUsage=2"), stored);
    }
}
