/*
 * Label node that passes through to exactly one child. Rollback returns that child's expected
 * value. Monte Carlo continues into that child. Verification reports an error for zero or several
 * children, and otherwise gives the single child a probability of 1.
 */
package com.dradalia.treeagepro.analysis.node;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.threads.AnalysisBatch;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.core.analysis.EVStore;

public class LabelAnalysisNode extends AnalysisNodeImpl {

	public LabelAnalysisNode() {
	}

	@Override
	protected double calculateAndStoreEVs(EVStore stashGain, EVStore stashStore,
			AnalysisBase.CalcRequirements calcRequirements) {
		// With zero or several children, verifySubtree records the error and 0.0 is returned as
		// the value.
		if (getKids().size() != 1) {
			verifySubtree(calcRequirements);
			return 0.0;
		}

		verifyMarkov(calcRequirements);

		stashStore.set(getFirstKid().localExpVal(stashGain, calcRequirements));
		return stashStore.getEV();
	}

	@Override
	public EVStore localMonte(AnalysisBatch analysisBatch) {
		analysisBatch.doTrackerActions(this);
		calculateLocalMontePayoffs(analysisBatch);
		// Assumes exactly one child, which is the condition verifySubtree enforces.
		return getFirstKid().localMonte(analysisBatch);
	}

	@Override
	public void verifySubtree(AnalysisBase.CalcRequirements calcRequirements) {
		if (calcRequirements.isError()) { // if is error can shortcut
			return;
		}
		if (getKids().size() != 1) {
			CheckSums.errorMsg(calcRequirements,
					getKids().size() > 1 ? CheckSums.probErr.prob_labelErr : CheckSums.probErr.prob_noBranchesErr, this, 0);
			return;
		}
		// A single child is certain, so its current probability is forced to 1 for anything that
		// reads it later.
		getFirstKid().getNodeCache().setProbNow(1);
		if (!calcRequirements.getCheckSumsData().oneGenOnly) {
			getFirstKid().verifySubtree(calcRequirements);
		}
	}

}
