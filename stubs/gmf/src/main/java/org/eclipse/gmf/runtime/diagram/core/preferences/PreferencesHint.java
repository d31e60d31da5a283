// Stand-in for GMF's PreferencesHint: names the preference store that diagram views and figures take their defaults from
package org.eclipse.gmf.runtime.diagram.core.preferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;

public class PreferencesHint {
	public static final PreferencesHint USE_DEFAULTS = new PreferencesHint("");

	private static final Map<String, IPreferenceStore> STORES = new HashMap<>();

	private final String id;

	public PreferencesHint(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public static synchronized void registerPreferenceStore(PreferencesHint hint, IPreferenceStore store) {
		STORES.put(hint.getId(), store);
	}

	public synchronized Object getPreferenceStore() {
		return STORES.get(id);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PreferencesHint h && h.id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
