/*
 * Drives a Markov node: it collects one state per child subtree, checks and normalizes the
 * children's branch probabilities, and runs either a cohort or a Monte Carlo trial to produce an
 * expected value. getStates builds the state list lazily and also sets the tunnel total, which
 * later chooses between the tunnel and no-tunnel checksum routines. getStates must therefore run
 * before verifySubtree or storeMarkovBranchProbs read those fields. Cohorts and trials are cached
 * per thread through a root cache looked up by index in thread-local data, and the init marker
 * decides whether a finished run calls doneMarkov.
 */
package com.dradalia.treeagepro.analysis.node;

import com.dradalia.model.tree.FlexType;
import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovCohort;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStateImpl;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovStructuralChecks;
import com.dradalia.treeagepro.analysis.markov.microsimulation.MarkovTrial;
import com.dradalia.treeagepro.analysis.node.internal.AnalysisNodeImpl;
import com.dradalia.treeagepro.analysis.node.internal.MarkovRootCache;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.internal.MarkovSubtreeNodeImpl;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.reports.markov.MarkovCohortOutput;
import com.dradalia.treeagepro.analysis.threads.AnalysisBatch;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalData;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.evaluation.EvaluationException;

import java.util.ArrayList;
import java.util.List;

public class MarkovAnalysisNode extends AnalysisNodeImpl {

	/**
	 * Position of this node's MarkovRootCache in the thread-local root cache array read by
	 * getMarkovRootCache.
	 */
	private int markovRootCacheIndex;
	/**
	 * Reset to notInited by resetValues; the initedByMonte and fakeMonte values stop
	 * localExpValMarkov and runCohort from calling doneMarkov.
	 */
	private int markovInitCt = MarkovStructuralChecks.markovInit.notInited.ordinal();	// holds a MarkovStructuralChecks.markovInit ordinal

	/**
	 * Set only through getStates when the state list is non-empty; a value of 0 sends
	 * verifySubtree to the no-tunnel checksum routines.
	 */
	private int totalTunnels;

	// this list saves all of the markov states this node controls
	private ArrayList<com.dradalia.treeagepro.analysis.markov.MarkovState> states;

	@Override
	public void resetValues(){
		super.resetValues();
		markovInitCt = MarkovStructuralChecks.markovInit.notInited.ordinal();
	}

	@Override
	public void clear() {
		super.clear();
		this.states = null;
	}

	/**
	 * Builds the list once, casting each child to MarkovSubtreeNode and taking its state in child
	 * order, so list position plus one is the 1-based state number used by getStateProb. An empty
	 * result triggers deserialize, and the tunnel total is recomputed only when states were found.
	 */
	public List<MarkovState> getStates(){
		if(states == null){
			states = new ArrayList<>();
			for(IAnalysisNodeProxy markovChild : getKids()){
				MarkovSubtreeNode markovChildMaster = (MarkovSubtreeNode)markovChild;
				MarkovState markovState = (MarkovState)markovChildMaster.getMarkovStateOrTransition();
				states.add(markovState);
			}
			states.trimToSize();
			if(!states.isEmpty()){
				setTotalTunnels(MarkovStructuralChecks.getTotalTunnels(this));
			}
		}

		// check to see if it has been unserialized
		if(states.isEmpty()){
			this.deserialize();
			if(!states.isEmpty()){
				setTotalTunnels(MarkovStructuralChecks.getTotalTunnels(this));
			}
		}
		return states;
	}

	// restore the kids and add their states back
	@Override
	public void deserialize(){
		// Requires states to be non-null, which getStates guarantees; restored children are
		// appended after any states already in the list.
		boolean ok = this.getTreeDocumentProxy().getGlobals().getCloneSubtreeManager().deserialize(this, kids);
		if(ok){
			// Each restored child gets this node as parent again, and its tree facade is added
			// back to the facade's kid list so both trees match.
			for(IAnalysisNodeProxy workingKid : kids){
				workingKid.setParentNode(this);
				MarkovSubtreeNode kidMaster = (MarkovSubtreeNode)workingKid;
				MarkovState state = (MarkovState)kidMaster.getMarkovStateOrTransition();
				this.states.add(state);
				this.getTreeNodeFacade().getKids().add(workingKid.getTreeNodeFacade());
			}
		}
	}


