/*
 * Runs one stage of one parallel microsimulation trial per call. It restores the trial's saved
 * position and values from the shared ParallelTrialSetData, advances the trial by one transition
 * and writes the new position back. doLoop loads data.trialInfo into the identifier tables and
 * works out the current state from the saved node, which is a spawned state, a spawned transition
 * or a 1-based state index. It then calls pickNextState and updateRewards, and postStage saves the
 * node, the times and the reward stores. While children are picked, pickOneKid can spawn further
 * trials or end the trial, and handleStopNode can mark the trial STOPPED so that the next doLoop
 * call resumes at the stop node.
 */
package com.dradalia.treeagepro.analysis.markov.microsimulation;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateCache;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.markov.microsimulation.ParallelTrialSetData.ParallelTrialInfo;
import com.dradalia.treeagepro.analysis.markov.microsimulation.ParallelTrialSetData.ParallelTrialSpawnedState;
import com.dradalia.treeagepro.analysis.markov.microsimulation.ParallelTrialSetData.ParallelTrialSpawnedTransition;
import com.dradalia.treeagepro.analysis.markov.microsimulation.ParallelTrialSetData.ParallelTrialStateIndex;
import com.dradalia.treeagepro.analysis.markov.microsimulation.ParallelTrialSetData.TerminationState;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.internal.TimeSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.preferences.PrefConst;

public final class ParallelTrialLoop extends MicrosimLoop {
    private final ParallelTrialMarkovProperties markovParallelTrial;
    private final ParallelTrialSet trialSet;
    private final ParallelTrialSetData data;

    ParallelTrialLoop(final ParallelTrialMarkovProperties mtProps) {
        super(mtProps);
        markovParallelTrial = mtProps;
        data = mtProps.data;
        trialSet = markovParallelTrial.paraTrials;
    }

    @Override
    protected MarkovStateOrTransition pickOneKid(final MarkovSubtreeNode proxy) {
        // This applies only to dynamically sized trial sets and only outside time subtrees. A
        // probability sum of 2 or more hands the node to the trial set to spawn further trials
        // before this trial picks its own child. A sum of negative infinity ends the trial and
        // returns no child.
        if (data.isDynamicSize && (!(proxy instanceof TimeSubtreeNode))) {
            if (markovTrial.cr.getProbSum() >= 2.0) {
                trialSet.doParallelSpawn(proxy);
            } else if (markovTrial.cr.getProbSum() == Double.NEGATIVE_INFINITY) {
                data.trialInfo.terminated = TerminationState.TERMINATED;
                return null;
            }
        }
        return super.pickOneKid(proxy);
    }

