package com.dradalia.treeagepro.analysis.markov.microsimulation;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.markov.internal.DESJumpTransition;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovJumpTransition;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovTransition;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.internal.TimeSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.analysis.util.internal.CheckSums;
import com.dradalia.treeagepro.core.analysis.EVStore;

/**
 * MicrosimLoop for Markov Models.
 */
public class MicrosimLoop {

  final MarkovTrial markovTrial;
  TreeGlobalsCache tgc;
  IdentifierTables identifierTables;
  final boolean needToResample;

  /**
   * Time Report reporting object to update the internal Time Report reporting
   * with the global trackers and time data encountered on this loop
   */
  TimeDataWriter timeDataWriter;

  MarkovState currentState;

  // temp values (to avoid garbage collect when updating rewards)
  private final EVStore tmpVals;

  MicrosimLoop(final MarkovTrial markovTrial) {
    this.markovTrial = markovTrial;
    // resampling is only needed when there are per-patient or stage samplers
    needToResample = (markovTrial.monteSamplingUtil != null &&
        (markovTrial.monteSamplingUtil.countPerPatientSamplers() > 0 ||
            !markovTrial.cr.getSimInfoData().stageSamplers.isEmpty()));
    // A scratch buffer reused by several reward methods. Its contents are valid only until the
    // next of those methods runs.
    tmpVals = markovTrial.cr.createEVStore();
    timeDataWriter = new TimeDataWriter(markovTrial.batch.getAnalysisProcessor());
  }

  boolean doLoop() {
    // reset TreeGlobals cache and start the trial
    markovTrial.cr.resetTreeGlobalsCache();
    tgc = markovTrial.cr.getTreeGlobalsCacheCurrent();
    tgc.resetGlobalTrackers();
    
    // Global trackers are reset before the root's tracker actions run.
    doTrackerActions(markovTrial.markov);
    
    // mark the trial as running
    tgc.runningTrial = true;
    
    identifierTables = tgc.getIdentifierTables();

    markovTrial.cr.getPrefs().getTreePreferencesCache().get("time_events");
    timeDataWriter.checkTimeReports(identifierTables, markovTrial);

    // A failed resample ends the trial with false.
    if (!markovTrial.cr.isError() && needToResample) {
      boolean resampled = AnalysisUtilities.resampleMarkovDists(markovTrial.cr);
      if (!resampled)
        return false;
    }

    // When the trial ends before any state is picked, output is not set.
    if(markovTrial.hasTerm && markovTrial.checkTerminatingCondition()) {
      return !markovTrial.cr.isError();
    }

    if(!pickStartingState()) {
      return false;
    } else if(!processStartingState()) {
      return false;
    }

    // doIncrementalStages returns true on failure. A failure that has not already been recorded on
    // cr, such as a failed resample, gets a generic error here.
    if (doIncrementalStages() && !markovTrial.cr.isError()) {
      markovTrial.cr.setError("Error in microsimulation loop", markovTrial.markov);
      return false;
    }

    // we have reached the absorbing state
    // do final rewards and tracker and time data reporting
    calculateFinalReward();

    // calculateFinalReward must run first, because it folds the last stage into mTotalRwd.
    markovTrial.output.set(identifierTables.mTotalRwd);

    if (markovTrial.cr.isCE()) {
      markovTrial.output.calcRatio();
    }

    return true;
  }

  private NodeSubtype getRootNodeSubtype() {
    return currentState.getMarkovRoot().getTreeNodeFacade().getTreeNodeMaster().getNodeSubtype();
  }

  /** 
   * main loop for Markov Microsimulation trial, only terminated when the 
   * microsimulation trial reaches and absorbing state or when an error occurs
   */
  private boolean doIncrementalStages() {
    // Order per stage: move to the next state while tolls accrue, then fold the stage reward into
    // the total, advance the stage, resample, then stop or compute the new state's reward. That
    // reward is totalled only on the next pass or in calculateFinalReward.
    for (;;) {
      // state at this stage
      // pick next state
      pickNextState(currentState);

      if (markovTrial.cr.isError())
        return true;

      updateRewards();

      tgc.incrMarkovStage();

      // check for resampling
      if (needToResample) {
        final boolean resampled = AnalysisUtilities.resampleMarkovDists(markovTrial.cr);
        if (!resampled)
          return true;
      }
      
      // check for absorbing state
      if (currentState.isAbsorbingState()) {
        return markovTrial.cr.isError();
      }

      if(markovTrial.hasTerm && markovTrial.checkTerminatingCondition()) {
        return markovTrial.cr.isError();
      }

      // check for pre-stage data
      preStage(currentState);
      // The loop continues until an absorbing state, the terminating condition or an error. The
      // return value is true only on error.
      if (!markovTrial.cr.isError())
        continue;

      return markovTrial.cr.isError();
    }
  }