	@Override
	public void serialize(){
		for(IAnalysisNodeProxy aKid : kids){
			aKid.setParentNode(null);
		}
		for(MarkovState state : states){
			((MarkovStateImpl)state).setMarkovNode(null);
		}

		this.getTreeDocumentProxy().getGlobals().getCloneSubtreeManager().serialize(this, kids);
	}

	@Override
	protected double calculateAndStoreEVs(EVStore parentStore, EVStore store, AnalysisBase.CalcRequirements calcRequirements) {
		// The cohort runs only when no error is recorded and checkMonitorIsCancelled returns true;
		// otherwise the EV is 0.0.
		if(!calcRequirements.isError() && getTreeDocumentProxy().checkMonitorIsCancelled(calcRequirements, this)){
			return this.localExpValMarkov(parentStore, store, calcRequirements);
		} else{
			return 0.0;
		}
	}

	public void setMarkovRootCacheIndex(int markovRootCacheIndex){
		this.markovRootCacheIndex = markovRootCacheIndex;
	}

	public MarkovRootCache getMarkovRootCache(){
		// Returns null when the current thread has no ThreadLocalData.
		ThreadLocalData threadLC = this.getThreadData();
		return threadLC == null ? null : threadLC.getMarkovRootCacheList()[markovRootCacheIndex];
	}

	// populate the children's cache with their markov branch probabilities
	// also do some sanity checks
	private void storeMarkovBranchProbs(AnalysisBase.CalcRequirements calcRequirements){
		// Reads the states field directly, so getStates must already have built it.
		if(calcRequirements.isError()){ return; }

		MarkovSubtreeNodeImpl remainChild = null;	// ref to child that gets the prob "rest of row" so other children are processed first
		for(MarkovState state : states){
			MarkovStateImpl markovState = (MarkovStateImpl)state;
			MarkovSubtreeNodeImpl kid = markovState.getMarkovProxy();
			// Only one non-entry child may use the remainder probability; a second one records
			// prob_twoRemaindersErr and stops before any probabilities are computed.
			if(!markovState.isEntryState() && kid.getProbabilityParseable().isProbRemainder()){	// entry states are skipped
				if(remainChild != null){
					CheckSums.errorMsg(calcRequirements, CheckSums.probErr.prob_twoRemaindersErr, this, 0d);
					return;
				} else{
					remainChild = kid;
				}
			}
		}

		double branchProbSum = 0d;
		for(MarkovState state : states){
			MarkovStateImpl markovState = (MarkovStateImpl)state;
			if(markovState.isEntryState()){ continue; }
			boolean tempStatesCalcInitialProbs = markovState.isTempStatesCalcInitialProbs();
			MarkovSubtreeNodeImpl kid = markovState.getMarkovProxy();
			if(kid != remainChild){	// remainChild is done last
				// Children whose states calculate initial probabilities for temporary states get
				// one probability per tunnel slot, up to getTunnelMaxTempStates; the others get a
				// count of 0.
				branchProbSum += kid.calcBranchProb(calcRequirements, tempStatesCalcInitialProbs ? (markovState.getTunnelMaxTempStates()) : 0);
				// stop on error
				if(calcRequirements.isError()){ return; }
			}
		}

		if (getTreeNodeMaster().getProbCoherency() == FlexType.NORMALIZE) {
			// adjust the probs as necessary
			if((remainChild == null && branchProbSum != 0) || branchProbSum > 1.0d) {
				for(MarkovState state : states){
					MarkovStateImpl markovState = (MarkovStateImpl)state;
					MarkovSubtreeNodeImpl kid = markovState.getMarkovProxy();
					if(kid != remainChild){	// remainChild is done last
						int tempStates = markovState.isTempStatesCalcInitialProbs() ? (markovState.getTunnelMaxTempStates()) : 0;
						int tunnel = calcRequirements.getTreeGlobalsCacheCurrent().getMarkovTunnel();
						// Without temp states, only the cache slot for the current Markov tunnel
						// is scaled; with temp states, slots 0 through tempStates-1 are scaled.
						if(tempStates == 0){
							kid.setNodeCache(tunnel, kid.getNodeCache(tunnel)/branchProbSum);
						} else{
							for (int t = 0; t < tempStates; ++t) {
								kid.setNodeCache(t, kid.getNodeCache(t)/branchProbSum);
							}
						}
					}
				}
			}
			if(remainChild != null){
				// Uses the unscaled sum, so the remainder gets 0.0 after the sum was above 1 and
				// the rest of the row otherwise; for example, 0.7 leaves 0.3.
				remainChild.setNodeCacheNoTunnel(branchProbSum > 1.0 ? 0.0 : 1.0 - branchProbSum);
			}
			calcRequirements.setProbSum(1.0);
		} else{	// not normalize
			// Without normalization, a sum above 1 leaves the remainder cache and the recorded sum
			// unchanged.
			if(remainChild != null){
				if(branchProbSum <= 1.0){
					remainChild.setNodeCacheNoTunnel(1.0 - branchProbSum);
					calcRequirements.setProbSum(1.0);
				}
			} else{
				calcRequirements.setProbSum(branchProbSum);
			}
		}
	}

