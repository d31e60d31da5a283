/*
 * Holds the shared state of an analysis run: the tree proxy, the selected nodes, a preferences
 * cache cloned from the tree, an options map, and the stored analysis it came from or will
 * produce. Subclasses supply runInternal, storeNewAnalysisInternal and getAnalysisType. run passes
 * the license gate, calls runInternal, and then, unless the params came from a stored analysis,
 * records a new stored analysis on the tree. Which fields are filled depends on the constructor,
 * so tree, selection and prefs can each be null.
 */
package com.dradalia.treeagepro.analysis.reports;

import com.google.common.base.MoreObjects;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.PlayerMode;
import com.dradalia.model.tree.PlayerSettings;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.license.LicenseManager;
import com.dradalia.treeagepro.preferences.StoredAnalysisPrefs;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class BaseAnalysisParams implements AnalysisParams {

	protected BaseAnalysisParams() {
	}

	/**
	 * Takes its preferences cache from cloneCache on the tree's preferences and starts with an
	 * empty selection.
	 */
	public BaseAnalysisParams(final TreeDocumentProxy tree) {
		this.prefs = tree.getPreferences().getTreePreferences().cloneCache();
		this.fromStoredAnalysis = null;
		this.tree = tree;
		this.selection = new ArrayList<>();
	}

	/**
	 * Records the source both in the field and under the "fromStoredAnalysis" option, so
	 * isFromAbstract is true and run skips storing; a null argument leaves the object as the
	 * tree-only constructor built it.
	 */
	public BaseAnalysisParams(
			final StoredAnalysisPrefs.StoredAnalysis intoStoredAnalysis,
			final TreeDocumentProxy tree) {
		this(tree);
		if (intoStoredAnalysis != null) {
			this.getOptions().put("fromStoredAnalysis", intoStoredAnalysis.getName());
			this.fromStoredAnalysis = intoStoredAnalysis;
		}
	}

	/**
	 * Tree and prefs come from the first selected node; when the list is null, empty or starts
	 * with null, tree, selection and prefs all stay null. The list is copied into a new ArrayList.
	 */
	public BaseAnalysisParams(final List<AnalysisNode> selection) {
		this.fromStoredAnalysis = null;
		if (selection == null || selection.isEmpty() || selection.get(0) == null) {
			this.tree = null;
		} else {
			this.tree = selection.get(0).getTreeDocumentProxy();
			this.setTreePreferencesCache(this.tree.getPreferences().getTreePreferences().cloneCache());
			this.selection = new ArrayList<>(selection);
		}
	}

	/**
	 * The node kept is the one getAnalysisNode picks, which may be a decision node below a
	 * selected label node, and it becomes the sole selection and the source of the tree and
	 * preferences.
	 */
	public BaseAnalysisParams(final AnalysisNode selection) {
		var analysisNode = getAnalysisNode(selection);
		this.prefs = analysisNode.getTreeDocumentProxy().getPreferences().getTreePreferences().cloneCache();
		this.fromStoredAnalysis = null;
		this.tree = analysisNode.getTreeDocumentProxy();
		this.selection = new ArrayList<>();
		this.selection.add(analysisNode);
	}

	private static AnalysisNode getAnalysisNode(final AnalysisNode selection) {
		// Set to 0 as soon as the selection or any ancestor up to the root is not a label node;
		// the downward search then never runs.
		int allLabelNodes = 1;
		var node = selection;
		while (node != null) {
			if (node.getType() != NodeType.LABEL_NODE) {
				allLabelNodes = 0;
				break;
			}

			node = node.getParentNode();
		}
		// If the selected node is at the start of a chain of LabelNodes, return the node at the end of the
		// chain if it's a DecisionNode
		if (allLabelNodes == 1) {
			// Follows only the first child at each step: for label, label, decision the decision
			// node is returned, while a chain ending in another node type, or reaching a childless
			// node or a child that isn't an AnalysisNode, returns the original selection.
			node = selection;
			while (node != null) {
				if (node.getType() != NodeType.LABEL_NODE) {
					if (node.getType() == NodeType.DECISION_NODE) {
						return node;
					}
					return selection;
				}

				if (node.getKids().isEmpty() || !(node.getKids().get(0) instanceof final AnalysisNode kidNode)) {
					return selection;
				}
				node = kidNode;
			}
		}
		return selection;
	}

	/**
	 * Returns null without running when the license check fails; an exception while storing is
	 * logged and swallowed, so runInternal's results are still returned.
	 */
	@SuppressWarnings("checkstyle:IllegalCatch")
	@Override
	public final AnalysisBase run() {
		if (!this.allowRunAbstract()) {
			return null;
		} else {
			final AnalysisBase results = this.runInternal();
			if (!this.isFromAbstract()) {
				try {
					this.storeNewAnalysis();
				} catch (final Exception e) {
					LoggingUtil.getLog().error("", e);
				}
			}
			return results;
		}
	}

	protected abstract AnalysisBase runInternal();

	public abstract void storeNewAnalysisInternal();

	public final boolean allowRunAbstract() {
		// Passes when the license lookup yields true, otherwise only when the tree has player
		// settings in ON mode; it dereferences tree, so it needs a tree-bearing constructor.
		final PlayerSettings playerSettings = this.tree.getTreeDocument().getPlayerSettings();
		if (!(Boolean) LicenseManager.get(519796292)
				&& (playerSettings == null || playerSettings.getMode() != PlayerMode.ON)) {
			LoggingUtil.getLog().error("Analysis: " + "Valid license required to run analysis.");
			return false;
		} else {
			return true;
		}
	}

	public void storeNewAnalysis() {
		// Stores only with a tree, a non-null analysis type, and this object not already the
		// tree's last params; toStoredAnalysis is created before storeNewAnalysisInternal so the
		// subclass can fill it.
		if (this.tree != null && this != this.tree.getLastAbstract() && this.getAnalysisType() != null) {
			this.toStoredAnalysis = new StoredAnalysisPrefs.StoredAnalysis(this.getAnalysisType());
			this.storeNewAnalysisInternal();
			this.tree.setLastAbstract(this);
		}
	}

	@Override
	public String getName() {

		// A null selection gives the set name or empty; an empty selection, or a first node with
		// no EMF resource or resource URI, gives empty; otherwise the first node's resource name.
		if (this.getSelection() == null) {
			return this.getNameInternal();
		}
		if (this.getSelection().isEmpty()
				|| this.getSelection().get(0).getTreeNodeMaster().eResource() == null
				|| this.getSelection().get(0).getTreeNodeMaster().eResource().getURI() == null) {
			return "";
		}
		return EMFUtil.getResourceName(this.getSelection().get(0).getTreeNodeFacade().getTreeNodeMaster());
	}

	@Override
	public String getModelName() {
		return this.getName();
	}

	public void setMonitor(final IProgressMonitor monitor) {
		this.monitor = monitor;
	}

	public IProgressMonitor getMonitor() {
		return this.monitor;
	}

	@Override
	public void prepareGC() {
		this.selection = null;
	}

	@Override
	public void resetTreePreferencesCache() {
		if (this.tree != null) {
			this.setTreePreferencesCache(this.tree.getPreferences().getTreePreferences().cloneCache());
		}
	}

	@Override
	public final boolean isFromAbstract() {
		if (this.fromStoredAnalysis != null) {
			return true;
		} else {
			return this.getOptions().containsKey("fromStoredAnalysis");
		}
	}

	@Override
	public final TreeDocumentProxy getTree() {
		return this.tree;
	}

	@Override
	public List<AnalysisNode> getSelection() {
		return this.selection;
	}

	/**
	 * A non-null selection must hold at least one node here.
	 */
	@Override
	public AnalysisNode getPrimarySelection() {
		return (this.selection != null) ? this.selection.get(0) : null;
	}

	@Override
	public StoredAnalysisPrefs.StoredAnalysis getToStoredAnalysis() {
		return this.toStoredAnalysis;
	}

	public void setToStoredAnalysis(final StoredAnalysisPrefs.StoredAnalysis toStoredAnalysis) {
		this.toStoredAnalysis = toStoredAnalysis;
	}

	@Override
	public Map<String, Object> getOptions() {
		// Created on first use, so callers always get a map and entries put through it persist.
		if (this.options == null) {
			this.options = new HashMap<>();
		}
		return this.options;
	}

	@Override
	public void setResult(final List<?> results) {
		this.result = results;
	}

	@Override
	public List<?> getResult() {
		return this.result;
	}

	protected String getNameInternal() {
		return MoreObjects.firstNonNull(this.name, "");
	}

	@Override
	public void setName(final String name) {
		this.name = name;
	}

	@Override
	public void setTreePreferencesCache(final TreePreferencesCache prefs) {
		this.prefs = prefs;
	}

	@Override
	public TreePreferencesCache getTreePreferencesCache() {
		return this.prefs;
	}

	/**
	 * Empties the list in place, unlike prepareGC, so getSelection keeps returning the same, now
	 * empty, list.
	 */
	public void clear() {
		if (this.selection != null) {
			this.selection.clear();
		}
	}
	private List<?> result;
	protected TreeDocumentProxy tree;
	protected List<AnalysisNode> selection;
	/**
	 * Non-null makes isFromAbstract true, which stops run from storing a new analysis.
	 */
	protected StoredAnalysisPrefs.StoredAnalysis fromStoredAnalysis;
	/**
	 * Created by storeNewAnalysis just before storeNewAnalysisInternal runs.
	 */
	protected StoredAnalysisPrefs.StoredAnalysis toStoredAnalysis;
	protected TreePreferencesCache prefs;
	/**
	 * Read through getOptions, which creates it when still null.
	 */
	protected Map<String, Object> options;
	protected String name;
	private IProgressMonitor monitor;
}
