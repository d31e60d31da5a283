// Stand-in for GMF's RulerGridPreferencePage: the default rulers and grid of diagrams
package org.eclipse.gmf.runtime.diagram.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;

public class RulerGridPreferencePage {

	public static void initDefaults(IPreferenceStore store) {
		store.setDefault(IPreferenceConstants.PREF_SHOW_RULERS, false);
		store.setDefault(IPreferenceConstants.PREF_SHOW_GRID, false);
		store.setDefault(IPreferenceConstants.PREF_SNAP_TO_GRID, false);
		store.setDefault(IPreferenceConstants.PREF_SNAP_TO_GEOMETRY, false);
		store.setDefault(IPreferenceConstants.PREF_GRID_SPACING, 0.125);
		store.setDefault(IPreferenceConstants.PREF_RULER_UNITS, 1);
	}
}
