/*
 * Mutable holder of per-document analysis globals. TreeDocumentProxy.getGlobals creates it lazily,
 * and the proxy discards it when the model changes, so every value here lasts only until the next
 * reset. Apart from the proxy reference and the clone subtree manager, the members are plain
 * getters and setters with no checks.
 */
package com.dradalia.treeagepro.analysis.tree.proxy;

import com.dradalia.model.tree.Variable;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.analysis.util.internal.CloneSubtreeManager;

import java.util.ArrayList;

/** Analysis globals of a {@link TreeDocumentProxy}.
 * 
 */
public class TreeGlobals {
	private final TreeDocumentProxy treeDocumentProxy;
	
	// general-purpose analysis globals:
	private ArrayList<Variable> pubVars;
	/**
	 * Package-private with no accessor here, so only same-package code reads or writes it.
	 */
	ArrayList<Variable> retrieveVars;
	
	/**
	 * Public flags with defaults, writable directly or through their setters. A new instance
	 * starts with coherence checking on and first-branch use for downstream decisions on.
	 */
	public boolean gDocHasTrackers = false;
	public boolean gCheckCoherence = true;
	public boolean downstrDecisUseFirstBranch = true;
	private int gNodeFuncResetIndex;
	private int resetParserIndex;
	private int gPreParsing;
	
	//Calculation cache
	private TreeGlobalsCache mainCache;
	
	// Clone subtree manager
	private final CloneSubtreeManager cloneSubtreeManager;

	public TreeGlobals(final TreeDocumentProxy proxy) {
		this.treeDocumentProxy  = proxy;
		
		// Created once per instance and bound to the proxy, so getCloneSubtreeManager never
		// returns null and the manager is replaced along with the globals.
		this.cloneSubtreeManager = new CloneSubtreeManager(proxy, false);
	}
	
	public TreeDocumentProxy getTree() {
		return this.treeDocumentProxy;
	}

	/** Public variables inserted into tree.
	 */
	public void setPubVars(ArrayList<Variable> pubVars) {
		this.pubVars = pubVars;
	}

	public ArrayList<Variable> getPubVars() {
		return pubVars;
	}

	public void setGNodeFuncResetIndex(int gNodeFuncResetIndex) {
		this.gNodeFuncResetIndex = gNodeFuncResetIndex;
	}

	public int getGNodeFuncResetIndex() {
		return gNodeFuncResetIndex;
	}

	public void setDownstrDecisUseFirstBranch(boolean downstrDecisUseFirstBranch) {
		this.downstrDecisUseFirstBranch = downstrDecisUseFirstBranch;
	}

	public boolean isDownstrDecisUseFirstBranch() {
		return downstrDecisUseFirstBranch;
	}

	public void setResetParserIndex(int resetParserIndex) {
		this.resetParserIndex = resetParserIndex;
	}

	public int getResetParserIndex() {
		return resetParserIndex;
	}

	public void setGDocHasTrackers(boolean gDocHasTrackers) {
		this.gDocHasTrackers = gDocHasTrackers;
	}

	public boolean isGDocHasTrackers() {
		return gDocHasTrackers;
	}

	public void setMainCache(TreeGlobalsCache mainCache) {
		// Null until a caller sets it; nothing here builds a cache by default.
		this.mainCache = mainCache;
	}

	public TreeGlobalsCache getMainCache() {
		return mainCache;
	}

	public void setgPreParsing(int gPreParsing) {
		this.gPreParsing = gPreParsing;
	}

	public int getgPreParsing() {
		return gPreParsing;
	}

	/**
	 * Returns the {@link CloneSubtreeManager} for the analyzed tree. Each 
	 * {@link TreeGlobals} instance has one single {@link CloneSubtreeManager} instance.
	 * 
	 * @see TreeDocumentProxy#getGlobals()
	 * 
	 * @return non-null {@link CloneSubtreeManager} instance
	 */
	public CloneSubtreeManager getCloneSubtreeManager() {
		return this.cloneSubtreeManager;
	} 
}
