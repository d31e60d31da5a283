/*
 * Per-node current values read and written during analysis: the branch probability set by the
 * parent's checks, the optimal children, cost, effectiveness, expected value and several EV
 * stores.
 */
package com.dradalia.treeagepro.analysis.node;

import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.core.analysis.EVStore;

import java.util.List;

public interface AnalysisNodeCache {

	void setProbNow(double forcedProb);
	
	double getProbNow();
	
	List<IAnalysisNodeProxy> getOptimals();
	
	double getCostNow();
	
	double getEffNow();
	
	double getExpValNow();
	
	EVStore getEVStore();
	
	EVStore getStageEVStore();
	
	EVStore getEntryEVStore();
	
	EVStore getEntryEVStoreOrNull();	
	
}
