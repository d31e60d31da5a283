/*
 * Declares the accessors a calculation uses to read a tree's preference settings. These cover
 * flags for the kind of analysis, numeric format settings per quantity, the preferences set, cache
 * and objects, cost-effectiveness parameters and reporting options. Every method takes no
 * arguments and returns a value, so implementations decide where each setting comes from.
 */
package com.dradalia.treeagepro.analysis.tree;

import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.CEDecisionPrefs;
import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

/**Interface to provide information about calculation preferences, formatting,
 * reporting and other preferences */

public interface ITreeCalculationPreferences {
	TreePreferencesSet getPrefsSet();

	boolean isMultiAttr();

	boolean isBenefitCost();

	boolean isCE();

	boolean isWCC();

	NumericFormatPrefs getBenefitNF();

	NumericFormatPrefs getCostNF();

	NumericFormatPrefs getEffNF();

	NumericFormatPrefs getNF();

	NumericFormatPrefs getCENF();

	short MaxAttrToCalc();

	NumericFormatting getNumericFormatting();

	boolean optPathHigh();

	boolean isSimpleCalcMethod();

	TreePreferencesCache getTreePreferencesCache();

	TreePreferences getTreePreferences();

	CEDecisionPrefs getCEParams();
	
	int getReportExtraAttributes();

	boolean getInvertIncrementalEffectiveness();

	boolean isShowRollbackNetBen();

	boolean isShowRollbackColumns();
	
}
