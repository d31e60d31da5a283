package com.dradalia.treeagepro.ui.dialogs.variables;

import com.dradalia.model.tree.Category;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;

/** Manages the pages related to Trackers. */
public class TreeTrackersManager extends PreferenceManager {

	/** String identifier of the General properties page. */
	public static final String GENERAL_PAGE = "TreeTrackers_General"; //$NON-NLS-1$
	
	/** String identifier of the Categories page. */
	public static final String CATEGORIES_PAGE = "TreeTrackers_Categories"; //$NON-NLS-1$
	

	/** Constructor for the Tracker preference dialog node manager. */
	public TreeTrackersManager(EList<Category> categories, boolean global) {
		// Pages appear in the order added, general then categories. Only the general page gets the
		// global flag, and the category list seeds the categories page.
		getRoot().add(new PreferenceNode(GENERAL_PAGE, new TrackerGeneralPropertiesPage(global)));
		getRoot().add(new PreferenceNode(CATEGORIES_PAGE, new TrackerCategoriesPage(categories)));
	}
}
