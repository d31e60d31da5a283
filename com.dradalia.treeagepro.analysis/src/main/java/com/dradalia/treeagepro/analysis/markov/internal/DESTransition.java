/*
 * Manages the rewards for a discrete-event transition whose tree node carries DESTransitionData.
 * For each reward set, it parses the startup, event and time expressions, keyed by set number.
 * Parsing happens lazily, on the first reward lookup, through a memoized supplier. Replacing the
 * subtree proxy or clearing parse trees swaps in a fresh supplier, so the next lookup reparses
 * against the current proxy. getMarkovReward picks the set (a negative index means the document's
 * simple-payoff preference) and then the expression for the requested reward type.
 */
package com.dradalia.treeagepro.analysis.markov.internal;

import com.google.common.base.Supplier;
import com.dradalia.model.tree.DESTransitionData;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.core.util.NumericFormatting;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.io.Serializable;

public class DESTransition extends com.dradalia.treeagepro.analysis.markov.internal.MarkovStateOrTransitionImpl {

    private static final long serialVersionUID = 1;

    private final TreeNode treeNode;

    /**
     * Volatile so that a supplier swapped in by clearParseTrees is seen by other threads. Each
     * supplier builds its map at most once.
     */
    private volatile Supplier<TIntObjectMap<StateRewardParseableAnalyze>> rewardParseables = newRewardsParseablesSupplier();

    public DESTransition(final TreeNode treeNode, 
                         final MarkovState parent) {
        super(parent);
        this.treeNode = treeNode;
    }

    @Override
    public void setMarkovSubtreeNodeProxy(MarkovSubtreeNode mso) {
        super.setMarkovSubtreeNodeProxy(mso);
        // The parsed rewards are built with getMarkovProxy(), so they are discarded whenever the
        // proxy changes and rebuilt on next use.
        clearParseTrees();
    }

    @Override
    public void clearParseTrees() {
        this.rewardParseables = newRewardsParseablesSupplier();
    }

    private Supplier<TIntObjectMap<StateRewardParseableAnalyze>> newRewardsParseablesSupplier() {
        // Builds a map from reward set number to parsed expressions. If two rewards share a set
        // number, the later put replaces the earlier.
        return com.google.common.base.Suppliers.memoize(new com.google.common.base.Supplier<TIntObjectMap<StateRewardParseableAnalyze>>() {
            @Override
            public TIntObjectMap<StateRewardParseableAnalyze> get() {
                // Assumes the node's Markov data is DESTransitionData; any other type fails with a
                // ClassCastException on the first get, not at construction.
                final DESTransitionData data = (DESTransitionData) treeNode.getMarkovData();
                final TIntObjectMap<StateRewardParseableAnalyze> map = new TIntObjectHashMap<StateRewardParseableAnalyze>();
                for(final StateRewards reward : data.getRewards()) {
                    map.put(reward.getSet(), new StateRewardParseableAnalyze(reward, getMarkovProxy()));
                }
                return map;
            }
        });
    }

    @Override
    public final double markovCumProb(AnalysisBase.CalcRequirements requirements) {
        return MarkovAnalysisUtil.markovCumProb(getMarkovProxy(), requirements);
    }

    @Override
    ParseableAnalyze getMarkovReward(final MarkovState.MarkovStateRewardType type,
                                     int index) {
        // A negative index selects the payoff set named by the document's simple-payoff
        // preference.
        if(index < 0) {
            index = getMarkovProxy().getTreeDocumentProxy().getPreferences().simplePayoff();
        }
        final StateRewardParseableAnalyze result = rewardParseables.get().get(index);
        // A set with no defined rewards yields the shared constant zero reward, which the
        // calculators skip without parsing.
        if(result == null) {
            return MarkovAnalysisUtil.DEFAULT_ZERO_REWARD;
        } else {
            switch(type) {
                case STARTUP_DES_REWARD:
                    return result.startupReward;
                case EVENT_REWARD:
                    return result.eventReward;
                case TIME_REWARD:
                    return result.timeReward;
            }
            // Reached only for reward types the switch does not handle.
            return null;
        }
    }

    /**
     * Holds one set's three parsed expressions: startup from getStartup, event from getFixed, and
     * time from getRate.
     */
    private static class StateRewardParseableAnalyze implements Serializable {
        private static final long serialVersionUID = 1;

        final ParseableAnalyze startupReward;
        final ParseableAnalyze eventReward;
        final ParseableAnalyze timeReward;

        @SuppressWarnings("ConstantConditions")
        StateRewardParseableAnalyze(final StateRewards reward,
                                    final MarkovSubtreeNode markovSubtree) {
            // Parsing uses the numeric formatting of the document that owns the subtree.
            final NumericFormatting numericFormatting = markovSubtree.getTreeDocumentProxy().getNumericFormatting();
            this.startupReward = ParseableAnalyze.getInstance(reward.getStartup(), numericFormatting);
            this.eventReward = ParseableAnalyze.getInstance(reward.getFixed(), numericFormatting);
            this.timeReward = ParseableAnalyze.getInstance(reward.getRate(), numericFormatting);
        }
    }

}