  protected void preStage(final MarkovStateOrTransition markovMicrosimData) {
    // check for resampling
    AnalysisUtilities.resampleNodeDistributions(markovMicrosimData.getTreeNode().getTreeNodeMaster(), markovTrial.cr);

    // calculate prestage data
    if (markovMicrosimData instanceof MarkovState) {
      calculateIncrementalReward((MarkovState)markovMicrosimData);
    } else { // must be MarkovTransition (or subclass DESJumpTransition)
      calcToll(markovMicrosimData);
    }

    // save these rewards and Xtra rewards (except TimeParallelProcessors, which do
    // their updateRewardsX where they are invoked below
    if(!(markovMicrosimData.getMarkovProxy() instanceof TimeSubtreeNode)) {
      identifierTables.mCurrentRwdX.set(identifierTables.mCurrentRwd);
      updateRewardsX(true);
    }
  }

  /** update running rewards */
  protected void updateRewards() {
    // mLastRwd must be copied before the reset so that it keeps this stage's reward.
    identifierTables.mLastRwd.set(identifierTables.mCurrentRwd);
    identifierTables.mTotalRwd.incr(identifierTables.mCurrentRwd);
    identifierTables.mCurrentRwd.reset();
  }

  /**
   * reset=true starts mLastRwdX from this reward, and false adds to it. currentEventReward and
   * currentTimeReward must be filled before the call, since they are cleared afterwards.
   */
  protected void updateRewardsX(final boolean reset) {
    identifierTables.mNodeRwdX.set(identifierTables.mCurrentRwdX, markovTrial.calcReqData);
    if(reset) {
      identifierTables.mLastRwdX.set(identifierTables.mCurrentRwdX, markovTrial.calcReqData);
    }
    else {
      identifierTables.mLastRwdX.incr(identifierTables.mCurrentRwdX, markovTrial.calcReqData);
    }
    identifierTables.mTotalRwdX.incr(identifierTables.mCurrentRwdX, markovTrial.calcReqData);
    identifierTables.totalEventRewardX.incr(identifierTables.currentEventReward, markovTrial.calcReqData);
    identifierTables.totalTimeRewardX.incr(identifierTables.currentTimeReward, markovTrial.calcReqData);

    // reset the current rewards
    identifierTables.mCurrentRwdX.reset();
    identifierTables.currentEventReward.reset();
    identifierTables.currentTimeReward.reset();
  }
  
  protected void setCurrentState(final MarkovState state) {
    currentState = state;
    tgc.setCurrentState(currentState);
  }

  /**
   * This overload is chosen when the argument's static type is MarkovStateOrTransition, as in
   * pickNextState. It needs currentState to be non-null to read the root subtype. For any other
   * root subtype currentState stays unchanged.
   */
  private void setCurrentState(final MarkovStateOrTransition stateOrTrans) {

    final boolean isDesNode = getRootNodeSubtype() == NodeSubtype.DES_NODE;

      // A null root subtype means a continuous model. Here the terminal node must be a
      // MarkovJumpTransition, or the cast fails.
      if (getRootNodeSubtype() == null) {
        final MarkovState jumpNode = ((MarkovJumpTransition)stateOrTrans).getJumpNode();
        verifyJumpNotEntry(stateOrTrans, jumpNode);
        setCurrentState(jumpNode);
      } else if (isDesNode) {
        final MarkovState jumpNode = ((DESJumpTransition)stateOrTrans).getJumpNode();
        verifyJumpNotEntry(stateOrTrans, jumpNode);
        setCurrentState(jumpNode);
      }
  }

