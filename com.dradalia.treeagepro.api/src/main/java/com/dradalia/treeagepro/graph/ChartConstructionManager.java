/*
 * Abstract base that keeps a numeric format, a list of strategy names and a preferences cache as
 * protected fields for subclasses.
 */
package com.dradalia.treeagepro.graph;

import com.dradalia.treeagepro.preferences.NumericFormatPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

import java.util.ArrayList;

public abstract class ChartConstructionManager {
	protected NumericFormatPrefs givenNF;
	protected ArrayList<String> strategies;
	protected TreePreferencesCache prefs;
}
