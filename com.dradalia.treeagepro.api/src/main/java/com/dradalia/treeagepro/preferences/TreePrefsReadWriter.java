/*
 * Pairs preference reading with writes to one TreePreferencesSet, sending each write through
 * TreePreferencesUtils.
 */
package com.dradalia.treeagepro.preferences;

import com.google.common.base.Joiner;
import com.dradalia.model.tree.TreePreferencesSet;

/**
 * A preference reader/writer in the form of a TreePreferencesSet.
 */
public abstract class TreePrefsReadWriter extends TreePrefsReader {
	TreePreferencesSet prefSet;
	
	public TreePrefsReadWriter(TreePreferencesSet aPrefrenceSet) {
		prefSet = aPrefrenceSet;
		// The implicit super constructor already ran setToDefault with no cache. Here the cache is
		// attached first so the following read has data to pull from.
		setPrefSetCache(new TreePreferencesCache(prefSet));
		
		// initialize state and then read
		setToDefault();
		read("");
	}

	protected void removePreferences(String startPattern) {
		TreePreferencesUtils.removePreferences(prefSet, startPattern);
	}

	protected void setValue(String key, String valueStr) {
		TreePreferencesUtils.setPref(prefSet, key, valueStr);
	}
	
	protected void setArray(String key, Object ... array) {
		// Joins the elements with commas and no brackets, so (1, 2, 3) is stored as "1,2,3".
		setValue(key, Joiner.on(',').join(array));
	}
}
