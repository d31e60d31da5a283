package com.dradalia.treeagepro.analysis.node.markovsubtree;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovSubtreeOptimalsCache;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;

/**
 * Proxy for a node within a Markov subtree.
 */
public interface MarkovSubtreeNode extends IAnalysisNodeProxy {

	/**
	 * this is the form of the cache we use for tunnels
	 * 
	 * @param tunnel
	 */
	abstract public double getNodeCache(int tunnel);

	/**
	 * this is the non-tunnel cache
	 */
	abstract public double getNodeCacheNoTunnel();

	/**
	 * the optimals cache for the given tunnel
	 * 
	 * @param tunnel
	 */
	abstract public MarkovSubtreeOptimalsCache getNodeOptimalsCache(int tunnel);

	/**
	 * ancestorState is the state immediately in the current node's ancestry
	 */
	abstract public MarkovState getStateAncestor();

	/**
	 * @return the Markov state or transition this node stands for
	 */
	abstract public MarkovStateOrTransition getMarkovStateOrTransition();

	abstract public int getTunnelMaxTempStates();
	
	/**
	 * True when this node's branch probabilities are stored without being required to sum to one.
	 * For chance nodes, the node's coherency setting decides this, and its DEFAULT setting defers
	 * to the setting held in cr.
	 */
	abstract public boolean isNonCoherent(AnalysisBase.CalcRequirements cr);
}
