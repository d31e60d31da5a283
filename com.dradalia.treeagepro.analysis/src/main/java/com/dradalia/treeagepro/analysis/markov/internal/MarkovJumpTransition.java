/*
 * Models a Markov transition that jumps to another state, handing target lookup, tunnel indexing
 * and the jump cache to the JumpTransition it owns. renewJumps clears cached data, counts how many
 * transitions in the parent chain carry tolls, then asks JumpTransition to resolve the target from
 * the master node's jump text. pushJumpProb later adds the cumulative path probability to the
 * target state's cache. When tolls apply, it also charges probability-weighted tolls to the source
 * state's cache and to the current tree globals. resetOneTunnelJump re-runs resetJumps with the
 * end state's tunnel count when a tunnel-to-tunnel jump needs per-slot targets.
 */
package com.dradalia.treeagepro.analysis.markov.internal;

import com.google.common.base.Strings;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.markov.MarkovStateCache;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.tree.internal.TreeGlobalsCache;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;

public class MarkovJumpTransition extends MarkovTransition
{
    private final JumpTransition jumpTransition;
    /**
     * Holds the number of transitions, from this one up the parent chain, that report tolls.
     * renewJumps sets it; resetCache, or setUpTransitionNodes with a null root, sets it back to
     * -1. calcJumpTolls does toll work only when it is positive or extended reporting is on.
     */
    private int countTolls = -1; // -1 indicates not valid


    public MarkovJumpTransition(TreeNode treeNode, MarkovSubtreeNode parentAnalysisNode, MarkovState fromStage)
    {
        super(treeNode, parentAnalysisNode, fromStage);
        // The jump text is read from this node's own data at construction, while renewJumps and
        // resetOneTunnelJump read it again from the master node.
        jumpTransition = new JumpTransition(getMarkovJump(treeNode.getMarkovData()));
    }

    @Override
    public void resetCache()
    {
        countTolls = -1;
        jumpTransition.resetCache(getState());
    }
    
    @Override
    public void resetJumps(int tunnelCount)
    {
        jumpTransition.resetJumps(tunnelCount);
    }

    public final MarkovState getJumpNode()
    {
        return jumpTransition.getJumpNode();
    }

    @Override
    public void resetOneTunnelJump(Object endJump)
    {
        // The cast throws ClassCastException if endJump is not a MarkovState.
        MarkovState endJumpMarkovState = (MarkovState)endJump;
        int tunnelMaxThis = endJumpMarkovState.getTunnelMaxTempStates();
        int tunnelMaxThat = jumpTransition.getJumpNode().getTunnelMaxTempStates();
        // This applies only when both the end state and this jump's target have more than one
        // tunnel slot; otherwise nothing is reset.
        if ((tunnelMaxThis > 1) && (tunnelMaxThat > 1))
        {
            if (jumpTransition.getJumpNode() == endJumpMarkovState) // jump back into the same tunnel state
                resetJumps(tunnelMaxThis);
            else if (hasJumpToBinding())
            {
                // The binding name drops the first character of the jump text and upper-cases the
                // rest.
                String jumpTo = getMarkovJump(getTreeNode().getTreeNodeMaster().getMarkovData()).substring(1).toUpperCase();
                TunnelBindingInfo tunnelBindingInfo = new TunnelBindingInfo(jumpTo, this);
                if (tunnelBindingInfo.getStateBinding() != null && TreeNodeProxyUtilities.eventEquals(endJumpMarkovState.getMarkovProxy(), tunnelBindingInfo.getStateBinding().getPointsToU()))
                {
                    // tunnel binding to this (destination) state
                    resetJumps(tunnelMaxThis);
                }
                else if (tunnelBindingInfo.getStateBinding() != null)
                {
                    // A binding that points at some other state still resets the jumps unless its
                    // bind type is tbind_normal; the check compares enum ordinals.
                    if (tunnelBindingInfo.getTunnelBindType().ordinal() != MarkovStructuralUtil.TunnelBindType.tbind_normal.ordinal())
                    {
                        resetJumps(tunnelMaxThis);
                    }
                }
            }
        }
    }
    
    public boolean hasJumpToBinding()
    {
        return jumpTransition.hasJumpToBinding();
    }
    
    private static String getMarkovJump(MarkovAnalysisData markovData)
    {
        MarkovJumpTransitionData markovJumpData = (MarkovJumpTransitionData)markovData;
        // A null jump text becomes an empty string, so callers never receive null; the cast
        // requires the data to be jump-transition data.
        return Strings.nullToEmpty(markovJumpData.getMarkovJumpStateTrimmed());
    }

    @Override
    public int renewJumps(MarkovState fromState, AnalysisBase.CalcRequirements requirements)
    {
        // Clearing first means the toll count and the jump cache start from a known state before
        // the target is resolved again.
        resetCache();
        // count tolls first
        countTolls(requirements);
        TreeNode treeNodeMaster = getTreeNode().getTreeNodeMaster();
        String markovJump = getMarkovJump(treeNodeMaster.getMarkovData());
        return jumpTransition.renewJumps(this, markovJump, requirements);
    }
    
    /**
     * Walks from this transition through getParentTransition until null and counts each one that
     * has tolls. For example, a toll-free transition under two parents that both have tolls gives
     * 2.
     */
    private void countTolls(AnalysisBase.CalcRequirements requirements)
    {
        countTolls = 0;
        @SuppressWarnings("rawtypes")
        MarkovTransition trans = this;
        while (trans != null)
        {
            if (trans.hasTolls())
                countTolls++;
            trans = trans.getParentTransition();
        }
    }

