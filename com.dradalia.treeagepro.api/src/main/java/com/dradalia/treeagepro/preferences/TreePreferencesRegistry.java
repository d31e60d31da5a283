/*
 * Caches one TreePreferences per document in a synchronized map and hands out listening instances
 * that subscribe to root preference changes. A listening instance adds itself to the map in
 * onInitialize and takes itself out in onRemove, pairing broker registration with cache
 * membership.
 */
package com.dradalia.treeagepro.preferences;

import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.event.IChangeListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;

/**
 * Maintains global map from document to TreePreferences.
 */
public final class TreePreferencesRegistry {
	private static final Map<EObject, TreePreferences> instances = Collections.synchronizedMap(new HashMap<EObject, TreePreferences>());
	
	private TreePreferencesRegistry() {}
	
	public static void removeTreePreferences(EObject obj) {
		instances.remove(obj);
	}
	
	public static TreePreferences getTreePreferences(TreePreferencesSet prefSet) {
		// Resolves through the set's owning document, so prefSet must be non-null.
		return getTreePreferences(prefSet.getDocument());
	}
	
	public static TreePreferences getTreePreferences(IAdaptable adaptable) {
		if (adaptable == null) return null;
		// Goes through the adapter mechanism and does not consult the map.
		return adaptable.getAdapter(TreePreferences.class);
	}

	public static TreePreferences getTreePreferences(TreeDocument document) {
		if (document == null) return null;
		
		TreePreferences instance = instances.get(document);
		
		// A cache miss returns a new instance without storing it here. It enters the map only when
		// its onInitialize runs.
		return (instance != null) ? instance : new ListeningTreePreferences(document);
	}

	private static final class ListeningTreePreferences extends TreePreferences implements IChangeListener {
		private ListeningTreePreferences(TreeDocument doc) {
			super(doc);
		}
		
		@Override
		public void onInitialize() {
			doc.getDocumentEventBroker().addRootPreferencesChangeListener(this);
			instances.put(doc, this);
		}
		
		@Override
		public void onRemove() {
			doc.getDocumentEventBroker().removeRootPreferencesChangeListener();
			instances.remove(doc);
		}
		
		@Override
		public void onChange() {
			doc.getDocumentEventBroker().getOnChangeNotificationThenRemove();
			// Calls into the broker before setPrefsSet, in reaction to a root preferences change.
			setPrefsSet();
		}
	}
}
