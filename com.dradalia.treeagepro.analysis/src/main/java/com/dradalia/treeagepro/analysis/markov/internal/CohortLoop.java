package com.dradalia.treeagepro.analysis.markov.internal;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateCache;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalData;
import com.dradalia.treeagepro.analysis.threads.ThreadLocalStorage;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * State object for running the main cohort loop.
 */
public final class CohortLoop {
	/**
	 * Number of stored cycle rewards a WCC cache must hold before doWCCApproximation runs; that
	 * method handles only a size of 2 and throws for any other.
	 */
	public static final int WCC_ORDER = 2;

	/**
	 * Temporary "Total" accumulator -- always discounted
	 */
	private final EVStore tmpVals;

	/**
	 * Temporary "Total" accumulator -- not discounted
	 */
	private EVStore undiscountedTmpVals;

	private final MarkovCohort markovCohort;
	private final List<MarkovStateCache> stateCaches;
	private boolean needToResample;
	private double minStateProb;
	private final MarkovKeywords keywords;

	/**
	 * Create an object which encapsulates the main Markov cohort loop. 
	 * 
	 * @param markovCohort the active Markov cohort to use. Cannot be null.
	 */
	CohortLoop(MarkovCohort markovCohort) {
		this.markovCohort = markovCohort;
		this.tmpVals = markovCohort.cr.createEVStore();
		this.stateCaches = getMarkovStateCaches();
		this.keywords =  new MarkovKeywords(markovCohort.cr);
	}

	/**
	 * Run the main cohort loop.
	 * Like other "analyze" methods, this method returns false if there is an
	 * error condition that indicates the analysis aborted or needed input.
	 *
	 * @return true if no error
	 */
	boolean run() {

		// Created only for the extended report. When it is null, every use below skips the
		// undiscounted copy.
		this.undiscountedTmpVals = markovCohort.cr.getMarkovInfoData().extendedReport
			? new SimpleEVStore(tmpVals.getExtraValuesLength())
			: null;

		markovCohort.cr.resetTreeGlobalsCache();
		markovCohort.treeGlobalsCache = markovCohort.cr.getTreeGlobalsCacheCurrent();
		// Resampling per stage is needed only when the tree has sample distributions and stage
		// samplers are configured.
		this.needToResample = !markovCohort.treeGlobalsCache.noSampleDists() && markovCohort.cr.getSimInfoData().hasStageSamplers();
		this.minStateProb = markovCohort.minfo.markovStateProbMin();

		if ((markovCohort.cyclesMDP > 0) && markovCohort.cr.isError()) {
			markovCohort.msi.doneMarkov(false);
			return false;
		}

		// Clears probabilities for every cache, tunnel caches included, before the initial reward
		// seeds them from the subtree probabilities.
		for (MarkovStateCache cache : stateCaches) {
			cache.setLastStageProb(cache.setAccumProb(0.0));
		}

		// Short-circuit: the resample runs only when needed, and only an error raised by it aborts
		// the run.
		if (this.needToResample && AnalysisUtilities.resampleMarkovDists(markovCohort.cr) && markovCohort.cr.isError()) {
			markovCohort.msi.doneMarkov(true);
			return false;
		}
		
		// Terminating before the first cycle returns here without calling resetTreeGlobalsCache or
		// doneMarkov.
		if (markovCohort.checkTerminatingCondition()) {
			//XXX: semantics of this return value are unclear
			//XXX: In this case, is the value meaningful, or does it just mean
			//XXX: "there is not an error"?  Presumably calling methods should
			//XXX: check error flags.
			return !markovCohort.cr.isError();
		}

		keywords.evaluatePreCohortCycle();
		if (markovCohort.cr.isError()) {
			return false;
		}

		// The first listed type must be STARTUP_WCC_REWARD or INITIAL_REWARD. getReward checks
		// only rewardType[0] to seed state probabilities and verify microsim probabilities.
		if (markovCohort.calcReqData.isWCC()) {
			getReward(new MarkovState.MarkovStateRewardType[] {
				MarkovState.MarkovStateRewardType.STARTUP_WCC_REWARD,
				MarkovState.MarkovStateRewardType.CYCLE_REWARD,
				MarkovState.MarkovStateRewardType.EVENT_REWARD
			});
		} else {
			getReward(new MarkovState.MarkovStateRewardType[] {
				MarkovState.MarkovStateRewardType.INITIAL_REWARD
			});
		}

		if (markovCohort.cr.isError()) {
			return false;
		}

		markovCohort.treeGlobalsCache.updateTotalReward();

		// doIncrementalStages returns true on error, so a false rc means the loop stopped on
		// cancellation or the terminating condition.
		boolean rc = doIncrementalStages();

		if (!rc && !markovCohort.cr.isError()) {

			// A false result from the cancellation check ends the run before the final reward and
			// doneMarkov.
			if (!markovCohort.td.checkMonitorIsCancelled(markovCohort.cr, markovCohort.markov)) {
				return false;
			}

			// do last stage only accumulator update
			markovCohort.treeGlobalsCache.updateLastReward();
			// The last stage's current reward must be rolled over and cleared before the final
			// reward is added.
			markovCohort.treeGlobalsCache.resetCurrentReward();

			if (markovCohort.calcReqData.isWCC()) {
				// The final WCC cycle reward is not added to state rewards, but the WCC
				// approximation still adds to the totals.
				getLastCycleReward();
			} else {
				getReward(new MarkovState.MarkovStateRewardType[] { MarkovState.MarkovStateRewardType.FINAL_REWARD });
			}

			markovCohort.treeGlobalsCache.updateTotalReward();

			if (markovCohort.cr.isCE()) {
				markovCohort.treeGlobalsCache.calcTotalRewardRatio();
			}

			// Store the total reward

			markovCohort.output.set(markovCohort.treeGlobalsCache.getIdentifierTables().mTotalRwd);

			if (markovCohort.mgraph != null) {
				// Save the graph data
				markovCohort.mgraph.addGraphData(markovCohort.markov, markovCohort.calcReqData.isWCC());
			}
		}

		markovCohort.cr.resetTreeGlobalsCache();
		// The flag passed is true only when the Markov node was initialised by Monte Carlo or fake
		// Monte.
		markovCohort.msi.doneMarkov(markovCohort.markov.getMarkovInitCt() == MarkovStructuralChecks.markovInit.initedByMonte.ordinal() ||
									markovCohort.markov.getMarkovInitCt() == MarkovStructuralChecks.markovInit.fakeMonte.ordinal());

		return !markovCohort.cr.isError();
	}