  private void verifyJumpNotEntry(final MarkovStateOrTransition stateOrTrans, final MarkovState jumpNode) {
    final MarkovSubtreeNode jumpNodeProxy = jumpNode.getMarkovProxy();
    if(jumpNodeProxy.getSubtype() == NodeSubtype.ENTRY_NODE) {
      final String msg = "Cannot jump to Entry node";
      markovTrial.cr.setError(msg, stateOrTrans.getMarkovProxy().getTreeNodeMaster());
    }
  }

  /* pick starting state, set currentState to it, return true if no error */
  boolean pickStartingState() {
    // One draw picks the state by cumulative probability. The draw is consumed even when the
    // probability check below fails.
    final double r = markovTrial.rg.rand();
    // do any starting state selection etc, then set and return true if OK
    double sum = 0.0;
    // check sums before we do any cache-calcs
    if (!CheckSums.verifyProbsMarkovMicrosim(markovTrial.cr, markovTrial.markov)) {
      setCurrentState(null);
      return false;
    }

    for(final MarkovState aState : markovTrial.getStates()) {
      int iters = aState.getTunnelMaxTempStates();

      if (iters > 1 && !aState.isTempStatesCalcInitialProbs())
        iters = 1;

      // With tunnel cells, cells 1..iters are summed and cell 0 is skipped. For example, iters 3
      // reads cells 1, 2 and 3; iters 1 reads only cell 0.
      for (int j = 0; j < iters; j++) {
        int jShift = j;
        // with several tunnel states, skip the zeroth cell (the primary
        // state) and start with the second cell
        if (iters > 1)
          ++jShift;
        sum += aState.getMarkovSubtreeProbCache(jShift);
        if (r < sum) {
          // found it - time to update our currentState and return
          markovTrial.batch.
            debugPaneUserInfo.pickOne(aState.getMarkovProxy(), 0, r,
                markovTrial.batch.tgc.getCurTrial());
          setCurrentState(aState);
          return true;
        }
      }
    }

    // shouldn't get to this point, but if we do set currentState to null
    setCurrentState(null);
    return true;
  }

  /* resample starting state as needed, calculate initial rewards,
   * save the Xtra rewards, return false if an error occurred
   */
  boolean processStartingState() {
    // check resampling for currentState
    AnalysisUtilities.resampleNodeDistributions(currentState.getTreeNode().getTreeNodeMaster(), markovTrial.cr);

    calculateInitialReward();

    if (markovTrial.cr.isError())
      return false;
    
    // save these rewards and Xtra rewards (except TimeParallelProcessors, which do
    // their updateRewardsX where they are invoked below
    if(!(currentState.getMarkovProxy() instanceof TimeSubtreeNode)) {
      identifierTables.mCurrentRwdX.set(identifierTables.mCurrentRwd);
      updateRewardsX(true);				
    }

    return true;
  }

  MarkovStateOrTransition pickOneKid(final MarkovSubtreeNode mst) {
    return markovTrial.selectRandomKid(mst, identifierTables);
  }

