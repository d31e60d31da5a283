/*
 * Chance node behaviour for rollback, verification and Monte Carlo. Rollback computes children's
 * expected values according to the rollback mode: plain payoffs, maximin, or a
 * probability-weighted sum. Verification first fills each child's current probability through
 * storeBranchProbs. It then either checks those probabilities against 0..1 and a total of 1, or
 * only adds them up when non-coherent probabilities are accepted. Monte Carlo draws one random
 * number and walks the children's cumulative probabilities to choose a single branch.
 */
package com.dradalia.treeagepro.analysis.node;

import com.dradalia.model.tree.FlexType;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.threads.AnalysisBatch;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.core.analysis.EVStore;

public class ChanceAnalysisNode extends AnalysisNodeImpl {

	public ChanceAnalysisNode() {
	}

	@Override
	protected double calculateAndStoreEVs(EVStore stashGain, EVStore stashStore,
			AnalysisBase.CalcRequirements calcRequirements) {
		verifyMarkov(calcRequirements);
		final double initVal = 0;
		double newEV = initVal;
		// In the payoffs mode each child is calculated for its own stores, but newEV stays at 0.
		switch (calcRequirements.getTreePrefsData().calcReqData.getRbcalc()) {
		case rbc_payoffs:
			for (IAnalysisNodeProxy curnodeEach : getKids()) {
				((AnalysisNode) curnodeEach).localExpVal(stashGain, calcRequirements);
			}
			break;
		// The first child seeds the best value. A later child replaces it only when the
		// preferences say curEV is better than the current newEV.
		case rbc_maximin:
			AnalysisNode bestNode = null;
			for (IAnalysisNodeProxy curnode : getKids()) {
				AnalysisNode curChild = (AnalysisNode) curnode;
				stashStore.set(curChild.localExpVal(stashGain, calcRequirements));
				double curEV = stashStore.getEV();
				if (bestNode == null) {
					newEV = curEV;
					bestNode = curChild;
				} else {
					if (calcRequirements.getPrefs().isOpt(this, newEV, curEV)) {
						newEV = curEV;
						bestNode = curChild;
					}
				}
				if (calcRequirements.isError()) {
					break;
				}
			}
			// The stash ends up holding the winning child's store, not the store of the last child
			// visited.
			if (bestNode != null) {
				stashStore.set(bestNode.getEVStore());
			}
			break;
		default:
			// The node's own coherency setting wins. Only a DEFAULT setting falls back to the
			// document preference.
			boolean acceptConventionOfAllowingNonCoherentProbs = getTreeNodeMaster().getProbCoherency() == FlexType.DEFAULT
					? calcRequirements.getTreeDoc().getPreferences().allowNonCoherentProbs()
					: getTreeNodeMaster().getProbCoherency() == FlexType.ALLOW;
			// Fills each child's getProbNow before the loop below reads it.
			storeBranchProbs(calcRequirements);
			double sumBranchProbsForNonCoherent = initVal;
			for (IAnalysisNodeProxy curnodeEach : getKids()) {
				AnalysisNode child = (AnalysisNode) curnodeEach;
				double curProb = child.getNodeCache().getProbNow();
				if (calcRequirements.isError()) {
					sumBranchProbsForNonCoherent = 0;
					break;
				}
				// This is not a complete check of the branch probabilities
				if (!acceptConventionOfAllowingNonCoherentProbs
						&& CheckSums.checkSingleProbError(calcRequirements, curProb, this)) {
					sumBranchProbsForNonCoherent = 0;
					break;
				}
				// Children with zero or negative probability are skipped unless a full calculation
				// is forced. Skipped children add nothing to the EV or to the probability sum.
				if (curProb > initVal || calcRequirements.getTreePrefsData().calcReqData.isForceFullCalc()) {
					EVStore curExpVal = child.localExpVal(stashGain, calcRequirements);
					double curEV = curExpVal.getEV();
					// The stash takes the raw child store scaled by its probability, before any
					// utility conversion is applied to curEV.
					if (calcRequirements.getTreePrefsData().calcReqData.isCE()
							|| calcRequirements.getTreePrefsData().calcReqData.getMaxAttrToCalc() > 0) {
						stashStore.incrMult(curExpVal, curProb);
					}
					if (calcRequirements.getTreeDoc().getPreferences().UseUtility() && !calcRequirements.isError()) {
						curEV = calcRequirements.EVToUtility(curEV, this);
					}
					// In cost-effectiveness mode newEV stays 0 and the result travels in
					// stashStore instead. Otherwise, for probabilities 0.3 and 0.7 and EVs 10 and
					// 20, newEV = 3 + 14 = 17.
					if (!calcRequirements.getTreePrefsData().calcReqData.isCE()) {
						newEV += curProb * curEV;
					}
					sumBranchProbsForNonCoherent += curProb;
				}
			}// end for current kids of Chance node
			// The sum check runs only when coherence is required. It checks the sum of the
			// children that were calculated.
			if (!acceptConventionOfAllowingNonCoherentProbs && !calcRequirements.isError()) { // Full check and not
																								// shortcut/error
																								// condition
				CheckSums.checkProbSumError(calcRequirements, sumBranchProbsForNonCoherent, this);
			}
		}
		return newEV;
	}

