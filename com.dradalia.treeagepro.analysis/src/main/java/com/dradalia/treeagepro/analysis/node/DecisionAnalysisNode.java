/*
 * Decision node that chooses among its children. Under maximin it keeps every child tied for the
 * best value. Otherwise it delegates the choice to a DecisionInfo, or records all children as
 * optimal. Monte Carlo goes down a single branch: the first child when globals request it, else
 * the first global optimal if one was set, else the first cached optimal.
 */
package com.dradalia.treeagepro.analysis.node;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.reports.basic.DecisionInfo;
import com.dradalia.treeagepro.analysis.reports.costeffect.internal.CEDecisionInfoImpl;
import com.dradalia.treeagepro.analysis.reports.internal.DecisionInfoImpl;
import com.dradalia.treeagepro.analysis.threads.AnalysisBatch;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.preferences.PrefConst;

import java.util.ArrayList;
import java.util.List;

public class DecisionAnalysisNode extends AnalysisNodeImpl {

	/**
	 * When non-null, this takes priority over the cached optimals in localMonte. resetValues sets
	 * it back to null.
	 */
	private List<IAnalysisNodeProxy> globalOptimals;
	private DecisionInfo decisionInfo;

	public DecisionAnalysisNode() {
	}

	@Override
	protected double calculateAndStoreEVs(EVStore stashGain, EVStore stashStore,
			AnalysisBase.CalcRequirements calcRequirements) {
		if (calcRequirements.isError()) {
			return Double.NaN;
		}
		final double initVal = 0;
		double newEV = initVal;
		// This list receives the children that end up chosen for the node.
		List<IAnalysisNodeProxy> bestNodes = getAnalysisData().resetOptimals();
		if (calcRequirements.getTreePrefsData().calcReqData.getRbcalc() == PrefConst.RollbackCalculates.rbc_maximin) {
			double curEV;
			for (IAnalysisNodeProxy curnode : getKids()) {
				AnalysisNode curChild = (AnalysisNode) curnode;
				stashStore.set(curChild.localExpVal(stashGain, calcRequirements));
				curEV = stashStore.getEV();
				if (bestNodes.isEmpty() ) {
					newEV = curEV;
					bestNodes.add(curChild);
				} else {
					// A strictly better child clears the list. A child with an equal EV that the
					// preferences accept is appended, so ties are kept; EVs 5 and 5 leave both
					// children in the list.
					if (calcRequirements.getPrefs().isOptDecisionNode(this, newEV, curEV)) {
						if (newEV != curEV) {
							bestNodes.clear();
						}
						bestNodes.add(curChild);
						newEV = curEV;
					}
				}
				if (calcRequirements.isError()) {
					break;
				}
			}
			if (!bestNodes.isEmpty()) {
				// The stash takes the first best child's store.
				stashStore.set(((AnalysisNode) bestNodes.get(0)).getEVStore());
			}
			return newEV;
//------------------------------------------------------------------
		} else {
//------------------------------------------------------------------			
			boolean allExcluded = !getKids().isEmpty() && getKids().stream().allMatch(kid->kid.getTreeNodeMaster().isStrategyExcluded());
			// Nothing to calculate if every branch is excluded
			if (allExcluded) {
				return Double.NaN;
			}
			List<IAnalysisNodeProxy> kids = getKids();
			// A single child's store is copied directly. No DecisionInfo is built for it.
			if (kids.size() == 1) {
				stashStore.set(getFirstKid().localExpVal(stashGain, calcRequirements));
			}
			boolean evNeedBranches = calcRequirements.getTreePrefsData().calcReqData.getEVNeedBranches();
			// With two or more children a DecisionInfo, of the cost-effectiveness kind when CE is
			// on, is kept for later access. Only when branches are needed does getOptimal fill
			// stashStore with the result.
			if (kids.size() > 1) {
				DecisionInfo curDec = calcRequirements.isCE()
						? new CEDecisionInfoImpl(this, stashGain, calcRequirements)
						: new DecisionInfoImpl(this, stashGain, calcRequirements);
				setDecisionInfo(curDec);
				if (evNeedBranches) {

					curDec.getOptimal(calcRequirements, this, stashStore);
					return stashStore.getEV();
				}
			} else if (kids.isEmpty() && evNeedBranches) {
				calcRequirements.setError("Decision node requires branches", this);
				return Double.NaN;
			}
			// Reached when no optimal was computed here, so every child is recorded as optimal.
			bestNodes.addAll(kids);
			return stashStore.getEV();
		}
	}

	
	@Override
	public void resetValues() {
		super.resetValues();
		globalOptimals = null;
	}

	@Override
	public EVStore localMonte(AnalysisBatch analysisBatch) {
		analysisBatch.doTrackerActions(this);
		calculateLocalMontePayoffs(analysisBatch);
		// automatically go down best path
		AnalysisNodeImpl nextKid;
		// if globals are set to use the first branch, that is used with no priority over optimals
		if (analysisBatch.calcRequirements.getTreeGlobalsCacheCurrent().getTreeGlobals().isDownstrDecisUseFirstBranch() || getKids().size() == 1) {
			nextKid = (AnalysisNodeImpl) getKids().get(0);
		} else {
			if (getGlobalOptimals() != null) {
				nextKid = (AnalysisNodeImpl) getGlobalOptimals().get(0);
			} else {
				nextKid = (AnalysisNodeImpl) getAnalysisData().getNodeCache().getOptimals().get(0); // if there's no global
			}
		}
		return nextKid.localMonte(analysisBatch);
	}

	public List<IAnalysisNodeProxy> getGlobalOptimals() {
		return globalOptimals;
	}

	/**
	 * A null or empty list is ignored and the previous value stays. Non-empty lists are copied, so
	 * later changes to the argument do not affect this node.
	 */
	public void setGlobalOptimals(List<IAnalysisNodeProxy> globalOptimals) {
		if (globalOptimals != null && !globalOptimals.isEmpty()) {
			this.globalOptimals = new ArrayList<>(globalOptimals);
		}
	}

	private void setDecisionInfo(DecisionInfo curDec) {
		this.decisionInfo = curDec;
	}
	
	public DecisionInfo getDecisionInfo() {
		return decisionInfo;
	}

}