  void pickNextState(final MarkovStateOrTransition markovMicrosimData) {
    MarkovStateOrTransition nextSMD = markovMicrosimData;

    if (nextSMD instanceof MarkovState) {
      final MarkovState ms = (MarkovState) nextSMD;
      if (ms.isAbsorbingState())
        return;
    }


    // The first pass handles the current state itself. Each later pass descends one random child
    // until a terminal node is reached. Tolls along the path accumulate into mLastRwdX through
    // updateRewardsX(false).
    while (!markovTrial.cr.isError()) {
      final MarkovSubtreeNode mst = nextSMD.getMarkovProxy();
      timeDataWriter.reportGlobalTrackerData(nextSMD, identifierTables);

      // Time subtree nodes run their tracker actions inside calcToll and the reward methods
      // instead.
      if (!(mst instanceof TimeSubtreeNode))
        doTrackerActions(mst);


      // For continuous WCC, the half-cycle reward of the jump target is charged to the stage being
      // left.
      if(markovTrial.cr.isWCC() && getRootNodeSubtype() == null && mst.getType() == NodeType.TERMINAL_NODE) {
        calculateCycleRewardBeforeJump(nextSMD);
      }

      // calculate next state
      if (mst.getSubtype() == NodeSubtype.STOP_NODE) {	// short circuit
        if(handleStopNode(nextSMD)) {
          return;
        }
      }

      timeDataWriter.reportTimeData(nextSMD, identifierTables, getRootNodeSubtype());

      if (mst.getType() == NodeType.TERMINAL_NODE)
        break;

      // subtree probabilities are not verified here for time subtree nodes
      final boolean checkProbs = !(mst instanceof TimeSubtreeNode);


      if (checkProbs && !CheckSums.verifyProbsMarkovMicrosim(markovTrial.cr, mst))
        return;

      nextSMD = pickOneKid(mst);
      if (nextSMD == null)
        return;

      // check resampling
      AnalysisUtilities.resampleNodeDistributions(nextSMD.getTreeNode().getTreeNodeMaster(), markovTrial.cr);

      calcToll(nextSMD);
      updateRewardsX(false);
    }

    if (markovTrial.cr.isError())
      return;

    // The tunnel index is updated only for jump transitions. The debug pane gets 0 otherwise.
    int ix = 0;
    if (nextSMD instanceof MarkovJumpTransition) {
      final MarkovJumpTransition jmp = (MarkovJumpTransition)nextSMD;
      final int oldIx = identifierTables.gMarkovTunnel.getValueRawInt();
      ix = jmp.getJumpToTunnelIndex(markovTrial.cr, oldIx);

      identifierTables.gMarkovTunnel.setValueRawInt(ix);
    }

    markovTrial.batch.debugPaneUserInfo.next(currentState, ix);
    setCurrentState(nextSMD);
  }

  /**
   * @return whether the current trial should terminate after this stop node
   */
  protected boolean handleStopNode(final MarkovStateOrTransition nextSMD) {
    // The base loop never stops at a stop node, and subclasses may override this.
    return false;
  }

  protected void doTrackerActions(final IAnalysisNodeProxy mst) {
    markovTrial.batch.doTrackerActions(mst);
  }
  
  private void calculateInitialReward() {

    final boolean isDes = getRootNodeSubtype() == NodeSubtype.DES_NODE;

    if (getRootNodeSubtype() == null) {
      // WCC start reward = startup WCC reward + half cycle reward + event reward. For example,
      // startup 2, cycle 10 and event 1 give 2 + 5 + 1 = 8.
      if (markovTrial.cr.isWCC()) {
        // need to set the startup wcc reward
        markovTrial.calcMarkovReward(currentState, identifierTables.mCurrentRwd, MarkovState.MarkovStateRewardType.STARTUP_WCC_REWARD);
        markovTrial.calcMarkovReward(currentState, tmpVals, MarkovState.MarkovStateRewardType.CYCLE_REWARD);
        tmpVals.multBy(0.5);
        // need to add the startup wcc reward and the half-cycle for this
        // startup state into the running reward
        identifierTables.mCurrentRwd.incr(tmpVals);
        // need to add any event reward into the
        // initial reward of discrete Markov wcc
        markovTrial.calcMarkovReward(currentState, tmpVals, MarkovState.MarkovStateRewardType.EVENT_REWARD);
        identifierTables.mCurrentRwd.incr(tmpVals);
      } else {
        markovTrial.calcMarkovReward(currentState, identifierTables.mCurrentRwd, MarkovState.MarkovStateRewardType.INITIAL_REWARD);
      }
    } else if (isDes) {
      markovTrial.calcMarkovReward(currentState, identifierTables.currentEventReward, MarkovState.MarkovStateRewardType.STARTUP_DES_REWARD);
      identifierTables.mCurrentRwd.set(identifierTables.currentEventReward);

      // add in any event rewards in the case of non-absorbing start state
      if (!currentState.isAbsorbingState()) {
        markovTrial.calcDESReward(currentState, identifierTables.currentEventReward, MarkovState.MarkovStateRewardType.EVENT_REWARD);
        identifierTables.currentEventReward.incr(identifierTables.mCurrentRwd);
        identifierTables.mCurrentRwd.set(identifierTables.currentEventReward);
      }

      // starting state is a time subtree node
      if (currentState.getMarkovProxy() instanceof TimeSubtreeNode) {
        //	Update Xtra rewards for TimeParallelProcessors
        identifierTables.mCurrentRwdX.set(identifierTables.mCurrentRwd);
        updateRewardsX(true);

        doTrackerActions(currentState.getMarkovProxy());

        // stop if the subtree probabilities fail verification
        if (!CheckSums.verifyProbsMarkovMicrosim(markovTrial.cr, currentState.getMarkovProxy()))
          return;

        newUpdateTime(currentState);

        markovTrial.calcDESReward(currentState, identifierTables.currentTimeReward, MarkovState.MarkovStateRewardType.TIME_REWARD);

        identifierTables.mCurrentRwd.incr(identifierTables.currentTimeReward);

        // Update Xtra rewards for TimeParallelProcessors
        identifierTables.mCurrentRwdX.set(identifierTables.currentTimeReward);
        updateRewardsX(false);
      }
    }
  }