	private void doCheckSumsNoTunnel(AnalysisBase.CalcRequirements calcRequirements){
		double pSum = 0d;
		this.storeMarkovBranchProbs(calcRequirements);
		if(calcRequirements.isError()){ return; }

		// A DEFAULT setting already makes allowNonCoherentProbs false, so the individual and sum
		// checks below run whenever coherency is neither ALLOW nor NORMALIZE.
		FlexType checkPoint = this.getTreeNodeMaster().getProbCoherency();
		boolean allowNonCoherentProbs = checkPoint == FlexType.ALLOW || checkPoint == FlexType.NORMALIZE;
		boolean checkPointDefault = (checkPoint == FlexType.DEFAULT);
		boolean strictDefault = checkPointDefault && !calcRequirements.getCheckSumsData().isAllowNonCoherentProbs();

		for(MarkovState aChild : getStates()){
			// Each state contributes only its no-tunnel cache value.
			double probSum = aChild.getMarkovProxy().getNodeCacheNoTunnel();
			if((strictDefault || !allowNonCoherentProbs)){
				// Values may go slightly outside [0, 1] by 1e-06 before an error is recorded; the
				// first failing state stops the scan.
				if(probSum < -1e-06){
					CheckSums.errorMsg(calcRequirements, CheckSums.probErr.prob_remainErr, aChild.getMarkovProxy(), pSum);
					break;
				} else if(probSum > 1.000001){
					CheckSums.errorMsg(calcRequirements, CheckSums.probErr.prob_indivErr, aChild.getMarkovProxy(), probSum);
					break;
				}
			}
			pSum += probSum;
		}

		// report a sum outside the tolerance
		if((strictDefault || !allowNonCoherentProbs)){
			// A sum of 0.9999995 passes the check, while 0.9999 records prob_sumErr and skips
			// setProbSum.
			if(pSum > 1.000001 || pSum < 0.999999){
				//	if error already, don't trash it.  It would be less efficient, and more importantly we'd lose our original error msg
				if(!calcRequirements.isError()){
					CheckSums.errorMsg(calcRequirements, CheckSums.probErr.prob_sumErr, this, pSum);
				}
				return;
			}
		}
		calcRequirements.setProbSum(pSum);
	}

	private void doCheckSums(AnalysisBase.CalcRequirements calcRequirements){
		double pSum = 0d;
		this.storeMarkovBranchProbs(calcRequirements);
		if(calcRequirements.isError()){ return; }

		FlexType checkPoint = this.getTreeNodeMaster().getProbCoherency();
		boolean allowNonCoherentProbs = checkPoint == FlexType.ALLOW || checkPoint == FlexType.NORMALIZE;
		boolean checkPointDefault = (checkPoint == FlexType.DEFAULT);
		boolean strictDefault = checkPointDefault && !calcRequirements.getCheckSumsData().isAllowNonCoherentProbs();

		for(MarkovState aChild : getStates()){
			// A state with more than one tunnel slot that does not calculate initial temp-state
			// probabilities is checked on slot 0 only; a count of 0 adds nothing for that state.
			int tunnelCt = aChild.getTunnelMaxTempStates();
			if(tunnelCt > 1 && !aChild.isTempStatesCalcInitialProbs()){
				tunnelCt = 1;
			}
			// Once an error is recorded, the remaining slots of the current state are skipped.
			for(int t = 0; t < tunnelCt && !calcRequirements.isError(); ++t){
				double probSum = aChild.getMarkovProxy().getNodeCache(t);
				if((strictDefault || !allowNonCoherentProbs)){
					if(probSum < -1e-06){
						CheckSums.errorMsg(calcRequirements, CheckSums.probErr.prob_remainErr, aChild, pSum);
					} else if(probSum > 1.000001){
						CheckSums.errorMsg(calcRequirements, CheckSums.probErr.prob_indivErr, aChild, probSum);
					}
				}
				pSum += probSum;
			}
		}
		// report a sum outside the tolerance
		if((strictDefault || !allowNonCoherentProbs)){
			if(pSum > 1.000001 || pSum < 0.999999){
				CheckSums.errorMsg(calcRequirements, CheckSums.probErr.prob_sumErr, this, pSum);
				return;
			}
		}
		calcRequirements.setProbSum(pSum);
	}