    /**
     * Revised do {@link MicrosimLoop} loop. Designed to be called repeatedly, resuming where it previously left off.
     */
    @Override
    public boolean doLoop() {
        // The tree globals cache is reset and fetched again on each call, so the identifier values
        // come only from the saved trial info restored below.
        markovTrial.cr.resetTreeGlobalsCache();
        /*
         * Get from Calc Requirements
         */
        markovTrial.treeGlobalsCache = markovTrial.cr.getTreeGlobalsCacheCurrent();
        tgc = markovTrial.treeGlobalsCache;
        tgc.runningTrial = true;
        identifierTables = tgc.getIdentifierTables();
        timeDataWriter.checkTimeReports(identifierTables, markovTrial);
        /*
         * set IDs state, based on saved state
         */
        final ParallelTrialInfo pt = data.trialInfo;
        identifierTables.curParentTrialIndex
                .setValueRawInt(pt.parentTrialIx);
        identifierTables.gMarkovTunnel.setValueRawInt(pt.tunnel);
        identifierTables.gMarkovStage.setValueRawInt(pt.stage);
        identifierTables.totalTime.setValueRawD(pt.totalTime);
        identifierTables.eventTime.setValueRawD(pt.eventTime);
        // Prior time is rebuilt as total time minus event time, e.g. a total of 12 and an event
        // time of 3 give 9.
        identifierTables.priorTime.setValueRawD(pt.totalTime - pt.eventTime);
        // A trial that stopped at a stop node on the last call resumes there. Its saved values
        // become the current reward, the next state is picked from the stop node, and the stage is
        // saved as NON_TERMINATED. This path skips resampling, the termination checks and the
        // pre-cycle hook.
        if (pt.terminated == TerminationState.STOPPED) {
            identifierTables.mCurrentRwd.set(pt.vals);
            identifierTables.mCurrentRwdX.set(identifierTables.mCurrentRwd);
            updateRewardsX(true);
            pickNextState(pt.stopNode);
            updateRewards();
            data.batchParams.getMonteCarloSpecialProperties()
                    .postCycleTrialEval(markovTrial.markov);
            postStage(false, TerminationState.NON_TERMINATED);
            return true;
        }
        // The saved totals are added to the running totals, mTotalRwdX is recomputed from them,
        // and mLastRwd receives the saved stage values.
        identifierTables.mTotalRwd.incr(pt.vals);
        identifierTables.mTotalRwdX.set(identifierTables.mTotalRwd,
                markovTrial.calcReqData);
        identifierTables.mLastRwd.incr(pt.stageVals);
        // If resampling the distributions fails, the call returns false before any state is set.
        if (!data.calcRequirements.isError() && needToResample) {
            if (!AnalysisUtilities
                    .resampleMarkovDists(data.calcRequirements)) {
                return false;
            }
        }
        // At stage 0 the terminating condition is tested before a start state is chosen. If it is
        // met, the trial is saved as TERMINATED and the call reports success unless the calc
        // requirements hold an error.
        if (pt.stage == 0 && markovTrial.hasTerm) {
            if (markovTrial.checkTerminatingCondition()) {
                postStage(false, TerminationState.TERMINATED);
                return !markovTrial.cr.isError();
            }
        }
        /*
         * If need to deal with entering "start state", do it now. should only
         * happen the first trial in cycle
         */
        TerminationState terminated = TerminationState.NON_TERMINATED;
        // A stage-0 trial with no saved node picks a start state, while a spawned state at stage 0
        // starts there instead. In both cases the start state is processed, and an absorbing start
        // state ends the trial.
        if (pt.stage == 0
                && (pt.node == null
                || pt.node instanceof ParallelTrialSpawnedState)) {
            if (pt.node == null) {
                if (!pickStartingState())
                    return false;
            } else {
                setCurrentState(((ParallelTrialSpawnedState) pt.node).state);
            }
            processStartingState();
            if (data.calcRequirements.isError())
                return false;
            terminated = currentState.isAbsorbingState()
                    ? TerminationState.TERMINATED
                    : TerminationState.NON_TERMINATED;
        } else if (pt.node instanceof ParallelTrialSpawnedState) {
            // Later stages resume a spawned state or a spawned transition through preStage. For a
            // transition, its owning state becomes the current state, but preStage runs on the
            // transition itself.
            setCurrentState(((ParallelTrialSpawnedState) pt.node).state);
            preStage(currentState);
        } else if (pt.node instanceof ParallelTrialSpawnedTransition) {
            final MarkovStateOrTransition trans =
                    ((ParallelTrialSpawnedTransition) pt.node).trans;
            setCurrentState(trans.getState());
            preStage(trans);
        } else {
            // Otherwise the node is a ParallelTrialStateIndex whose index is 1-based, as postStage
            // writes it, so index 3 selects getStates().get(2).
            setCurrentState(markovParallelTrial.getStates()
                    .get(((ParallelTrialStateIndex) pt.node).index - 1));
            if (currentState.isAbsorbingState() ||
                    markovTrial.checkTerminatingCondition()) {
                terminated = TerminationState.TERMINATED;
            } else {
                preStage(currentState);
            }
        }

        // user defined markov special properties pre trial eval
        data.batchParams.getMonteCarloSpecialProperties()
                .preCycleTrialEval(markovTrial.markov);
        /*
         * Only enter main loop if not in a terminal state.
         */
        if (terminated == TerminationState.NON_TERMINATED) {
            // When the saved node is a spawned node, the next state is picked from that node
            // itself, so a spawned transition continues from the transition rather than from its
            // state.
            if (pt.node instanceof ParallelTrialSpawnedState) {
                pickNextState(((ParallelTrialSpawnedState) pt.node).state);
            } else if (pt.node instanceof ParallelTrialSpawnedTransition) {
                pickNextState(((ParallelTrialSpawnedTransition) pt.node).trans);
            } else {
                pickNextState(currentState);
            }
            // On a calc error the call returns true at once, with no reward update and no
            // postStage.
            if (markovTrial.cr.isError()) {
                return true;
            }
            updateRewards();
            // pt.terminated becomes STOPPED only through handleStopNode during pickNextState. The
            // trial is then saved as STOPPED without the post-cycle hook, so the next call takes
            // the stopped branch above.
            if (pt.terminated == TerminationState.STOPPED) {
                postStage(false, TerminationState.STOPPED);
                return true;
            }
        } else {
            // A terminated trial receives its final reward instead of making a transition.
            calculateFinalReward();
        }
        data.batchParams.getMonteCarloSpecialProperties()
                .postCycleTrialEval(markovTrial.markov);
        postStage(false, terminated);
        return true;
    }

