/*
 * Labels payoff rows in a table: column 1 shows the stored value, and any other column shows a
 * payoff name for the row's index. The name comes from the TreePreferencesCache given at
 * construction when there is one, otherwise from the preferences of the document in the active
 * editor, otherwise from the raw index.
 */
package com.dradalia.treeagepro.ui.dialogs.providers;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.preferences.PayoffsData;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomLabelProvider;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

public class PayoffsLabelProvider extends CustomLabelProvider {

	private TreePreferencesCache treePrefCache = null;
	public PayoffsLabelProvider(TreePreferencesCache treePrefCache) {
		this.treePrefCache = treePrefCache;
	}
	public PayoffsLabelProvider() {
		// nothing
	}

	public String getColumnText(Object element, int columnIndex) {
		PayoffsData payoffsData = (PayoffsData)element;

		if (columnIndex == 1)
		{
			return payoffsData.getValue();
		}
		else
		{
			// The cache wins over the active editor's preferences; unlike the last fallback, the
			// index passed here is cast to int before it becomes a string.
			if (getTreePrefCache() != null)
				return getTreePrefCache().getPayoffName((int)payoffsData.getIndex(), String.valueOf((int)payoffsData.getIndex()));
			if (getTreePreferences() != null)
				return getTreePreferences().getPayoffName((int) payoffsData.getIndex());
			return String.valueOf(payoffsData.getIndex());
		}
	}

	/**
	 * Gets the TreePreferences of the document in the active editor, or null.
	 */
	private TreePreferences getTreePreferences() {
		// This expects an active editor to exist; when it adapts to no TreeDocument, no
		// preferences are used and the caller falls back to the raw index.
		TreeDocument document = EditorsUtil.getActiveEditor().getAdapter(TreeDocument.class);
		if (document != null)
			return TreePreferencesRegistry.getTreePreferences(document);
		return null;
	}
	public TreePreferencesCache getTreePrefCache() {
		return treePrefCache;
	}
}