	/**
	 * Runs stages until an error, a cancel, or the terminating condition. Returns true only on
	 * error.
	 */
	private boolean doIncrementalStages() {
		// iterate through each stage of the tree
		int stage = 0;
		IProgressMonitor dlgProgress = null;
		int monitorTicks = 0;
		int tickInterval = 2;

		if (markovCohort.mgraph != null) {
			dlgProgress = markovCohort.mgraph.getMonitor();
		}

		do {

			// Each stage's accumulated probability starts at zero. pushNewStateProbs later copies
			// it into the last-stage probability.
			for (MarkovStateCache cache: stateCaches) {
				cache.setAccumProb(0.0);
			}

			for (MarkovState state : markovCohort.getStates()) {
				MarkovStateImpl concreteState = (MarkovStateImpl)state;
				MarkovSubtreeNode markovProxy = concreteState.getMarkovProxy();
				// A terminal state only pushes its jump probability. Its subtree is never walked.
				if (markovProxy.getType() == NodeType.TERMINAL_NODE) {
					concreteState.pushJumpProb(markovCohort.cr, false, minStateProb);
					if (markovCohort.cr.isError()) {
						break;
					}
					// state is terminal -- don't need to walk to it
					continue;
				}

				int tunnels = concreteState.getTunnelMaxTempStates();

				// The negated >= also skips a state whose probability is NaN. Entry states and
				// tunnelled states are never skipped here.
				if (!markovCohort.cr.getMarkovInfoData().extendedReport && 
					!(concreteState.getMarkovStateCacheNoTunnel().getLastStageProb() >= minStateProb) &&
					!(markovCohort.doTunnels && (tunnels > 1)) && !concreteState.isEntryState()) {

					// state probability is too low and its losing nature would cause
					// the accumulator to become negative -- but if the state is an
					// entry state, it has an arbitrary loss!
					continue;
				}

				markovCohort.treeGlobalsCache.setCurrentState(concreteState);

				if (markovCohort.doTunnels && (tunnels > 1)) {
					for (int t = 0; t < tunnels; t++) {

						// Each tunnel is walked on its own probability, and the tunnel index is
						// reset to 0 after each walk.
						if (markovCohort.cr.getMarkovInfoData().extendedReport || (concreteState.getMarkovStateCache(t).getLastStageProb() >= minStateProb)) {

							markovCohort.treeGlobalsCache.setMarkovTunnel(t);

							CheckSums.verifyProbs(markovCohort.cr, markovProxy, CheckSums.SubtreeMarkovType.IN_MARKOV_SUBTREE, CheckSums.CheckGenerations.ALL_GENERATIONS, false);

							markovCohort.treeGlobalsCache.setMarkovTunnel(0);
						}
					}
				} else {
					markovCohort.treeGlobalsCache.setCurrentState(concreteState);
					CheckSums.verifyProbs(markovCohort.cr, markovProxy, CheckSums.SubtreeMarkovType.IN_MARKOV_SUBTREE, CheckSums.CheckGenerations.ALL_GENERATIONS, false);
				}

				if (markovCohort.cr.isError()) {
					break;
				}
			}

			// Clears the current state even when the loop above broke on error.
			markovCohort.treeGlobalsCache.setMarkovTunnel(0);
			markovCohort.treeGlobalsCache.setCurrentState(null);

			if (markovCohort.cr.isError()) {
				// if overall state error flag set, then exit...
				break;
			}

			// save stage data (if result graphs requested)

			if (markovCohort.mgraph != null) {
				markovCohort.mgraph.addGraphData(markovCohort.markov, false);
				// update the progress dialog
				if (dlgProgress != null) {

					// Progress is reported every 2 stages, then every 5 after stage 50, every 50
					// after 200 and every 500 after 1000. For example, stages 0 to 50 report 2
					// ticks at a time.
					if (++monitorTicks == tickInterval) {
						dlgProgress.worked(monitorTicks);
						if (tickInterval == 2 && stage > 50) {
							tickInterval = 5;
						} else if (tickInterval == 5 && stage > 200) {
							tickInterval = 50;
						} else if (tickInterval == 50 && stage > 1000) {
							tickInterval = 500;
						}
						monitorTicks = 0;
						dlgProgress.setTaskName("Stage " + stage);
					}

					// Cancelling breaks without an error flag, so run goes on to the final-stage
					// step.
					if (dlgProgress.isCanceled()) {
						dlgProgress.setTaskName("... ANALYSIS CANCEL REQUESTED");
						break;
					}
				}
			}

			// increment to the next stage

			pushNewStateProbs();

			// The stage's reward is rolled into the last reward before the next stage's rewards
			// are computed.
			markovCohort.treeGlobalsCache.updateLastReward();
			markovCohort.treeGlobalsCache.resetCurrentReward();

			if (markovCohort.cr.getMarkovInfoData().extendedReport) {
				((ThreadLocalData) ThreadLocalStorage.getData(markovCohort.markov.getTreeDocumentProxy())).getMarkovTransitionCacheList().clear();
			}

			keywords.evaluatePostCohortCycle();
			if (markovCohort.cr.isError()) {
				break;
			}

			// The stage counter advances after the post-cycle keywords and before the resample and
			// terminating checks.
			++stage;
			markovCohort.treeGlobalsCache.setMarkovStage(stage);

			// Precedence gives (resample needed && resampled && error) || terminating, so the
			// resample runs before the terminating check.
			if (this.needToResample && AnalysisUtilities.resampleMarkovDists(markovCohort.cr) &&
				markovCohort.cr.isError() || markovCohort.checkTerminatingCondition()) {
				break;
			}

			keywords.evaluatePreCohortCycle();
			if (markovCohort.cr.isError()) {
				break;
			}

			if (markovCohort.calcReqData.isWCC()) {
				getReward(new MarkovState.MarkovStateRewardType[] {
					MarkovState.MarkovStateRewardType.CYCLE_REWARD,
					MarkovState.MarkovStateRewardType.EVENT_REWARD
				});
			} else {
				getReward(new MarkovState.MarkovStateRewardType[] {
					MarkovState.MarkovStateRewardType.INCREMENTAL_REWARD
				});
			}

			markovCohort.treeGlobalsCache.updateTotalReward();

		} while (!markovCohort.cr.isError());

		return markovCohort.cr.isError();
	}

