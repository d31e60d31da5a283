/*
 * Gives the node an expected value of 0.0 in every case except a recorded error, where it gives
 * NaN. Its Monte Carlo step returns null, and the store passed in is never written.
 */
package com.dradalia.treeagepro.analysis.node;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.threads.AnalysisBatch;
import com.dradalia.treeagepro.core.analysis.EVStore;

public class TimeAnalysisNode extends AnalysisNodeImpl {

	@Override
	public EVStore localMonte(AnalysisBatch timePayoffWork){
		return null;
	}

	@Override
	protected double calculateAndStoreEVs(EVStore parentStore, EVStore store, AnalysisBase.CalcRequirements calcRequirements){
		// The parent store is not used.
		return localExpValTime(store, calcRequirements);
	}

	private static double localExpValTime(EVStore store, AnalysisBase.CalcRequirements calcRequirements){
		if(calcRequirements.isError()){
			return Double.NaN;
		}
		// EV is always zero for this node
		return 0.0;
	}
}
