package com.dradalia.treeagepro.analysis.node;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.threads.AnalysisBatch;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.util.NodeStrings;

public class LogicAnalysisNode extends AnalysisNodeImpl {

	public LogicAnalysisNode() {
	}

	@Override
	protected double calculateAndStoreEVs(EVStore stashGain, EVStore stashStore,
			AnalysisBase.CalcRequirements calcRequirements) {
		return localExpValLogic( stashGain, stashStore,calcRequirements);
	}

	// this is used by Monte Carlo, subtree verification and expected value calculation.
	// sets every branch false initially, returns the first branch whose expression is true,
	// otherwise the remainder branch or the last evaluated branch, with probability set to 1
	public AnalysisNode getLogicChoice(AnalysisBase.CalcRequirements calcRequirements) {
		final double initVal = 0;
		final double truthVal = 1;
		if (getKids().isEmpty()) {
			CheckSums.errorMsg(calcRequirements, CheckSums.probErr.prob_noBranchesErr, this, 0);
			return null;
		}
		AnalysisNode ourChoice = null;
		AnalysisNode remainderNode = null;
		AnalysisNode lastNode = null;
		for (IAnalysisNodeProxy curnodeProxy : getKids()) {
			// expressions are only evaluated until the first true one is found
			AnalysisNode curnode = (AnalysisNode) curnodeProxy;
			curnode.getNodeCache().setProbNow(initVal);
			if (ourChoice == null) {
				if (curnode.getProbabilityParseable() == null) {
					calcRequirements.setError("Logical expression is missing at " + getNodeAlias(curnodeProxy.getTreeNodeMaster()),
							curnodeProxy.getTreeNodeMaster());
					// The error is recorded before throwing, so callers catching the exception can
					// still read it.
					throw new RuntimeException();
				} else if (curnode.getProbabilityParseable().isProbRemainder()) {
					if (remainderNode != null) {
						CheckSums.errorMsg(calcRequirements, CheckSums.probErr.prob_twoRemaindersErr, this, 0);
						// A second remainder or a parse error returns that node at once, without
						// setting its probability to 1.
						return curnode;
					}
					remainderNode = curnode;
				} else {
					lastNode = curnode;
					ParserBag exprParseBag = ParserBagFactory.getParserBag(curnodeProxy, calcRequirements, NodeStrings.whatString(NodeStrings.PWhat.pwhat_logicParse));
					double curNodeProb = exprParseBag.parseDouble(curnode.getProbabilityParseable());
					if (exprParseBag.isError()) {
						exprParseBag.showError(curnode.getProbabilityParseable().getValue());
						return curnode;
					}
					// Any positive value counts as true; 0 or a negative value counts as false.
					if ( curNodeProb > initVal) {
						ourChoice = curnode;
					}
				}
			}
			if (calcRequirements.isError()) {
				break;
			}
		}
		if (ourChoice == null) {
			ourChoice = (remainderNode != null) ? remainderNode : lastNode;
		}
		// Every other kid was left at 0, so only the chosen path carries probability.
		ourChoice.getNodeCache().setProbNow(truthVal);
		return ourChoice;
	}

	private double localExpValLogic(EVStore stashGain, EVStore stashStore, AnalysisBase.CalcRequirements calcRequirements) {
		double expVal;
		boolean evNeedBranches = calcRequirements.getTreePrefsData().calcReqData.getEVNeedBranches();
		AnalysisNode best = getLogicChoice(calcRequirements);
		if (calcRequirements.isError()) {
			return 0;
		}
		// Optimals hold only the chosen branch when the EV needs one. Otherwise they hold all
		// kids.
		if (evNeedBranches) {
			getAnalysisData().resetOptimals().add(best);
		} else {
			getAnalysisData().resetOptimals().addAll(getKids());
		}
		// we use forceFullCalc as the definitive understanding of whether every kid is to be calculated.
		if (calcRequirements.getTreePrefsData().calcReqData.isForceFullCalc()) {
			expVal = 0;
			for (IAnalysisNodeProxy curnodeEach : getKids()) {
				if (curnodeEach == best) {						
					stashStore.set(((AnalysisNode) curnodeEach).localExpVal(stashGain, calcRequirements));
					expVal = stashStore.getEV();
				} else { // Need to force for secondary goals
					((AnalysisNode) curnodeEach).localExpVal(stashGain, calcRequirements);
				}
			}
		} else {

			// Only the chosen branch is calculated.
			expVal = best.localExpVal(stashGain, calcRequirements).getEV(); 	
			stashStore.set(best.getEVStore());
			
		}

		return expVal;
	}

	@Override
	public void verifySubtree(AnalysisBase.CalcRequirements calcRequirements) {
		if (calcRequirements.isError()) { // if is error can shortcut
			return;
		}
		getLogicChoice(calcRequirements);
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
		// automatically go down best path
		AnalysisNodeImpl nextKid;
		// without sampled distributions and without Monte Carlo EV calculation, the stored optimal is used
		// when the optimals hold only the chosen branch
		if (analysisBatch.tgc.noSampleDists() && !analysisBatch.tgc.isGMonteCalcEV()
				&& getAnalysisData().getNodeCache().getOptimals().size() == 1) {
			nextKid = (AnalysisNodeImpl) getAnalysisData().getNodeCache().getOptimals().get(0);
		} else {
			// otherwise the logical expressions are re-evaluated each time the node is reached
			nextKid =  (AnalysisNodeImpl) getLogicChoice(analysisBatch.calcRequirements);
			if (analysisBatch.calcRequirements.isError()) {
				return null;
			}
			// The re-evaluated choice becomes the sole optimal for this trial.
			getAnalysisData().resetOptimals().add(nextKid);
		}
		return nextKid.localMonte(analysisBatch);
	}

}
