/*
 * Markov-derived node that refuses expected-value rollback. It records an error on the calculation
 * requirements and returns NaN instead of a value.
 */
package com.dradalia.treeagepro.analysis.node;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.core.analysis.EVStore;

public class DESAnalysisNode extends MarkovAnalysisNode {

	public DESAnalysisNode() {
	}

	@Override
	protected double calculateAndStoreEVs(EVStore stashGain, EVStore stashStore,
			AnalysisBase.CalcRequirements calcRequirements) {
		calcRequirements.setError("DES trees do not support calculation of the expected value", getTreeNodeMaster());
		return Double.NaN;
	}

}
