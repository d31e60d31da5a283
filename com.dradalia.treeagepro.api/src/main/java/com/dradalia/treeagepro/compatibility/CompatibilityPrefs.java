/*
 * Records which model features are in use as preferences, and reads them back. Each feature
 * becomes one preference: its name is a prefix plus the feature key, and its value joins the
 * feature name and version around a separator. Mandatory and optional features get different
 * prefixes, so the optional flag is kept when the preference is read back.
 */
package com.dradalia.treeagepro.compatibility;

import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

final class CompatibilityPrefs {

    private static final String PREFIX = "compatibilityFeature_";
    private static final String OPTIONAL_PREFIX = "compatibilityOptionalFeature_";
    private static final String SEPARATOR = "|";

    /**
     * Only preferences for keys in the known set are removed. Records of features this version
     * does not recognize stay in place, so checkCompatibility can report them.
     */
    static void cleanCompatibilityPreferences(TreePreferencesSet prefs) {
        for (String known : CompatibilityHelper.KNOWN_FEATURES) {
            TreePreferencesUtils.removePreferences(prefs, PREFIX + known);
            TreePreferencesUtils.removePreferences(prefs, OPTIONAL_PREFIX + known);
        }
    }

    static void putTreePreferences(TreePreferencesSet prefs, CompatibilityHelper.Feature feature) {
        String prefString = feature.optional() ? OPTIONAL_PREFIX : PREFIX;
        String prefName = prefString + feature.key();

        // An existing record for the same key and prefix is kept rather than overwritten.
        if (TreePreferencesUtils.getPrefOrNull(prefs, prefName) == null) {
            TreePreferencesUtils.setPref(prefs, prefName, feature.name() + SEPARATOR + feature.version());
        }
    }

    static List<CompatibilityHelper.Feature> getRecordedFeatures(TreePreferencesSet prefs) {
        List<CompatibilityHelper.Feature> result = new ArrayList<>();
        for (Preference pref : prefs.getMapIgnoreCase().values()) {
            String name = pref.getName();
            if (name.startsWith(PREFIX)) {
                result.add(parseFeature(PREFIX, pref, false));
            } else if (name.startsWith(OPTIONAL_PREFIX)) {
                result.add(parseFeature(OPTIONAL_PREFIX, pref, true));
            }
        }
        return result;
    }

    private static CompatibilityHelper.Feature parseFeature(String prefix, Preference pref, boolean optional) {
        String key = pref.getName().substring(prefix.length());
        // The separator is quoted because a bare "|" is regex alternation and would split between
        // every character. For example, "PERT distribution|2020 R1.0" gives the name "PERT
        // distribution" and the version "2020 R1.0".
        String[] namever = pref.getValue().split(Pattern.quote(SEPARATOR));
        return new CompatibilityHelper.Feature(key, namever[0], namever[1], optional);
    }
}
