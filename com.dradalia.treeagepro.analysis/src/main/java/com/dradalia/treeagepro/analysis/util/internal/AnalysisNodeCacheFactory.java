/*
 * Gives each node of an analysis subtree its cache slot numbers in one walk, then sizes and builds
 * the cache arrays from the counts that walk leaves behind. The constructor runs the walk through
 * CountCallBack, which sends each node to prepareNode; plain nodes, Markov nodes and Markov
 * subtree (tunnel) nodes each advance their own counters. The tunnel state found while walking is
 * held in stateIsIn and tunnelCt, and myMethodPost clears it. The create methods should run only
 * after construction, because they read the final counter values. createAnalysisNodeCache may
 * raise extraPays, and createMarkovTransitionCache reads that value later.
 */
package com.dradalia.treeagepro.analysis.util.internal;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.markov.MarkovStateCache;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStateImpl;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStructuralChecks;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovSubtreeOptimalsCache;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovTransitionCache;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeCacheManager;
import com.dradalia.treeagepro.analysis.node.internal.CacheManagerDynamic;
import com.dradalia.treeagepro.analysis.node.internal.CacheManagerStandard;
import com.dradalia.treeagepro.analysis.node.internal.MarkovRootCache;
import com.dradalia.treeagepro.analysis.node.markovsubtree.internal.MarkovSubtreeNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;

import org.eclipse.emf.common.util.EList;

public final class AnalysisNodeCacheFactory {
	
	/**
	 * Walk callback that sets every visited node's cache index to -1, which marks it as having no
	 * slot.
	 */
	static private final class DeactivateCallBack extends ForAllTreeNodeProxies.TreeNodeProxyActionFunc {
		@Override
		public boolean myMethodPre(IAnalysisNodeProxy node) {
			((AnalysisNode) node).setCacheIndex(-1);
			return false;
		}
	}
	/**
	 * Walks the whole subtree from root and clears each node's cache index through
	 * DeactivateCallBack.
	 */
	static public void deactivate(AnalysisNode root) {
			ForAllTreeNodeProxies.run(new DeactivateCallBack(), root, true);
	}	
	
	private final TreeDocumentProxy treeDocumentProxy;
	/**
	 * Public counters that double as the next free slot in each cache; once the walk ends, each
	 * holds the size of its cache array.
	 */
	public int counterAnalysisNodes;
	public int counterMarkovNodes;
	public int counterMarkovStateNodes;
	public int counterMarkovSubtreeNodes;
	public int counterNodeVariableTables;

	/**
	 * Analysis node count below which the standard cache manager is chosen; the constructor sets
	 * 999999 and setPolicies lowers it to 100.
	 */
	private int nodeCountThreshold;
	/**
	 * Payoff count read from the preferences; it goes to the cache manager and the transition
	 * cache.
	 */
	private short extraPays;
	
	/**
	 * Create an analysis cache factory and fill in the cache indices for nodes in the subtree.
	 * 
	 * @param node Root node to count nodes for.
	 */
	public AnalysisNodeCacheFactory(AnalysisNode node) {
		treeDocumentProxy = node.getTreeDocumentProxy();
		extraPays = treeDocumentProxy.getPreferences().MaxAttrToCalc();
		// With this threshold, createAnalysisNodeCache picks the standard manager unless the
		// subtree has 999999 or more analysis nodes, or setPolicies has run first.
		nodeCountThreshold = 999999;
		count(node);

	}

	/**
	 * Markov state of the tunnel being counted; while it is set, later subtree nodes reuse its
	 * tunnel count and do not open a new state slot.
	 */
	public MarkovStateImpl stateIsIn;
	public int tunnelCt;

	private final class CountCallBack extends ForAllTreeNodeProxies.TreeNodeProxyActionFunc {

		@Override
		public boolean myMethodPre(IAnalysisNodeProxy node) {
			// Gives the node its cache indices before the Markov-parent test below, so every
			// visited node is counted.
			prepareNode(node);
			if (stateIsIn != null
					&& node.getParentNode() != null
					&& node.getParentNode().getType() == NodeType.MARKOV_NODE) {
				return true;
			}
			return false;
		}

		@Override
		public void myMethodPost(IAnalysisNodeProxy node) {
			// Clears the tunnel state after a node, so the next subtree node opens a fresh state
			// slot.
			untunnelCounter();
		}
	}
	
	private void count(AnalysisNode root) {
		ForAllTreeNodeProxies.run(new CountCallBack(), root, true);
	}
	
	/**
	 * Prepare the analysis/tunnel nodes by setting cache indices, clearing any cohort data
	 * and counting the variable sets.
	 * 
	 * @param node Analysis node/proxy to consider.
	 */
	private void prepareNode(IAnalysisNodeProxy node) {
		// The instanceof chain is tested in this order, so a node matching more than one type
		// takes the first branch. Anything else is cast to AnalysisNode and gets a plain index.
		if (node instanceof MarkovSubtreeNodeImpl) {
			prepareMarkovSubtree((MarkovSubtreeNodeImpl) node);
		} else if (node instanceof MarkovAnalysisNode) {
			prepareMarkovNode((MarkovAnalysisNode) node);
		} else {
			prepareAnalysisNode((AnalysisNode) node);
		}
		// Any node type counts one variable table when its master node defines at least one
		// variable; a null or empty list adds nothing.
		EList<?> ecvsl = node.getTreeNodeMaster().getVariableDefinitionsOrNull();
		if (ecvsl != null && !ecvsl.isEmpty()) {
			counterNodeVariableTables += 1;
		}
	}	
	
