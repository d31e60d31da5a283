/*
 * Computes a leaf node's expected value through calculateEV. During Monte Carlo runs it fills the
 * node's own cached EV store, optionally adding the parent's accumulated payoffs.
 */
package com.dradalia.treeagepro.analysis.node;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.threads.AnalysisBatch;
import com.dradalia.treeagepro.core.analysis.EVStore;

public class TerminalAnalysisNode extends AnalysisNodeImpl {

	@Override
	protected double calculateAndStoreEVs(EVStore parentStore, EVStore evStore, AnalysisBase.CalcRequirements calcRequirements){
		return calculateEV(evStore, calcRequirements, false);
	}

	@Override
	public EVStore localMonte(AnalysisBatch monteWork){
		// Tracker actions run on every trial, even when no EV is calculated below.
		monteWork.doTrackerActions(this);
		EVStore evStore = getNodeCache().getEVStore();
		// The EV is calculated only when there are sampled distributions or the global Monte Carlo
		// flag asks for EV; otherwise the cached store is returned as is.
		if(!monteWork.tgc.noSampleDists() || monteWork.tgc.isGMonteCalcEV()){
			double treeEV = this.calculateAndStoreEVs(null, evStore, monteWork.calcRequirements);
			this.setOutputEV(evStore, monteWork.calcRequirements, treeEV);
			// When payoffs before terminal nodes are allowed, the parent's cached store is added
			// on top of this node's values.
			if(this.getParentNode() != null && monteWork.calcRequirements.getPrefs().allowPayoffsPriorToTerminalNodes()){
				evStore.incr(this.getParentNode().getNodeCache().getEVStore());
			}
		}
		return evStore;
	}
}
