// Stand-in for GMF's PrintingPreferencePage: the default page orientation of diagram printing
package org.eclipse.gmf.runtime.diagram.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;

public class PrintingPreferencePage {

	public static void initDefaults(IPreferenceStore store) {
		store.setDefault(IPreferenceConstants.PREF_PRINT_LANDSCAPE, false);
	}
}