    @Override
    protected boolean handleStopNode(final MarkovStateOrTransition endNode) {
        // When stop nodes are processed, the trial records STOPPED and the stop node so that
        // doLoop can resume from that node. The return value tells the caller whether the stop was
        // handled.
        if (data.processStoppedNodes) {
            markovParallelTrial.data.trialInfo.terminated = TerminationState.STOPPED;
            markovParallelTrial.data.trialInfo.stopNode = endNode;
        }
        return data.processStoppedNodes;
    }

    @Override
    protected void doTrackerActions(final IAnalysisNodeProxy proxy) {
        // Tracker actions at stop nodes run only when stop nodes are processed, and every other
        // node always runs them.
        if (proxy.getTreeNodeMaster().getNodeSubtype() != NodeSubtype.STOP_NODE
                || data.processStoppedNodes) {
            super.doTrackerActions(proxy);
        }
    }

    private void postStage(final boolean force, final TerminationState state) {
        if (data.batchParams.isError())
            return;
        // When a clock is present and the trial is past stage 0, stateProbChg is taken back from
        // the cache of the state the trial was saved in. The else branch below adds it to the
        // cache of the state the trial is saved in now.
        if (identifierTables.gMarkovStage.getValueRawInt() > 0 && !force
                && markovParallelTrial.clockInfo.isPresent()) {
            /*
             * Use saved proxy id (but update the change in probability)
             */
            if (data.trialInfo.node instanceof ParallelTrialStateIndex) {
                final MarkovStateCache cache =
                        markovParallelTrial.stateCache[((ParallelTrialStateIndex) data.trialInfo.node).index - 1];
                cache.setAccumProb(cache.getAccumProb() - data.stateProbChg);
            }
        }
        // A trial already marked TERMINATED is saved with its state index negated, e.g. 4 is
        // stored as -4. This keeps it apart from the positive 1-based index of a live state.
        if (data.trialInfo.terminated == TerminationState.TERMINATED) {
            data.trialInfo.node = new ParallelTrialStateIndex(
                    -currentState.getStateIndex());
        } else {
            data.trialInfo.tunnel = identifierTables.gMarkovTunnel.getValueRawInt();
            if (currentState != null) {
                // idx is 0-based from getStates(), so the node stores idx + 1 while stateCache is
                // read at idx.
                final int idx = markovTrial.getStates().indexOf(currentState);
                data.trialInfo.node = new ParallelTrialStateIndex(
                        idx + 1);
                final MarkovStateCache cache = markovParallelTrial.stateCache[idx];
                cache.setAccumProb(cache.getAccumProb() + data.stateProbChg);
            }
            data.trialInfo.terminated = state;
        }
        // The times and both reward stores are written for the trial set's current strategy.
        // Cost-effectiveness runs also recompute the stored ratios.
        data.trialInfo.totalTime = identifierTables.totalTime.getValueRawD();
        data.trialInfo.eventTime = identifierTables.eventTime.getValueRawD();
        final EVStore store = data.analysisNodeCaches[trialSet.getStrategy()].getEVStore();
        final EVStore stageEVStore = data.analysisNodeCaches[trialSet.getStrategy()].getStageEVStore();
        store.set(identifierTables.mTotalRwd);
        stageEVStore.set(identifierTables.mLastRwd);
        if (markovTrial.cr.getTreePrefsData().calcReqData.getCalcType() == PrefConst.CalcType.ct_costEff) {
            store.calcRatio();
            stageEVStore.calcRatio();
        }
    }
}
