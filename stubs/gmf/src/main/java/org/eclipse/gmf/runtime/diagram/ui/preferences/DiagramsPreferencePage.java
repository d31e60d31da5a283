// Stand-in for GMF's DiagramsPreferencePage: the general diagram defaults
package org.eclipse.gmf.runtime.diagram.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;

public class DiagramsPreferencePage {

	public static void initDefaults(IPreferenceStore store) {
		store.setDefault(IPreferenceConstants.PREF_SHOW_CONNECTION_HANDLES, false);
		store.setDefault(IPreferenceConstants.PREF_SHOW_POPUP_BARS, false);
		store.setDefault(IPreferenceConstants.PREF_ENABLE_ANIMATED_LAYOUT, false);
		store.setDefault(IPreferenceConstants.PREF_ENABLE_ANIMATED_ZOOM, false);
		store.setDefault(IPreferenceConstants.PREF_ENABLE_ANTIALIAS, true);
		store.setDefault(IPreferenceConstants.PREF_SHOW_STATUS_LINE, true);
	}
}