	/**
	 * For each state, in state order: the untunnelled cache, then tunnel caches 1 to tunnels when
	 * tunnelling applies.
	 */
	private List<MarkovStateCache> getMarkovStateCaches() {
		List<MarkovStateCache> markovCaches = new ArrayList<MarkovStateCache>();

		for (MarkovState state : markovCohort.getStates()) {
			markovCaches.add( state.getMarkovStateCacheNoTunnel() );
			int tunnels = state.getTunnelMaxTempStates();
			if (markovCohort.doTunnels && tunnels > 1) {
				// add the tunnel caches
				for (int t = 1; t <= tunnels; t++) {
					markovCaches.add( state.getMarkovStateCache(t) );
				}
			}
		}
		return markovCaches;
	}

	/**
	 * The probability accumulated during this stage becomes the weight for the next stage's
	 * rewards.
	 */
	private void pushNewStateProbs() {

		for (MarkovStateCache cache : stateCaches) {
			cache.setLastStageProb(cache.getAccumProb());
		}
	}

	private void getLastCycleReward() {
		// the last cycle reward is not accumulated into the state rewards
		getReward(false, MarkovState.MarkovStateRewardType.CYCLE_REWARD);
	}

	private void getReward(MarkovState.MarkovStateRewardType... rewardType) {
		// by default, accumulate state rewards always
		getReward(true, rewardType);
	}