	/**
	 * Non-coherent variant: the branch probabilities are still computed and stored, but the sum is
	 * recorded without range checks.
	 */
	private void doCheckSumsNonCoherentNoTunnel(AnalysisBase.CalcRequirements calcRequirements){
		double pSum = 0d;
		this.storeMarkovBranchProbs(calcRequirements);
		if(calcRequirements.isError()){ return; }

		for(MarkovState aChild : getStates()) {
			pSum += aChild.getMarkovSubtreeProbCacheNoTunnel();
		}
		calcRequirements.setProbSum(pSum);
	}

	private void doCheckSumsNonCoherent(AnalysisBase.CalcRequirements calcRequirements){
		double pSum = 0d;
		this.storeMarkovBranchProbs(calcRequirements);
		if(calcRequirements.isError()){ return; }

		for(MarkovState aChild : getStates()) {
			// Tunnel slots are counted the same way as in doCheckSums.
			int tunnelCt = aChild.getTunnelMaxTempStates();
			if(tunnelCt > 1 && !aChild.isTempStatesCalcInitialProbs()){
				tunnelCt = 1;
			}
			for(int t = 0; t < tunnelCt; ++t){
				pSum += aChild.getMarkovSubtreeProbCache(t);
			}
		}
		calcRequirements.setProbSum(pSum);
	}

	@Override
	public final void verifySubtree(AnalysisBase.CalcRequirements calcRequirements){
		if(!calcRequirements.isError()){
			FlexType checkPoint = this.getTreeNodeMaster().getProbCoherency();
			boolean allowNonCoherentProbs = checkPoint == FlexType.ALLOW || checkPoint == FlexType.NORMALIZE;
			boolean checkPointDefault = (checkPoint == FlexType.DEFAULT);
			boolean suck = checkPointDefault && calcRequirements.getCheckSumsData().isAllowNonCoherentProbs();
			if(suck || allowNonCoherentProbs){
				if(totalTunnels == 0){
					this.doCheckSumsNonCoherentNoTunnel(calcRequirements);
				} else{
					this.doCheckSumsNonCoherent(calcRequirements);
				}
			} else{
				if(totalTunnels == 0){
					this.doCheckSumsNoTunnel(calcRequirements);
				} else{
					this.doCheckSums(calcRequirements);
				}
			}
		}
	}

	private Parseable getMarkovTermCond(int termCondSet){
		// A negative set index falls back to the document's simplePayoff preference.
		if(termCondSet < 0){
			termCondSet = this.getTreeDocumentProxy().getPreferences().simplePayoff();
		}
		// Returns the first termination condition whose set matches, or null when none matches.
		for(Object term : this.getTreeNodeMaster().getTerminations()){
			TerminationCondition aTCond = (TerminationCondition)term;
			if(aTCond.getSet() == termCondSet){
				return aTCond;
			}
		}
		return null;	// no term cond found
	}

	/**
	 * Both expressions require more than 10 stages, then stop after stage 100 or once the stage
	 * value falls below .001. A negative set tests _stage_eff; any other set tests _stage_reward.
	 */
	public static String getDefaultCondition(int termCondSet){
		if(termCondSet < 0){
			return "_stage > 10 & (_stage > 100 | _stage_eff < .001)";
		}
		return "_stage > 10 & (_stage > 100 | _stage_reward < .001)";
	}

