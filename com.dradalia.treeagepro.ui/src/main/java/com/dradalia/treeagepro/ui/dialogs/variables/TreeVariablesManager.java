package com.dradalia.treeagepro.ui.dialogs.variables;

import com.dradalia.model.tree.Category;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;

/**
 * Manages the pages that are available to be used on tree variables.
 */
public class TreeVariablesManager extends PreferenceManager {

	/** String identifier of the General properties page. */
	public static final String GENERAL_PAGE = "TreeVariables_General"; //$NON-NLS-1$
	/** String identifier of the Sensitivity Analysis page. */
	public static final String SENSITIVITY_ANALYSIS_PAGE = "TreeVariables_SensitivityAnalysis"; //$NON-NLS-1$
	/** String identifier of the Categories page. */
	public static final String CATEGORIES_PAGE = "TreeVariables_Categories"; //$NON-NLS-1$

	/** Constructor for the dialog node manager. */
	public TreeVariablesManager(EList<Category> categories, boolean global) {
		// Pages appear in insertion order: general, sensitivity analysis, categories. Only the
		// general page receives the global flag, and the category list seeds only the categories
		// page.
		getRoot().add(new PreferenceNode(GENERAL_PAGE, new VariableGeneralPropertiesPage(global)));
		getRoot().add(new PreferenceNode(SENSITIVITY_ANALYSIS_PAGE, new SensitivityAnalysisPage()));
		getRoot().add(new PreferenceNode(CATEGORIES_PAGE, new VariableCategoriesPage(categories)));
	}
}
