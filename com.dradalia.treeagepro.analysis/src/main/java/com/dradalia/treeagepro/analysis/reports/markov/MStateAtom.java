/*
 * Captures one Markov state's rewards for a stage report: its probability, its node identity, and
 * a set of EVStore copies. The copies are taken from the state's MarkovStateCache and from the
 * stage rewards passed in. Each copy is made by MStageAtom.createAndSetEVStore, so a field is null
 * when its source is null or when copying is skipped for it.
 */
package com.dradalia.treeagepro.analysis.reports.markov;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.markov.MarkovStateCache;
import com.dradalia.treeagepro.core.analysis.EVStore;

/****
 * Entity building block of a MStageAtom.
 */
public class MStateAtom
{
    public final double prob;
    public final EVStore cycleRewardBeforeWCCFullUndiscounted;
    public final EVStore cycleRewardBeforeWCCFullDiscounted;
    public final EVStore cycleRewardBeforeWCC;
    public final EVStore cycleRewardAfterWCC;
    public final EVStore stateRewardFullUndiscounted;
    public final EVStore stateRewardFullDiscounted;
    public final EVStore stateReward;
    public final EVStore startupReward;
    public final EVStore eventRewardFullUndiscounted;
    public final EVStore eventRewardFullDiscounted;
    public final EVStore eventReward;
    public final EVStore startupEventReward;
    public final EVStore transitionReward;
    public final EVStore stageReward;
    public final int nodeID; //node id of the tree node associated with this atom.
    public final NodeType nodeType;
    public final NodeSubtype nodeSubtype;

    /**
     * The skipCopy flag drops most copies. It never drops the before-WCC cycle reward, or the full
     * cycle rewards outside daa mode, so those fields depend only on their sources being present.
     */
    MStateAtom(final int stageIndex,
               final int extraCount,
               final double prob,
               final MarkovStateCache cache,
               final EVStore stageRewards,
               final boolean skipCopy,
               final int nodeID, //node id of the tree node associated with this atom.
               final NodeType nodeType,
               final NodeSubtype nodeSubtype,
               final boolean daaMode)
    {
        super();
        this.prob = prob;

        //in daa mode, the undiscounted and discounted full stats for cycle, state and event rewards are omitted.
        if (daaMode)
        {
            cycleRewardBeforeWCCFullUndiscounted = null;
            cycleRewardBeforeWCCFullDiscounted = null;

            stateRewardFullUndiscounted = null;
            stateRewardFullDiscounted = null;

            eventRewardFullUndiscounted = null;
            eventRewardFullDiscounted = null;
        }
        else
        {
            // Outside daa mode the two full cycle rewards are always copied, whatever skipCopy
            // says. The full state and event rewards below do follow skipCopy.
            cycleRewardBeforeWCCFullUndiscounted =
                MStageAtom.createAndSetEVStore(extraCount, cache.cycleRewardFullUndiscounted, false);
            cycleRewardBeforeWCCFullDiscounted =
                MStageAtom.createAndSetEVStore(extraCount, cache.cycleRewardFullDiscounted, false);

            stateRewardFullUndiscounted =
                MStageAtom.createAndSetEVStore(extraCount, cache.stateRewardFullUndiscounted, skipCopy);
            stateRewardFullDiscounted =
                MStageAtom.createAndSetEVStore(extraCount, cache.stateRewardFullDiscounted, skipCopy);

            eventRewardFullUndiscounted =
                MStageAtom.createAndSetEVStore(extraCount, cache.eventRewardFullUndiscounted, skipCopy);
            eventRewardFullDiscounted =
                MStageAtom.createAndSetEVStore(extraCount, cache.eventRewardFullDiscounted, skipCopy);
        }

        // Both cycle fields read the head of cycleRewards, so both are null when that head is
        // null. The before field is always copied, while the after field is dropped when skipCopy
        // is true.
        cycleRewardBeforeWCC = MStageAtom.createAndSetEVStore(extraCount, cache.cycleRewards.peekFirst(), false);
        cycleRewardAfterWCC = MStageAtom.createAndSetEVStore(extraCount, cache.cycleRewards.peekFirst(), skipCopy);

        stateReward = MStageAtom.createAndSetEVStore(extraCount, cache.stateReward, skipCopy);
        // The startup reward is kept only for the first stage. With stageIndex 0 and skipCopy
        // false it is copied; with stageIndex 2 the skip flag becomes true and the field is null.
        startupReward = MStageAtom.createAndSetEVStore(extraCount, cache.startupReward, skipCopy || stageIndex > 0);
        eventReward = MStageAtom.createAndSetEVStore(extraCount, cache.eventReward, skipCopy);
        startupEventReward = MStageAtom.createAndSetEVStore(extraCount, cache.startupEventReward, skipCopy);
        transitionReward = MStageAtom.createAndSetEVStore(extraCount, cache.transitionReward, skipCopy);
        // The stage reward comes from the caller's stageRewards argument rather than from the
        // state cache.
        stageReward = MStageAtom.createAndSetEVStore(extraCount, stageRewards, skipCopy);
        this.nodeID = nodeID;
        this.nodeType = nodeType;
        this.nodeSubtype = nodeSubtype;
    }
}