	/**
	 * rewardType must not be empty, since element 0 is read. If the microsim probability check
	 * fails for an initial type, no reward is computed.
	 */
	private void getReward(boolean accumulateState, MarkovState.MarkovStateRewardType... rewardType) {

		if (rewardType[0] == MarkovState.MarkovStateRewardType.INITIAL_REWARD || rewardType[0] == MarkovState.MarkovStateRewardType.STARTUP_WCC_REWARD) {
			if (!CheckSums.verifyProbsMarkovMicrosim(markovCohort.cr, markovCohort.markov)) {
				return;
			}
		}

		for (MarkovState state : markovCohort.getStates()) {

			if (markovCohort.cr.isError()) {
				break;
			}

			calcStateReward(state, rewardType, accumulateState, minStateProb);
		}

		markovCohort.treeGlobalsCache.setMarkovTunnel(0);
		markovCohort.treeGlobalsCache.setCurrentState(null);
	}

	/**
	 * Calculate the markov state reward at each stage into the accumulation globals
	 * and the state's stateRwd array.
	 *
	 * @param state State representing state of cohort.
	 * @param accumulateState If true, accumulate reward.
	 */

	private void calcStateReward(MarkovState state, MarkovState.MarkovStateRewardType[] rewardType, boolean accumulateState, double minStateProb) {

		// if doing tunnels, then for each tunnel:

		boolean justDoTunnels = markovCohort.doTunnels && (state.getTunnelMaxTempStates() > 1);

		// An untunnelled state runs the loop once, against its untunnelled cache.
		final int tunnelCount = justDoTunnels ? state.getTunnelMaxTempStates() : 1;

		markovCohort.treeGlobalsCache.setCurrentState(state);

		for (int tunnelIndex = 0; tunnelIndex < tunnelCount; tunnelIndex++) {

			markovCohort.treeGlobalsCache.setMarkovTunnel(tunnelIndex);

			MarkovStateCache cache = justDoTunnels ? state.getMarkovStateCache(tunnelIndex) : state.getMarkovStateCacheNoTunnel();

			if (rewardType[0] == MarkovState.MarkovStateRewardType.INITIAL_REWARD || rewardType[0] == MarkovState.MarkovStateRewardType.STARTUP_WCC_REWARD) {
				// Initial types seed both probabilities from the subtree probability cache for
				// this tunnel and clear the WCC cycle-reward history.
				cache.setLastStageProb( cache.setAccumProb(state.getMarkovSubtreeProbCache(tunnelIndex)) );
				cache.resetCycleRewards();
			}

			double lastStageProb = cache.getLastStageProb();

			// push accumulated WCC cycle reward onto WCC round robin array of cycle rewards (if doing WCC)
			if (markovCohort.calcReqData.isWCC()) {
				// Must precede the CYCLE_REWARD write below, which overwrites the first entry of
				// cycleRewards.
				cache.pushCycleReward();
			}

			// Per-stage stores are cleared. totalRwd and cycleRewards are not, and carry across
			// stages.
			cache.stateReward.reset();

			if (cache.stateRewardFullUndiscounted != null) {
				cache.stateRewardFullUndiscounted.reset();
			}

			if (cache.stateRewardFullDiscounted != null) {
				cache.stateRewardFullDiscounted.reset();
			}

			cache.startupReward.reset();
			cache.eventReward.reset();

			if (cache.eventRewardFullUndiscounted != null) {
				cache.eventRewardFullUndiscounted.reset();
			}

			if (cache.eventRewardFullDiscounted != null) {
				cache.eventRewardFullDiscounted.reset();
			}

			cache.startupEventReward.reset();
			cache.transitionReward.reset();
			cache.stageRwd.reset();

			// Strictly greater: a state exactly at the minimum is still walked above but earns no
			// reward here.
			if (lastStageProb > minStateProb) { // only do if state probability > minimum cohort probability

				for (MarkovState.MarkovStateRewardType markovStateRewardType : rewardType) {

					// tmpVals is shared and overwritten for each reward type. The extended-report
					// copies below take it before it is probability-weighted.
					markovCohort.calcMarkovReward(state, tmpVals, undiscountedTmpVals, markovStateRewardType);
					if (markovCohort.cr.isError()) {
						// some unrecoverable error -> quit processing
						return;
					}
					if (markovCohort.cr.getMarkovInfoData().extendedReport) {
						if (markovStateRewardType == MarkovState.MarkovStateRewardType.CYCLE_REWARD) {
							if ((undiscountedTmpVals != null) && cache.cycleRewardFullUndiscounted != null) {
								cache.cycleRewardFullUndiscounted.set(undiscountedTmpVals);
							}
							if (cache.cycleRewardFullDiscounted != null) {
								cache.cycleRewardFullDiscounted.set(tmpVals);
							}
						} else if (markovStateRewardType == MarkovState.MarkovStateRewardType.EVENT_REWARD) {
							if ((undiscountedTmpVals != null) && cache.eventRewardFullUndiscounted != null) {
								cache.eventRewardFullUndiscounted.set(undiscountedTmpVals);
							}
							if (cache.eventRewardFullDiscounted != null) {
								cache.eventRewardFullDiscounted.set(tmpVals);
							}
						} else {
							if (accumulateState) {  // only if this is later reported
								if ((undiscountedTmpVals != null) && cache.stateRewardFullUndiscounted != null) {
									cache.stateRewardFullUndiscounted.incr(undiscountedTmpVals);
								}
								if (cache.stateRewardFullDiscounted != null) {
									cache.stateRewardFullDiscounted.incr(tmpVals);
								}
							}
						}
					}

					// This assumes that rewards are computed in order, but not
					// across calls to calcReward
					// (ala STARTUP_WCC_REWARD then CYCLE_REWARD)

					tmpVals.multBy(lastStageProb); // incorporate state probability at that stage
					
					// Weighted example: a reward of 10 at a probability of 0.25 adds 2.5 to each
					// accumulator.
					if (accumulateState) {
						
						markovCohort.treeGlobalsCache.incrCurrentReward(tmpVals);
						cache.stateReward.incr(tmpVals);
						cache.stageRwd.incr(tmpVals);
						cache.totalRwd.incr(tmpVals);
						
						if (markovStateRewardType == MarkovState.MarkovStateRewardType.STARTUP_WCC_REWARD) {
							cache.startupReward.incr(tmpVals);
						}
						if (markovStateRewardType == MarkovState.MarkovStateRewardType.EVENT_REWARD) {
							cache.eventReward.incr(tmpVals);
						}
						if ((markovStateRewardType == MarkovState.MarkovStateRewardType.STARTUP_WCC_REWARD) || (markovStateRewardType == MarkovState.MarkovStateRewardType.EVENT_REWARD)) {
							cache.startupEventReward.incr(tmpVals);
						}
					}

					if (markovStateRewardType == MarkovState.MarkovStateRewardType.CYCLE_REWARD) {
						// Stored even when accumulateState is false, so the final WCC cycle still
						// feeds the approximation.
						cache.cycleRewards.getFirst().set(tmpVals);
					}
				}
			} else {
				// Below the minimum, rewards are computed only for the extended report. They are
				// never weighted or added to totals.
				if (accumulateState && markovCohort.cr.getMarkovInfoData().extendedReport) {
					// still need to support the extended report for these
					for (MarkovState.MarkovStateRewardType markovStateRewardType : rewardType) {
						markovCohort.calcMarkovReward(state, tmpVals, undiscountedTmpVals, markovStateRewardType);
						if (markovCohort.cr.isError()) {
							return;
						}
						if (markovStateRewardType == MarkovState.MarkovStateRewardType.CYCLE_REWARD) {
							if (undiscountedTmpVals != null) {
								cache.cycleRewardFullUndiscounted.set(undiscountedTmpVals);
							}
							cache.cycleRewardFullDiscounted.set(tmpVals);
						} else if (markovStateRewardType == MarkovState.MarkovStateRewardType.EVENT_REWARD) {
							if (undiscountedTmpVals != null) {
								cache.eventRewardFullUndiscounted.set(undiscountedTmpVals);
							}
							cache.eventRewardFullDiscounted.set(tmpVals);
						}
					}
					if (accumulateState) {
						if (undiscountedTmpVals != null) {
							cache.stateRewardFullUndiscounted.incr(undiscountedTmpVals);
						}
						cache.stateRewardFullDiscounted.incr(tmpVals);
					}
				}
			}

			// check if we do WCC approximation between two values
			// and accumulate WCC global value
			
			if (markovCohort.calcReqData.isWCC() && (cache.cycleRewards.size() == WCC_ORDER)) {  // number of rounds is WCC order
				doWCCApproximation(cache.cycleRewards);

				// accumulate WCC approximate total rewards
				markovCohort.treeGlobalsCache.incrTotalReward(tmpVals);
				cache.totalRwd.incr(tmpVals);

				if (markovCohort.mgraph != null) {
					// Save the graph data for this state
					markovCohort.mgraph.adjustGraphDataWCC(tmpVals, state, cache, tunnelIndex);
				}
			}
		} // tunnels
	}