	/**
	 * Strict check used when non-coherent probabilities are not accepted. It reports the first
	 * failure and stops there.
	 */
	private void doCheckSums(AnalysisBase.CalcRequirements calcRequirements) {
		// if there are no branches, it is an error, these checks assume there are
		if (getKids().isEmpty()) {
			CheckSums.errorMsg(calcRequirements, CheckSums.probErr.prob_noBranchesErr, this, 0);
			return;
		}
		storeBranchProbs(calcRequirements);
		if (calcRequirements.isError()) {
			return;
		}
		double sumBranchProbs = 0;
		for (IAnalysisNodeProxy curnodeEach : getKids()) {
			double curProb = ((AnalysisNode) curnodeEach).getNodeCache().getProbNow();
			// A probability below -1e-6 is reported as a remainder error, together with the sum
			// gathered so far.
			if (curProb < -1e-06) {
				CheckSums.errorMsg(calcRequirements, CheckSums.probErr.prob_remainErr, curnodeEach, sumBranchProbs);
				return;
			}
			if (curProb > 1.000001) {
				CheckSums.errorMsg(calcRequirements, CheckSums.probErr.prob_indivErr, curnodeEach, curProb);
				return;
			}
			
			sumBranchProbs += curProb;
			
		}

		// the sum is allowed to be slightly off 1
		if (sumBranchProbs > 1.000001 || sumBranchProbs < 0.999999) {
			CheckSums.errorMsg(calcRequirements, CheckSums.probErr.prob_sumErr, this, sumBranchProbs);
		}
	}

	/**
	 * Records only the children's total in calcRequirements and raises no error.
	 */
	private void doCheckSumsNonCoherent(AnalysisBase.CalcRequirements calcRequirements) {
		// Zeroed first, so a total left by an earlier node is not carried into this one.
		calcRequirements.setProbSum(0.0);
		if (calcRequirements.isError()) {
			return;
		}
		storeBranchProbs(calcRequirements);
		for (IAnalysisNodeProxy curnodeEach : getKids()) {
			AnalysisNode curChild = (AnalysisNode) curnodeEach;
			calcRequirements.setProbSum((calcRequirements.getProbSum() + curChild.getNodeCache().getProbNow()));
		}
	}

	@Override
	public void verifySubtree(AnalysisBase.CalcRequirements calcRequirements) {
		if (calcRequirements.isError()) { // if is error can shortcut
			return;
		}
		FlexType probCoherency = getTreeNodeMaster().getProbCoherency();
		int cohVioType = 0; // (0=all fine, 1=non-coherent probabilities allowed)
		// ALLOW and NORMALIZE both count as accepting non-coherent probabilities. DEFAULT defers
		// to the check-sums data.
		if (probCoherency == FlexType.ALLOW) {
			cohVioType = 1;
		} else if (probCoherency == FlexType.NORMALIZE) {
			cohVioType = 1;
		}
		boolean acceptConventionOfAllowingNonCoherentProbs = (probCoherency == FlexType.DEFAULT)
				? calcRequirements.getCheckSumsData().isAllowNonCoherentProbs()
				: cohVioType >= 1; // ok if normalize
		if (acceptConventionOfAllowingNonCoherentProbs) {
			doCheckSumsNonCoherent(calcRequirements);
		} else {
			doCheckSums(calcRequirements);
		}
		// With oneGenOnly set, only this node's branches are checked, not the whole subtree.
		if (!calcRequirements.getCheckSumsData().oneGenOnly) {
			for (IAnalysisNodeProxy curnodeEach : getKids()) {
				curnodeEach.verifySubtree(calcRequirements);
			}
		}
	}

	@Override
	public EVStore localMonte(AnalysisBatch analysisBatch) {
		analysisBatch.doTrackerActions(this);
		calculateLocalMontePayoffs(analysisBatch);
		// pick a kid to go down at random
		AnalysisNodeImpl nextKid = pickOneKid(analysisBatch);
		// A null from pickOneKid means probability verification set an error, so the walk ends
		// without a result.
		if (nextKid != null) {
			return nextKid.localMonte(analysisBatch);
		} else {
			return null;
		}
	}

	/**
	 * Cumulative selection. With probabilities 0.2, 0.5 and 0.3 and a draw of 0.65, the totals are
	 * 0.2 and then 0.7, so the second child is chosen.
	 */
	private AnalysisNodeImpl pickOneKid(AnalysisBatch analysisBatch) {
		AnalysisBase.CalcRequirements calcRequirements = analysisBatch.calcRequirements;
		double randval = calcRequirements.getSimInfoData().getRandGen().rand();
		double probTotal = 0;
		CheckSums.verifyProbs(calcRequirements, this, CheckSums.SubtreeMarkovType.NON_MARKOV_SUBTREE,
				CheckSums.CheckGenerations.THIS_GENERATION, false);
		if (calcRequirements.isError()) {
			return null;
		}
		for (IAnalysisNodeProxy curnodeEach : getKids()) {
			AnalysisNodeImpl curnode = (AnalysisNodeImpl) curnodeEach;
			probTotal += curnode.getAnalysisData().getBranchProbNow();
			if (randval < probTotal) {
				if (calcRequirements.isOutputParsingToDebug()) {
					analysisBatch.debugPaneUserInfo.pickOne(curnode, 0, randval, analysisBatch.tgc.getCurTrial());
				}
				return curnode;
			}
		}
		// If rounding leaves the total at or below the draw, the last child is returned.
		return (AnalysisNodeImpl) getKids().get(getKids().size() - 1);
	}

}
