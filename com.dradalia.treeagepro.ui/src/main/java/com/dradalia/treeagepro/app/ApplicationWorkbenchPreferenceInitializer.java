/*
 * Makes the workbench show its memory monitor by default, by writing that flag into the default
 * scope of the "org.eclipse.ui" preference node.
 */
package com.dradalia.treeagepro.app;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.ui.IWorkbenchPreferenceConstants;

/**
 * Initializes the preference default values
 * 
 */
public final class ApplicationWorkbenchPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		// Default-scope values are not saved to disk, and any instance-scope value the user sets
		// overrides them.
		IEclipsePreferences node = DefaultScope.INSTANCE.getNode("org.eclipse.ui");
		node.putBoolean(IWorkbenchPreferenceConstants.SHOW_MEMORY_MONITOR, true);
	}
}
