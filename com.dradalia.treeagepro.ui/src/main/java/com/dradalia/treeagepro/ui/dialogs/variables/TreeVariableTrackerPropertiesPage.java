package com.dradalia.treeagepro.ui.dialogs.variables;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.Function;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

import org.eclipse.jface.preference.PreferencePage;

/**
 * Abstract class for pages to use for editing variables, distributions or
 * trackers.
 * 
 */
public abstract class TreeVariableTrackerPropertiesPage extends PreferencePage {

	/** Variable in this page. */
	private Variable variable;
	
	/** Function in this page. */
	private Function function;

	/** Tracker in this page. */
	private Tracker tracker;

	/** Distribution in this page. */
	private DistributionSampler distribution;

	/** The tree document owning this variable. */
	private TreeDocument treeDocument;

	/** Tree node associated with this tracker. */
	private TreeNode node;

	/**
	 * Cache of the preference set to use to display regional numbers instead of
	 * US ones on the page.
	 */
	private TreePreferencesCache treePreferencesCache;

	/**
	 * Returns the document to which this page necessarily belongs, in order to
	 * verify which Name IDs are already being used.
	 * 
	 * @return the document being used.
	 */
	public TreeDocument getTreeDocument() {
		// Null until setTreeDocument runs. Subclasses use it for name uniqueness checks, adding
		// new trackers and finding the category root.
		return treeDocument;
	}

	/**
	 * Sets the variable that this page is going to use to display its data.
	 * 
	 * @param variable
	 *            to use in this page.
	 */
	public void setVariable(Variable variable) {
		this.variable = variable;
	}

	/**
	 * @return the Variable.
	 */
	public Variable getVariable() {
		return variable;
	}
	
	/**
	 * Sets the Function that this page is going to use to display its data.
	 * 
	 * @param function
	 *            to use in this page.
	 */
	public void setFunction(Function function) {
		this.function = function;
	}

	/**
	 * @return the Function.
	 */
	public Function getFunction() {
		return function;
	}

	/**
	 * @return the DistributionSampler.
	 */
	public DistributionSampler getDistribution() {
		return distribution;
	}

	/**
	 * Sets the distribution that this page is going to use to display its data.
	 * 
	 * @param distribution
	 *            to use in this page.
	 */
	public void setDistribution(DistributionSampler distribution) {
		this.distribution = distribution;
	}

	/**
	 * Sets the tree document to which this page necessarily belongs, in order
	 * to verify which Name IDs are already being used.
	 * 
	 * @param treeDocument
	 *            to use in this page.
	 */
	public void setTreeDocument(TreeDocument treeDocument) {
		this.treeDocument = treeDocument;
		// A null document throws here. This cache replaces one set earlier through
		// setTreePreferencesCache, and a later call to that setter replaces it in turn.
		treePreferencesCache = new TreePreferencesCache(treeDocument.getActivePreferencesSet());
	}

	/**
	 * Sets the tracker that this page is going to use to display its data.
	 * 
	 * @param tracker
	 *            to use in this page.
	 */
	public void setTracker(Tracker tracker) {
		this.tracker = tracker;
	}

	/**
	 * @return the Tracker.
	 */
	public Tracker getTracker() {
		return tracker;
	}

	/**
	 * Sets the tree preferences set cache used to display numbers according to
	 * the editor's chosen numbers format.
	 * 
	 * @param treePreferencesCache
	 *            new tree preferences cache.
	 */
	public void setTreePreferencesCache(TreePreferencesCache treePreferencesCache) {
		// Overrides the cache that setTreeDocument builds from the document's active preferences
		// set.
		this.treePreferencesCache = treePreferencesCache;
	}

	/**
	 * @return the tree preferences set cache used to display numbers according to
	 *         the editor's chosen numbers format.
	 */
	public TreePreferencesCache getTreePreferencesCache() {
		// Null if neither setTreeDocument nor the setter has run. The tracker page reads the
		// tracker modification order from this cache.
		return treePreferencesCache;
	}

	/**
	 * Sets the node associated with this tracker.
	 * 
	 * @param node
	 *            tree node of the tracker.
	 */
	public void setNode(TreeNode node) {
		this.node = node;
	}

	/**
	 * @return the node associated with this tracker.
	 */
	public TreeNode getNode() {
		return node;
	}
}
