package com.dradalia.treeagepro.analysis.reports.markov;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.markov.internal.MarkovTransitionCache;
import com.dradalia.treeagepro.core.analysis.EVStore;

/****
 * Entity building block of a MStageAtom.
 */
public class MTransitionAtom
{
    public final String name;
    public final double prob;
    public final EVStore transitionRewardFullUndiscounted;
    public final EVStore transitionRewardFullDiscounted;
    public final EVStore transitionReward;
    public final int nodeID; //node id of the tree node associated with this atom, for the transition itself.
    public final int parentNodeID; //node id of the parent node.
    public final NodeType nodeType;
    public final NodeSubtype nodeSubtype;

    MTransitionAtom(final String name,
                    final double prob,
                    final int extraCount,
                    final MarkovTransitionCache cache,
                    final int nodeID, //node id of the tree node associated with this atom, for the transition itself.
                    final int parentNodeID, //node id of the parent node.
                    final NodeType nodeType,
                    final NodeSubtype nodeSubtype,
                    final boolean daaMode)
    {
        super();
        this.name = name;
        this.prob = prob;

        //in daa mode, the undiscounted and discounted stats for transition reward full are omitted.
        if (daaMode)
        {
            // In daa mode both full transition fields are always null.
            transitionRewardFullUndiscounted = null;
            transitionRewardFullDiscounted = null;
        }
        else
        {
            // There is no skip flag here: the stores are null only when the cache source is null.
            transitionRewardFullUndiscounted =
                MStageAtom.createAndSetEVStore(extraCount, cache.transitionRewardFullUndiscounted, false);
            transitionRewardFullDiscounted = MStageAtom.createAndSetEVStore(extraCount, cache.transitionRewardFullDiscounted, false);
        }

        // Filled whenever the cache holds a transition reward, in daa mode as well.
        transitionReward = MStageAtom.createAndSetEVStore(extraCount, cache.transitionReward, false);
        this.nodeID = nodeID;
        this.parentNodeID = parentNodeID;
        this.nodeType = nodeType;
        this.nodeSubtype = nodeSubtype;
    }
}