  /** do final rewards and tracker and time data reporting */
  protected void calculateFinalReward() {
    // if final reward, collect that data too
    if (getRootNodeSubtype() == null) {
      // calculate and record the final State's reward - if we're not WCC
      if (!markovTrial.cr.isWCC()) {
        markovTrial.calcMarkovReward(currentState, identifierTables.mCurrentRwd, MarkovState.MarkovStateRewardType.FINAL_REWARD);
        // Update Xtra rewards for TimeParallelProcessors
        identifierTables.mCurrentRwdX.set(identifierTables.mCurrentRwd);
        updateRewards();
        updateRewardsX(false);
      }
    } else if (getRootNodeSubtype() == NodeSubtype.DES_NODE) {
      // note, no time rewards at an absorbing state, just event rewards
      if (currentState.isAbsorbingState()) {
        markovTrial.calcDESReward(currentState, identifierTables.currentEventReward, MarkovState.MarkovStateRewardType.EVENT_REWARD);
        identifierTables.mCurrentRwd.set(identifierTables.currentEventReward);
        identifierTables.mCurrentRwdX.set(identifierTables.mCurrentRwd);
        updateRewards();
        updateRewardsX(false);
      }
    }

    // pickNextState returns early for absorbing states, so their tracker actions run only here.
    if (currentState.isAbsorbingState()) {
      doTrackerActions(currentState.getMarkovProxy());
    }

    // We need to check if we have any current time and event series data
    // that needs to be added since this data does not get updated until the next
    // call to pickNextState() which does not get called from here.
    timeDataWriter.reportGlobalTrackerData(currentState, identifierTables);
    timeDataWriter.reportTimeData(currentState, identifierTables, getRootNodeSubtype());
  }

  /** update event and time rewards for the given state */
  private void calculateIncrementalReward(final MarkovState ms) {

    // Continuous Models
    if (getRootNodeSubtype() == null) {
      // WCC stage reward = half cycle + event. For example, cycle 10 and event 1 give 6.
      if (markovTrial.cr.isWCC()) {
        markovTrial.calcMarkovReward(ms, identifierTables.mCurrentRwd, MarkovState.MarkovStateRewardType.CYCLE_REWARD);
        identifierTables.mCurrentRwd.multBy(0.5);
        markovTrial.calcMarkovReward(ms, tmpVals, MarkovState.MarkovStateRewardType.EVENT_REWARD);
        identifierTables.mCurrentRwd.incr(tmpVals);
      } else {
        markovTrial.calcMarkovReward(ms, identifierTables.mCurrentRwd, MarkovState.MarkovStateRewardType.INCREMENTAL_REWARD);
      }
    }
    // Discrete Event Simulation Models
    else if (getRootNodeSubtype() == NodeSubtype.DES_NODE) {

      markovTrial.calcDESReward(ms, identifierTables.currentEventReward, MarkovState.MarkovStateRewardType.EVENT_REWARD);
      identifierTables.mCurrentRwd.set(identifierTables.currentEventReward);

      // If the state is a time subtree node
      // then we want to process the time and event rewards
      if (ms.getMarkovProxy() instanceof TimeSubtreeNode) {
        //	Update Xtra rewards for TimeParallelProcessors
        identifierTables.mCurrentRwdX.set(identifierTables.mCurrentRwd);
        updateRewardsX(true);
        doTrackerActions(ms.getMarkovProxy());
        // stop if the subtree probabilities fail verification
        if (!CheckSums.verifyProbsMarkovMicrosim(markovTrial.cr, ms.getMarkovProxy()))
          return;
        newUpdateTime(ms);
        markovTrial.calcDESReward(ms, identifierTables.currentTimeReward, MarkovState.MarkovStateRewardType.TIME_REWARD);
        identifierTables.mCurrentRwd.incr(identifierTables.currentTimeReward);
        // Update Xtra rewards for TimeParallelProcessors
        identifierTables.mCurrentRwdX.set(identifierTables.currentTimeReward);
        updateRewardsX(false);
      }
    }
  }

