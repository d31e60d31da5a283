/*
 * Common view of Markov states and transitions: each gives its tree node, parent, subtree proxy,
 * Markov root and state, its cumulative probability for given calc requirements, and cached
 * subtree probabilities.
 */
package com.dradalia.treeagepro.analysis.markov;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.core.analysis.ITreeNodeProxy;

public interface MarkovStateOrTransition {
	public ITreeNodeProxy getTreeNode();
	public boolean isMarkovState();
	public boolean isEntryState();
	public double markovCumProb(AnalysisBase.CalcRequirements reqs);
	public MarkovSubtreeNode getMarkovProxy();
	public IAnalysisNodeProxy getParent();
	int getMarkovSubtreeCacheIndex();
	/**
	 * Indexed by t, with a NoTunnel form that takes no index.
	 */
	double getMarkovSubtreeProbCache(int t);
	double getMarkovSubtreeProbCacheNoTunnel();
	int getTunnelMaxTempStates();
	MarkovAnalysisNode getMarkovRoot();
	MarkovState getState();
}