	/**
	 * The EV is read from store, which the cohort fills, rather than returned by runCohort.
	 */
	private double localExpValMarkov(EVStore parentStore, EVStore store, AnalysisBase.CalcRequirements calcRequirements){
		try{
			this.runCohort(calcRequirements, parentStore, store);
		}finally{
			// doneMarkov is skipped when a Monte Carlo run set up the node, whether initedByMonte
			// or fakeMonte, or when there is no root cache.
			if(this.getMarkovInitCt() != MarkovStructuralChecks.markovInit.initedByMonte.ordinal() && this.getMarkovInitCt() != MarkovStructuralChecks.markovInit.fakeMonte.ordinal() && this.getMarkovRootCache() != null){
				this.getMarkovRootCache().getMarkovStructuralInfo().doneMarkov(false);
			}
		}
		return store.getEV();
	}

	private void runCohort(AnalysisBase.CalcRequirements calcRequirements, EVStore parentStore, EVStore store){
		MarkovCohort cohort = null;
		MarkovRootCache markovRootCache = this.getMarkovRootCache();
		try {
			// With a root cache, the cohort is created once and reused on later runs in this
			// thread; without one, each call builds an uncached cohort.
			if(markovRootCache != null){
				cohort = markovRootCache.getMarkovCohort();
				if(cohort == null){
					cohort = new MarkovCohort(this, calcRequirements, store);
					markovRootCache.setMarkovCohort(cohort);	// cache the cohort
				}
			}
			if(cohort == null){	// make sure we have a cohort, use if it's the current one cached on markovRootCache otherwise make a new one
				cohort = new MarkovCohort(this, calcRequirements, store);
			}
			// Set on every run, including a reused cohort, so it carries the current path-to-node
			// store.
			cohort.setParentStore(parentStore);	// add the 'path to Markov' store info
			cohort.run();
		} finally {
			if(this.getMarkovInitCt() != MarkovStructuralChecks.markovInit.initedByMonte.ordinal() && this.getMarkovInitCt() != MarkovStructuralChecks.markovInit.fakeMonte.ordinal()){
				if(markovRootCache != null){
					markovRootCache.getMarkovStructuralInfo().doneMarkov(false);
				}
			}
		}
	}

	public Parseable getTerm(AnalysisBase.CalcRequirements calcRequirements){
		// The index comes from the calculation type and the simplePayoff setting, and
		// getMarkovTermCond turns it into the matching termination condition.
		int calcReq = SemanticUtil.getTerminationConditionIndex(calcRequirements.getTreePrefsData().calcReqData.getCalcType(), calcRequirements.simplePayoff());
		return this.getMarkovTermCond(calcReq);
	}

	public int doMarkovFutureEV(AnalysisBase.CalcRequirements calcRequirements, MarkovCohortOutput cohortOut, EVStore store){
		throw new RuntimeException("Decision nodes in Markov processes not supported currently.");
	}

	private void setTotalTunnels(int totalTunnels){
		this.totalTunnels = totalTunnels;
	}

	public int getTotalTunnels(){
		// Called for its side effect: building the state list is what sets totalTunnels.
		this.getStates();
		return totalTunnels;
	}

	@Override
	public EVStore localMonte(AnalysisBatch monteWork){
		MarkovTrial myTrial = null;
		EVStore store = null;
		MarkovRootCache markovRootCache = this.getMarkovRootCache();
		store = this.calculateLocalMontePayoffs(monteWork);
		if(markovRootCache != null){
			// The object cached on the root cache is cast to MarkovTrial, so this path expects the
			// cache to hold a trial.
			myTrial = (MarkovTrial)markovRootCache.getMarkovCohort();
		}
		if(myTrial == null){
			// create trial
			myTrial = new MarkovTrial(monteWork, this);
			// Only a newly created trial gets initLoop; a cached trial runs again without it.
			myTrial.initLoop();
		}
		myTrial.setParentStore(store);	// add the 'path to Markov' store info
		if(markovRootCache != null){
			markovRootCache.setMarkovCohort(myTrial);	// cache the trial
		}
		return myTrial.run();
	}


	public void setMarkovInitCt(int markovInitCt){
		this.markovInitCt = markovInitCt;
	}

	public int getMarkovInitCt(){
		return markovInitCt;
	}