  /**
   * For WCC, calc a half-cycle reward for exiting node
   * 
   * @param nextSMD exiting node
   */
  private void calculateCycleRewardBeforeJump(final MarkovStateOrTransition nextSMD) {
    if(nextSMD instanceof MarkovJumpTransition) {
      final MarkovState ns = ((MarkovJumpTransition)nextSMD).getJumpNode();
      // the reward is calculated at the next stage, then the stage is restored
      tgc.incrMarkovStage();
      markovTrial.calcMarkovReward(ns, tmpVals, MarkovState.MarkovStateRewardType.CYCLE_REWARD);
      tgc.setMarkovStage(tgc.getMarkovStage() - 1);
      tmpVals.multBy(0.5);
      // save this rewards and Xtra rewards
      identifierTables.mCurrentRwdX.set(tmpVals);
      identifierTables.mCurrentRwd.incr(tmpVals);
      updateRewardsX(false);
    }
  }

  /**
   * calculate toll between states or transitions for both continuous and DES
   * Markov models - includes Time Parallel Processors
   */
  private void calcToll(final MarkovStateOrTransition nextSMD) {

    // Calculate rewards for continuous models
    if (getRootNodeSubtype() == null) {
      // In continuous models this must be a MarkovTransition. tmpVals is added only when calcToll
      // reports a toll.
      if (MarkovTransition.calcToll((MarkovTransition)nextSMD, markovTrial.cr, tmpVals, null)) {
        identifierTables.mCurrentRwdX.incr(tmpVals);
        identifierTables.mCurrentRwd.incr(tmpVals);
      }
    }
    // Calculate rewards for discrete models
    else if (getRootNodeSubtype() == NodeSubtype.DES_NODE) {
      markovTrial.calcDESReward(nextSMD, tmpVals, MarkovState.MarkovStateRewardType.EVENT_REWARD);
      identifierTables.currentEventReward.incr(tmpVals);
      identifierTables.mCurrentRwdX.incr(tmpVals);
      identifierTables.mCurrentRwd.incr(tmpVals);

      // Special rewards for Time Parallel Processors.
      if (nextSMD.getMarkovProxy() instanceof TimeSubtreeNode) {
        // The event toll is flushed before the time toll is added. The time toll remains in
        // mCurrentRwdX for the caller's updateRewardsX.
        updateRewardsX(false);
        doTrackerActions(nextSMD.getMarkovProxy());
        // stop if the subtree probabilities fail verification
        if (!CheckSums.verifyProbsMarkovMicrosim(markovTrial.cr, nextSMD.getMarkovProxy()))
          return;
        newUpdateTime(nextSMD);
        markovTrial.calcDESReward(nextSMD, tmpVals, MarkovState.MarkovStateRewardType.TIME_REWARD);
        identifierTables.currentTimeReward.incr(tmpVals);
        identifierTables.mCurrentRwdX.incr(tmpVals);
        identifierTables.mCurrentRwd.incr(tmpVals);
      }
    }
  }

  /**
   * update DES current state time and grand total time for given time cache,
   * update last total time
   */
  private void newUpdateTime(final MarkovStateOrTransition nextSMD) {
    // The prior total must be read before the increment. For example, a total of 4.0 and a time
    // cache of 1.5 give eventTime 1.5, totalTime 5.5 and priorTime 4.0.
    final double timeToCalculate = ((TimeSubtreeNode)nextSMD.getMarkovProxy()).getTimeCache();
    final double totalTimePriorToIncrement = identifierTables.totalTime.getValueRawD();
    identifierTables.eventTime.setValueRawD(timeToCalculate);
    identifierTables.totalTime.incrValueRawD(timeToCalculate);
    identifierTables.priorTime.setValueRawD(totalTimePriorToIncrement);
  }
}
