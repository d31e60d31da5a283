/*
 * Runs once at workbench early startup. It trims the search dialog's pages, builds a store of
 * default preferences and registers it with GMF, calls schedule on two jobs, and starts one
 * bundle. earlyStartup runs these steps in order inside one try block, so an exception from an
 * earlier step skips all later ones and is passed to ErrorHandler.wrap. initDefaults and
 * startBundle log their own failures and return, so they never stop the sequence.
 */
package com.dradalia.treeagepro.ui;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.configurators.ConsoleCustomizer;
import com.dradalia.treeagepro.ui.dialogs.pages.BackupAutosavePage;
import com.dradalia.treeagepro.ui.dialogs.pages.MarkovToExcelConversionPage;
import com.dradalia.treeagepro.util.ErrorHandler;

import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.preferences.AppearancePreferencePage;
import org.eclipse.gmf.runtime.diagram.ui.preferences.ConnectionsPreferencePage;
import org.eclipse.gmf.runtime.diagram.ui.preferences.DiagramsPreferencePage;
import org.eclipse.gmf.runtime.diagram.ui.preferences.PrintingPreferencePage;
import org.eclipse.gmf.runtime.diagram.ui.preferences.RulerGridPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.search.internal.ui.SearchPlugin;
import org.eclipse.ui.IStartup;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * Populates user preferences with default values.
 * 
 */
public class StartupActivator implements IStartup {

    public void earlyStartup() {
        try {
            patchSearchPages();
            registerPreferences();
            new ConsoleCustomizer().schedule();
            new UpdatesChecker().schedule();
            startBundle("com.dradalia.treeagepro.oi.server");
        } catch (Exception ex) {
            ErrorHandler.wrap(ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static void patchSearchPages() throws Exception {
        // The descriptor class is not public API, so getId is looked up by reflection on the first
        // element's class and reused for every element. This assumes all descriptors share that
        // class.
        List searchPageDescriptors = SearchPlugin.getDefault().getSearchPageDescriptors();
        if (searchPageDescriptors != null && searchPageDescriptors.size() > 0) {
            Method method = searchPageDescriptors.get(0).getClass().getMethod("getId");
            method.setAccessible(true);
            // keep only the DradaLia search page and the text search page
            for (int i = 0; i < searchPageDescriptors.size();) {
                String id = (String) method.invoke(searchPageDescriptors.get(i));
                // i advances only when a page is kept, because a removal shifts the next
                // descriptor into index i. Example: with [A, text, B], A is removed and i stays 0,
                // text is kept and i becomes 1, B is removed, and the loop ends.
                if (!"com.dradalia.treeagepro.ui.search".equals(id) && 
                        !"org.eclipse.search.internal.ui.text.TextSearchPage".equals(id)) {
                    SearchPlugin.getDefault().getSearchPageDescriptors().remove(searchPageDescriptors.get(i));
                    continue;
                }
                i++;
            }
        }
    }

    /**
     * Defaults from each page are collected into a fresh in-memory store. Values the user already
     * saved then replace them, and the merged store is registered under
     * Activator.PREFERENCES_HINT.
     */
    private static void registerPreferences() {
        // GMF preferences
        PreferenceStore defaults = new PreferenceStore();
        DiagramsPreferencePage.initDefaults(defaults);
        RulerGridPreferencePage.initDefaults(defaults);
        AppearancePreferencePage.initDefaults(defaults);
        ConnectionsPreferencePage.initDefaults(defaults);
        PrintingPreferencePage.initDefaults(defaults);

        // DradaLia Pro preferences
        BackupAutosavePage.initDefaults(defaults);
        MarkovToExcelConversionPage.initDefaults(defaults);

        // Workbench preferences
        initDefaults(defaults);

        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        for (String name : defaults.preferenceNames()) {
            // Only names the plugin store contains are copied, and they are copied as strings, so
            // defaults with no saved value stay untouched.
            if (store.contains(name)) {
                // overwrite the default value with the value from store
                defaults.setValue(name, store.getString(name));
            }
        }
        PreferencesHint.registerPreferenceStore(Activator.PREFERENCES_HINT, defaults);

    }

    /**
     * Adjusts Local History limits in the resources plugin preferences, and only for two exact
     * starting combinations. Size 0 with 50 states sets the size to 1048576 (1 MiB). Size 1000000
     * with 50 states sets 26214400 (25 MiB) and 20 states. Any other pair is left as it is.
     */
    private static void initDefaults(PreferenceStore store) {
        try {
            final Preferences preferences = ResourcesPlugin.getPlugin().getPluginPreferences();

            // Local History limits
            long defaultMaxFileStateSize = preferences.getLong(ResourcesPlugin.PREF_MAX_FILE_STATE_SIZE);
            final int defaultMaxFileStates = preferences.getInt(ResourcesPlugin.PREF_MAX_FILE_STATES);

            if (defaultMaxFileStateSize == 0 && defaultMaxFileStates == 50) {
                preferences.setValue(ResourcesPlugin.PREF_MAX_FILE_STATE_SIZE, 1048576L);
                // Leave PREF_MAX_FILE_STATES to be 50
            } else if (defaultMaxFileStateSize == 1000000L
                    && defaultMaxFileStates == 50) {
                preferences.setValue(ResourcesPlugin.PREF_MAX_FILE_STATE_SIZE,
                        26214400L);

                preferences.setValue(ResourcesPlugin.PREF_MAX_FILE_STATES, 20);
            }
        } catch (Exception e) {
            // Errors are logged with an empty message, and startup carries on.
            LoggingUtil.getLog().error("", e);
        }
    }

    /**
     * Start the given bundle for the given bundle ID.
     * 
     * @param bundleId
     *            The bundle to start.
     */
    private static void startBundle(final String bundleId) {
        // get the bundle for the given ID
        final Bundle bundle = Platform.getBundle(bundleId);

        // check if the bundle was null
        if (bundle != null) {
            // A bundle that is not installed yields null and is skipped silently. START_TRANSIENT
            // does not persist the started state, so the bundle is started here again on every
            // launch.
            try {
                // a failure is only logged, startup goes on
                bundle.start(Bundle.START_TRANSIENT);

            } catch (final BundleException e) {
                LoggingUtil.getLog().error("", e);
            }
        }
    }
    
}