	private void doWCCApproximation(List<EVStore> cycleReward) {
		switch (cycleReward.size()) {
		case 2: { // do WCC first order approximation
			EVStore cRWD2 = cycleReward.get(1);
			EVStore cRWD1 = cycleReward.get(0);
			// Correction is the midpoint minus entry 1. For example, entries 6 and 4 give (4+6)/2
			// - 4 = 1.
			tmpVals.setEV( firstOrderApproximation(cRWD2.getEV(), cRWD1.getEV()) - cRWD2.getEV());
			tmpVals.setCost( firstOrderApproximation(cRWD2.getCost(), cRWD1.getCost()) - cRWD2.getCost());
			tmpVals.setEff( firstOrderApproximation(cRWD2.getEff(), cRWD1.getEff()) - cRWD2.getEff());
			// Bounded by the shorter store, so extra values present only in tmpVals keep their
			// prior contents.
			for (int i = 0; i < Math.min(tmpVals.getExtraValuesLength(), cRWD2.getExtraValuesLength()); i++) {
				tmpVals.setExtraValue(i, firstOrderApproximation(cRWD2.getExtraValue(i), cRWD1.getExtraValue(i)) - cRWD2.getExtraValue(i) );
			}
			break;
		}
		default:
			throw new UnsupportedOperationException("Higher order WCC approximation is not supported yet");
		}
	}

	private static double firstOrderApproximation(double value1, double value2) {
		return (value1 + value2) / 2.0;
	}
}
