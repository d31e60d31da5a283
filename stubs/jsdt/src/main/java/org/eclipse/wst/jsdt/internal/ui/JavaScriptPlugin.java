/*
 * Stand-in for the WST JSDT plug-in class of the same name (served only from p2 sites): holds the
 * JavaScript editor's preference store and text tools.
 */
package org.eclipse.wst.jsdt.internal.ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.wst.jsdt.internal.ui.text.ContentAssistPreference;
import org.eclipse.wst.jsdt.ui.text.JavaScriptTextTools;

public class JavaScriptPlugin {

	private static final JavaScriptPlugin DEFAULT = new JavaScriptPlugin();

	private final IPreferenceStore preferenceStore = new PreferenceStore();
	private JavaScriptTextTools textTools;

	private JavaScriptPlugin() {
		preferenceStore.setDefault(ContentAssistPreference.AUTOACTIVATION, true);
		preferenceStore.setDefault(ContentAssistPreference.AUTOACTIVATION_DELAY, 200);
		preferenceStore.setDefault(ContentAssistPreference.AUTOINSERT, true);
	}

	public static JavaScriptPlugin getDefault() {
		return DEFAULT;
	}

	public IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}

	public IPreferenceStore getCombinedPreferenceStore() {
		return preferenceStore;
	}

	public synchronized JavaScriptTextTools getJavaTextTools() {
		if (textTools == null)
			textTools = new JavaScriptTextTools();
		return textTools;
	}
}
