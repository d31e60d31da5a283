/*
 * Holds one transition's cached analysis results: three EV stores for full undiscounted, full
 * discounted and plain transition rewards, plus a mutable probability.
 */
package com.dradalia.treeagepro.analysis.markov.internal;

import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;

/**
 * Caches data analyzed in a markov transition or reward.
 */
public class MarkovTransitionCache {

    public final EVStore transitionRewardFullUndiscounted;
    public final EVStore transitionRewardFullDiscounted;
    public final EVStore transitionReward;
    public double prob;

    /**
     * The same capacity sizes all three stores.
     */
    public MarkovTransitionCache(int capacity) {
        transitionRewardFullUndiscounted = new SimpleEVStore(capacity);
        transitionRewardFullDiscounted = new SimpleEVStore(capacity);
        transitionReward = new SimpleEVStore(capacity);
    }
}
