/*
 * Reads and writes typed values in the Eclipse instance-scope preference node
 * "com.dradalia.treeagepro.ui". getPreference, getBoolean and getInt return their default argument
 * when the node is null; otherwise they delegate to the node's typed getter, which also yields the
 * default for an absent key. Each setter does nothing when the node is null.
 */
package com.dradalia.treeagepro.preferences;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * ApplicationPrefs provides an easy access point for exploring/saving
 * application preferences. It is a thin wrapper on Platform preferences.
 */
public final class ApplicationPrefs {
    private ApplicationPrefs() {
        // Empty.
    }

    /**
     * Looked up afresh on every call rather than held in a field, so no node reference is cached
     * between accessor calls.
     */
    private static IEclipsePreferences getApplicationPreferences() {
        return InstanceScope.INSTANCE.getNode("com.dradalia.treeagepro.ui");
    }

    /*
     * ----- String key, String default -----
     */

    public static String getPreference(String key, String def) {
        final IEclipsePreferences prefs = getApplicationPreferences();
        if (prefs == null) {
            return def;
        }

        return prefs.get(key, def);
    }

    /*
     * ----- Boolean ----
     */
    public static boolean getBoolean(String key, boolean def) {
        final IEclipsePreferences prefs = getApplicationPreferences();
        if (prefs == null) {
            return def;
        }

        return prefs.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        final IEclipsePreferences prefs = getApplicationPreferences();
        if (prefs != null) {
            prefs.putBoolean(key, value);
        }
    }

    /*
     * ----- Integer ----
     */

    public static int getInt(String key) {
        // Uses 0 as the default, so an absent key and a stored 0 return the same result.
        return getInt(key, 0);
    }

    public static int getInt(String key, int def) {
        final IEclipsePreferences prefs = getApplicationPreferences();
        if (prefs == null) {
            return def;
        }

        return prefs.getInt(key, def);
    }

    public static void putInt(String key, int value) {
        final IEclipsePreferences prefs = getApplicationPreferences();
        if (prefs != null) {
            prefs.putInt(key, value);
        }
    }

    /*
     * ----- Double ----
     */
    public static double getDouble(String key, double def) {
        final IEclipsePreferences prefs = getApplicationPreferences();
        if (prefs == null) {
            return 0;
        }

        return prefs.getDouble(key, def);
    }

    public static void putDouble(String key, double value) {
        final IEclipsePreferences prefs = getApplicationPreferences();
        if (prefs != null) {
            prefs.putDouble(key, value);
        }
    }

}
