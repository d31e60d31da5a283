/*
 * Computes a node's value as the sum of its non-excluded children's expected values, merging each
 * child's EV store into this node's store. Monte Carlo trials are rejected.
 */
package com.dradalia.treeagepro.analysis.node;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.threads.AnalysisBatch;
import com.dradalia.treeagepro.core.analysis.EVStore;

public class SummationAnalysisNode extends AnalysisNodeImpl {

	@Override
	public EVStore localMonte(AnalysisBatch anaSumWork){
		throw new UnsupportedOperationException("Monte Carlo trials are unsupported for Summation nodes.");
	}

	@Override
	protected double calculateAndStoreEVs(EVStore parentStore, EVStore store, AnalysisBase.CalcRequirements calcRequirements){
		// With an error already recorded, NaN is returned and the children are not evaluated.
		if(!calcRequirements.isError()){
			double treeEV = 0;
			for(IAnalysisNodeProxy aKid : getKids()){
				if(!aKid.getTreeNodeMaster().isStrategyExcluded()){
					EVStore tmpStore = ((AnalysisNode)aKid).localExpVal(parentStore, calcRequirements);
					double pValue = tmpStore.getEV();
					// The child's raw store is merged before any utility conversion, so only the
					// returned total is in utility terms.
					store.incr(tmpStore);
					// Each child's EV is converted separately when utility is on, then summed;
					// conversion is skipped once an error appears.
					if(calcRequirements.getTreeDoc().getPreferences().UseUtility() && !calcRequirements.isError()){
						pValue = calcRequirements.EVToUtility(pValue, this);
					}
					treeEV += pValue;
				}
			}
			return treeEV;
		}
		return Double.NaN;
	}
}
