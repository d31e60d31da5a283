// Stand-in for GMF's ConnectionsPreferencePage: the default routing of new connections
package org.eclipse.gmf.runtime.diagram.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;

public class ConnectionsPreferencePage {

	public static void initDefaults(IPreferenceStore store) {
		store.setDefault(IPreferenceConstants.PREF_LINE_STYLE, 0);
	}
}
