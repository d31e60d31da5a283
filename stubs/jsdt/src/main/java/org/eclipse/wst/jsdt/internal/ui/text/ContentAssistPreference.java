/*
 * Stand-in for the WST JSDT class of the same name (served only from p2 sites): applies the
 * content assist settings of a preference store to an assistant.
 */
package org.eclipse.wst.jsdt.internal.ui.text;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.contentassist.ContentAssistant;

public final class ContentAssistPreference {

	public static final String AUTOACTIVATION = "content_assist_autoactivation"; //$NON-NLS-1$
	public static final String AUTOACTIVATION_DELAY = "content_assist_autoactivation_delay"; //$NON-NLS-1$
	public static final String AUTOINSERT = "content_assist_autoinsert"; //$NON-NLS-1$

	private ContentAssistPreference() {
	}

	public static void configure(ContentAssistant assistant, IPreferenceStore store) {
		assistant.enableAutoActivation(!store.contains(AUTOACTIVATION) || store.getBoolean(AUTOACTIVATION));
		assistant.setAutoActivationDelay(store.contains(AUTOACTIVATION_DELAY) ? store.getInt(AUTOACTIVATION_DELAY) : 200);
		assistant.enableAutoInsert(!store.contains(AUTOINSERT) || store.getBoolean(AUTOINSERT));
	}
}