    @Override
    public void setUpTransitionNodes(MarkovAnalysisNode markovRoot)
    {
        // A null root invalidates the toll count, which calcJumpTolls then treats as not positive.
        if (markovRoot == null)
            countTolls = -1;
        jumpTransition.setUpTransitionNodes(this, markovRoot);
    }

    @Override
    public void pushJumpProb(AnalysisBase.CalcRequirements requirements, boolean isTunnel, double minProbToCalc)
    {
        // Without a resolved target, an error is recorded on the master node and no probability is
        // added.
        if (jumpTransition.getJumpNode() == null)
        {
            requirements.setError("Unable to transition.", getTreeNode().getTreeNodeMaster());
            return;
        }

        TreeGlobalsCache globs = requirements.getTreeGlobalsCacheCurrent();
        MarkovState fromStateForTolls = globs.getCurrentState();

        MarkovStateCache toStateForProb;
        MarkovStateCache fromStateForProb;
        int toTunnelIndex;
        int fromTunnelIndex;
        double prob;

        // In tunnel mode the source cache is the slot for the current tunnel index taken from the
        // globals. A target slot is computed only when the target has several tunnels; otherwise
        // the target's base cache is used.
        if (isTunnel)
        {
            fromTunnelIndex = globs.getMarkovTunnel();
            if (jumpTransition.getJumpNode().getTunnelMaxTempStates() > 1) // multiple tunnels?
            {
                toTunnelIndex = getJumpToTunnelIndex(requirements, fromTunnelIndex);
                toStateForProb = jumpTransition.getJumpNode().getMarkovStateCache(toTunnelIndex);
            }
            else
            {
                toStateForProb = jumpTransition.getJumpNode().getMarkovStateCacheNoTunnel();
            }
            fromStateForProb = fromStateForTolls.getMarkovStateCache(fromTunnelIndex);
            prob = requirements.getCurrMarkov().markovCumProb(fromStateForTolls, fromStateForProb, this);
        }
        else
        {
            // Outside tunnels both sides use their base caches, and tolls are computed for tunnel
            // index 0.
            fromTunnelIndex = 0;
            toStateForProb = jumpTransition.getJumpNode().getMarkovStateCacheNoTunnel();
            fromStateForProb = fromStateForTolls.getMarkovStateCacheNoTunnel();
            prob = requirements.getCurrMarkov().markovCumProb(fromStateForTolls, fromStateForProb, this);
        }

        // Probability is added to the target's running total rather than replacing it, so repeated
        // pushes into one state sum.
        toStateForProb.setAccumProb(toStateForProb.getAccumProb() + prob);

        EVStore tollValues = requirements.getTempEVStore();
        EVStore tempCalc = requirements.getTempEVStore2();

        // Tolls are skipped for non-coherent cohorts. Otherwise they are computed only when
        // extended reporting is on or prob exceeds minProbToCalc; for example, with minProbToCalc
        // 0.001 a path of 0.0005 adds probability but no tolls.
        if (!requirements.getMarkovInfoData().isNonCoherentCohort
        &&
            (requirements.getMarkovInfoData().extendedReport || prob > minProbToCalc))
        {
            if (calcJumpTolls(this, requirements, tollValues, tempCalc, fromTunnelIndex, prob))
            {
                // Tolls are weighted by the path probability, then added to five accumulators: the
                // source cache's total, stage and transition rewards, and the globals' current and
                // total reward.
                tollValues.multBy(prob);

                fromStateForProb.totalRwd.incr(tollValues);
                fromStateForProb.stageRwd.incr(tollValues);

                fromStateForProb.transitionReward.incr(tollValues);
                globs.incrCurrentReward(tollValues);
                globs.incrTotalReward(tollValues);
            }
        }
    }

    public int getJumpToTunnelIndex(AnalysisBase.CalcRequirements data, int tunnelIndexFrom)
    {
        return jumpTransition.getJumpToTunnelIndex(this, data, tunnelIndexFrom);
    }

    /**
     * Resets tollValues, then visits this transition and each parent in turn, letting the current
     * Markov calculation add that level's tolls using a freshly reset tempCalc. The walk stops
     * early on an error. It returns true if any level reported tolls, and in that case
     * cost-effectiveness runs also call calcRatio on tollValues.
     */
    public static boolean calcJumpTolls(MarkovJumpTransition markovJump, AnalysisBase.CalcRequirements requirements, EVStore tollValues, EVStore tempCalc, int fromTunnelIndex, double prob)
    {
        boolean hasTolls = false;
        // Toll work is skipped after a prior error, or when no transition in the chain has tolls
        // and extended reporting is off; a countTolls of -1 counts as none.
        if (!requirements.isError() && (markovJump.countTolls > 0 || requirements.getMarkovInfoData().extendedReport))
        {
            tollValues.reset();

            @SuppressWarnings("rawtypes")
            MarkovTransition trans = markovJump;

            while (trans != null && !requirements.isError())
            {
                tempCalc.reset();
                hasTolls |= requirements.getCurrMarkov().calcCohortTolls(trans, tollValues, tempCalc, fromTunnelIndex, prob);
                trans = trans.getParentTransition();
            }

            if (hasTolls && requirements.isCE())
                tollValues.calcRatio();
        }
        return hasTolls;
    }

    @Override
    MarkovJumpCache getMarkovJumpCache()
    {
        return jumpTransition.getMarkovJumpCache();
    }
    
    String getJumpTo()
    {
        return jumpTransition.getJumpTo();
    }
}
