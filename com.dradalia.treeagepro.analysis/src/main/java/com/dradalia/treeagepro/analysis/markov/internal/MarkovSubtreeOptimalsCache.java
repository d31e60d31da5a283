/*
 * Holds a subtree's optimal node proxies and its future EVs per cycle. getOptimals creates its
 * list on first use. futureEVs stays null until initFutureEVs makes an empty list, so getFutureEV
 * needs entries added for the requested cycle first.
 */
package com.dradalia.treeagepro.analysis.markov.internal;

import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.core.analysis.EVStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches optimals and future EVs.
 */
public final class MarkovSubtreeOptimalsCache {

	private List<IAnalysisNodeProxy> optimals;
	private List<EVStore> futureEVs;
		
	void initFutureEVs(final int numCycles) {
		futureEVs = new ArrayList<EVStore>();
	}

	public List<EVStore> getFutureEVs(){
		return futureEVs;
	}
	
	double getFutureEV(final int cycle) {
		return futureEVs.get(cycle).getEV();
	}

	public List<IAnalysisNodeProxy> getOptimals(){
		if(optimals == null){
			optimals = new ArrayList<IAnalysisNodeProxy>();
		}
		return optimals;
	}
}
