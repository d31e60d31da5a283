// Stand-in for GMF's AppearancePreferencePage: the default font and colours of new diagram views
package org.eclipse.gmf.runtime.diagram.ui.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;

public class AppearancePreferencePage {

	public static void initDefaults(IPreferenceStore store) {
		FontData[] font = JFaceResources.getDefaultFontDescriptor().getFontData();
		PreferenceConverter.setDefault(store, IPreferenceConstants.PREF_DEFAULT_FONT, font.length > 0 ? font[0] : new FontData("Sans", 9, 0));
		PreferenceConverter.setDefault(store, IPreferenceConstants.PREF_FONT_COLOR, new RGB(0, 0, 0));
		PreferenceConverter.setDefault(store, IPreferenceConstants.PREF_FILL_COLOR, new RGB(255, 255, 255));
		PreferenceConverter.setDefault(store, IPreferenceConstants.PREF_LINE_COLOR, new RGB(0, 0, 0));
		PreferenceConverter.setDefault(store, IPreferenceConstants.PREF_NOTE_FILL_COLOR, new RGB(248, 249, 214));
		PreferenceConverter.setDefault(store, IPreferenceConstants.PREF_NOTE_LINE_COLOR, new RGB(128, 128, 128));
	}
}