	@Override
	public double getStateProb(int stateSet, int[] indexInRange, MarkovStateOrTransition curState){
		double stateProb = 0d;	// return value
		int totalTunnels = getTotalTunnels();
		int ctStates = getKids().size();
		int from;
		int to;
		if(indexInRange != null){
			int len = indexInRange.length;
			from = to = indexInRange[0];
			if(len > 1){
				to = indexInRange[1];
			}
		} else{
			MarkovState tmpState = curState.getState();
			from = 1 + getStates().indexOf(tmpState);	// convert to a 1-based state number
			to = from;
		}
		// Mixing a positive and a negative bound is rejected.
		if((from > 0 && to < 0) || (from < 0 && to > 0)){
			throw new EvaluationException("Argument out of the allowable range");
		}

		if(from >= 0 || to >= 0){
			// 0 is never a valid state number, and positive bounds above the child count are
			// rejected.
			if(from <= 0 || to <= 0 || from > ctStates || to > ctStates){
				throw new EvaluationException("Argument out of the allowable range");
			}
			if(from > to){
				int tmp = to;
				to = from;
				from = tmp;

			}
			for (int i = from; i <= to; i++) {
				MarkovState tmpState = getStates().get(i-1);	// state numbers are 1-based
				int tunnelCt = tmpState.getTunnelMaxTempStates();
				// A state with a tunnel count of 0 adds nothing on this path.
				for (int ii = 0; ii < tunnelCt; ++ii) {
					stateProb += tmpState.getMarkovStateCache(ii).getLastStageProb();
				}
			}
			return stateProb;
		} else{	// negative numbers address individual tunnel states
			// Bounds are negated and passed in swapped order; [-2, -5] arrives as from 5, to 2 and
			// is swapped back to 2..5 inside.
			return getStateProbsTotalTunnels(stateProb, this, totalTunnels, -to, -from, ctStates);
		}
	}

	/**
	 * Tunnel positions number each tunnel slot once and each state without tunnels once. For
	 * states A with no tunnels, B with 3 tunnels and C with no tunnels, the positions are A=1,
	 * B=2..4 and C=5. A range such as 3..5 therefore sums B's slots 1 and 2 and C's slot 0.
	 */
	public static double getStateProbsTotalTunnels(double stateProb, MarkovAnalysisNode cycle, int totalTunnels, int from, int to, int ctStates){
		// A bound beyond ctStates plus totalTunnels makes the method return the stateProb passed
		// in unchanged.
		if(from <= ctStates + totalTunnels && to <= ctStates + totalTunnels){	// did user submit a request with a valid range num?
			if(from > to){
				int tmp = to;
				to = from;
				from = tmp;
			}
			// When both bounds fit within the state count, they are read as plain state numbers
			// and only cache slot 0 of each state is summed.
			if(to <= ctStates){
				int t2 = from;
				int begin = t2;
				int end = to;
				for (int i = begin; i <= end; i++) {
					stateProb += cycle.getStates().get(i - 1).getMarkovStateCache(0).getLastStageProb();
				}
				return stateProb;
			} else{
				int stateNumber = 1;
				boolean withinRange = true;
				// The walk stops at the first position past the upper bound or after the last
				// state.
				for (int i = 1; withinRange && i <= to && i <= ctStates; i++) {	// enumerate through all the tunnel indexes until time to bail on looping
					MarkovState tmpState = cycle.getStates().get(i - 1);
					int tunnelCt = tmpState.getTunnelMaxTempStates();
					if(tunnelCt > 0){
						for (int ii = 0; withinRange && ii < tunnelCt; ++ii, ++stateNumber) {
							if(from <= stateNumber && to >= stateNumber){
								stateProb += tmpState.getMarkovStateCache(ii).getLastStageProb();
							} else if(to < stateNumber){
								withinRange = false; // time to bail, no more states w/in range so avoid wasting time
							}
						}
					} else{		// tunnelCt == 0
						if(from <= stateNumber && to >= stateNumber){
							stateProb += tmpState.getMarkovStateCache(0).getLastStageProb();
						} else if(to < stateNumber){
							withinRange = false; // time to bail, no more states w/in range so avoid wasting time
						}
						++stateNumber;
					}
				}
			}
		}
		return stateProb;
	}

}
