/*
 * Stand-in for the WST SSE UI plug-in class of the same name (served only from p2 sites): holds
 * the structured editors' preference store, with bracket matching on.
 */
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.wst.sse.ui.internal.preferences.EditorPreferenceNames;

public class SSEUIPlugin {

	private static final SSEUIPlugin DEFAULT = new SSEUIPlugin();

	private final IPreferenceStore preferenceStore = new PreferenceStore();

	private SSEUIPlugin() {
		preferenceStore.setDefault(EditorPreferenceNames.MATCHING_BRACKETS, true);
		PreferenceConverter.setDefault(preferenceStore, EditorPreferenceNames.MATCHING_BRACKETS_COLOR, new RGB(192, 192, 192));
	}

	public static SSEUIPlugin getDefault() {
		return DEFAULT;
	}

	public IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}
}