	private void prepareAnalysisNode(AnalysisNode node) {
		// Post-increment hands out 0, 1, 2, … in walk order, so the final counter equals the
		// number of slots used.
		node.setCacheIndex(counterAnalysisNodes++);
	}
	
	/**
	 * Prepare the Markov node and clear any potential cohort data.
	 * 
	 * @param node Markov node to prepare.
	 */
	private void prepareMarkovNode(MarkovAnalysisNode node) {
		
		// Init state and cohort are reset unless the node was initialised by Monte Carlo, in which
		// case its cohort data is kept.
		if (node.getMarkovInitCt() != MarkovStructuralChecks.markovInit.initedByMonte.ordinal()) {
			node.setMarkovInitCt(MarkovStructuralChecks.markovInit.notInited.ordinal());
			if (node.getMarkovRootCache() != null) {
				node.getMarkovRootCache().setMarkovCohort(null);
			}
		}
		// A Markov node takes one slot in the Markov root cache and also one in the analysis node
		// cache.
		node.setMarkovRootCacheIndex(counterMarkovNodes++);
		node.setCacheIndex(counterAnalysisNodes++);
	}
	
	/**
	 * Prepare the Markov subtree tunnel. This detects tunnels for the current markov tunnel subtree and updates
	 * counters appropriately.
	 * 
	 * @param node Tunnel node proxy to prepare.
	 */
	private void prepareMarkovSubtree(MarkovSubtreeNodeImpl node) {
		
		// The subtree slot is the counter value before this node's reservation, so the node owns a
		// block that starts here.
		node.setMarkovSubtreeCacheIndex(counterMarkovSubtreeNodes);
		
		// Only the first subtree node seen for a state assigns the state slot. It reserves
		// tunnelCt + 1 state slots when tunnelCt > 1, otherwise one; for example, tunnelCt 3
		// reserves 4 slots.
		if (stateIsIn == null) {
			stateIsIn = (MarkovStateImpl) node.getMarkovStateOrTransition();
			stateIsIn.setMarkovStateCacheIndex(counterMarkovStateNodes);
			tunnelCt = stateIsIn.getTunnelMaxTempStates();
			if (tunnelCt > 1) {
				counterMarkovStateNodes += tunnelCt;
			}
			counterMarkovStateNodes += 1;
		}
		// Each subtree node reserves the same block size as its state: tunnelCt 3 adds 4 subtree
		// slots, and tunnelCt 0 or 1 adds 1.
		if (tunnelCt > 1) {
			counterMarkovSubtreeNodes += tunnelCt;
		}
		counterMarkovSubtreeNodes += 1;
		
	}
	
	private void untunnelCounter()
	{
		stateIsIn = null;
		tunnelCt = 0;
	}

	/**
	 * Lower the node count threshold below which the standard cache manager is used.
	 */
	public void setPolicies() {
		nodeCountThreshold = 100;
		
	}
	
	public AnalysisNodeCacheManager createAnalysisNodeCache() {
		
		AnalysisNodeCacheManager analysisNodeCache;
		
		// The standard manager's payoff count is raised to at least 9 and written back into
		// extraPays; for example, a preference of 4 becomes 9. The dynamic manager gets the value
		// unchanged.
		if (counterAnalysisNodes < nodeCountThreshold) {
			
			extraPays = (short)Math.max(9, extraPays);
			
			analysisNodeCache = new CacheManagerStandard(counterAnalysisNodes, extraPays);
			
		} else {
			
			analysisNodeCache = new CacheManagerDynamic(counterAnalysisNodes, extraPays);
			
		}
		
		return analysisNodeCache;
		
	}
	
	public boolean hasMarkovDecisionProcesses() {
		return false;
	}
	
	/**
	 * One empty optimals entry per reserved subtree slot, indexed by the values from
	 * prepareMarkovSubtree.
	 */
	public MarkovSubtreeOptimalsCache[] createMarkovSubtreeOptimalsCache() {
		MarkovSubtreeOptimalsCache[] markovSubtreeCache = new MarkovSubtreeOptimalsCache[counterMarkovSubtreeNodes];
		for (int i = 0; i < counterMarkovSubtreeNodes; ++i) {
			markovSubtreeCache[i] = new MarkovSubtreeOptimalsCache();
		}
		return markovSubtreeCache;
	}
	
	/**
	 * One root cache per Markov node, matching the indices from prepareMarkovNode.
	 */
	public MarkovRootCache[] createMarkovRootCache() {
		MarkovRootCache[] markovNodeCache = new MarkovRootCache[counterMarkovNodes];
		for (int i = 0; i < counterMarkovNodes; ++i) {
			markovNodeCache[i] = new MarkovRootCache();
		}
		return markovNodeCache;
	}
	
	public MarkovStateCache[] createMarkovStateList() {
		// The payoff count is read from the preferences again and floored at 9, so it does not
		// depend on whether createAnalysisNodeCache has run.
		final short payoffsTotalCT = (short) Math.max(9, treeDocumentProxy.getPreferences().MaxAttrToCalc());
		MarkovStateCache[] markovStateList = new MarkovStateCache[counterMarkovStateNodes];
		for (int i = 0; i < counterMarkovStateNodes; ++i) {
			markovStateList[i] = new MarkovStateCache(payoffsTotalCT);
		}
		return markovStateList;
	}
	
	public MarkovTransitionCache createMarkovTransitionCache() {
		// Uses extraPays as it stands now, which is already floored at 9 if
		// createAnalysisNodeCache took the standard branch.
		return new MarkovTransitionCache(extraPays);
	}
	
}
