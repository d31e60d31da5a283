/*
 * Static helpers for Markov and discrete-event calculations. One helper computes a node's
 * cumulative path probability up to the current Markov state. Others evaluate a reward expression
 * through a parser bag, skipping literal zeros. The value is then discounted either by Markov
 * cycle stage or by elapsed DES time, using the discount rate of the 1-based payoff.
 * calcMultipleDESRewards loops over the payoffs and writes each DES reward into an EVStore extra
 * slot.
 */
package com.dradalia.treeagepro.analysis.markov.internal;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.parser.internal.IdentifierTables;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData;
import com.dradalia.treeagepro.util.DoubleRef;
import com.dradalia.treeagepro.util.math.MathUtils;

public final class MarkovAnalysisUtil {

    private MarkovAnalysisUtil() {}

    /**
     * Shared reward of literal "0", returned when no reward is defined; the calculators
     * short-circuit on this value instead of parsing it.
     */
    static final ParseableAnalyze DEFAULT_ZERO_REWARD = new ParseableAnalyze("0", null);

    /**
     * Stops the walk at the current Markov state's proxy, taken from the globals cache.
     */
    static double markovCumProb(final MarkovSubtreeNode flattenedNode, 
                                final AnalysisBase.CalcRequirements calcReqs) {
        return markovCumProb(calcReqs.getTreeGlobalsCacheCurrent().getCurrentState().getMarkovProxy(),
                             flattenedNode, calcReqs);
    }

    /**
     * Walks upward from root until it reaches curr, so curr must be an ancestor of root. For each
     * step it multiplies in root's cached value, using its parent's type to decide how. For
     * example, a chance branch of 0.3 under a chance branch of 0.5 gives 0.15. The loop stops
     * early once the product is zero.
     */
    public static double markovCumProb(final MarkovSubtreeNode curr,
                                              MarkovSubtreeNode root,
                                              final AnalysisBase.CalcRequirements calcReqs) {
        final int markovTunnel = calcReqs.getTreeGlobalsCacheCurrent().getMarkovTunnel();

        double cumProb = 1.0;

        // Work our way up the path from root to curr, multiplying
        // cumulative probabilities as we go. Don't bother if we run into a
        // zero probability.
        while(root != curr && cumProb > 0.0) {
            final MarkovSubtreeNode parent = (MarkovSubtreeNode) root.getParentNode();
            switch (parent.getType()) {
                case DECISION_NODE:
                    // Don't count zero decisions.
                    if(root != MarkovDecisionUtilities.getMarkovDecChoice(calcReqs, root, true) || calcReqs.isError()) {
                        cumProb = 0.0;
                    }
                    break;
                case LOGIC_NODE:
                case CHANCE_NODE:
                case TIME_NODE:
                    // Uses root's cached value for the current tunnel index.
                    cumProb *= root.getNodeCache(markovTunnel);
                    break;
                default:
                    break; //nothing to do
            }
            root = parent;
        }
        return cumProb;
    }

    /**
     * A null reward gives NaN, both as the return value and in cachePayoff. Otherwise cachePayoff
     * receives the undiscounted value, while the return value is discounted.
     */
    static double calcOneMarkovReward(final MarkovState state,
                                             final AnalysisBase.CalcRequirements calcReqs,
                                             final ParseableAnalyze reward,
                                             final int payoff,
                                             final MarkovState.MarkovStateRewardType rewardType,
                                             final DoubleRef cachePayoff) {
        if(reward== null) {
            if(cachePayoff != null) {
                cachePayoff.setValue(Double.NaN);
            }
            return Double.NaN;
        }
        final String title = rewardType.label + " (Payoff " + payoff + ")";

        final double markovCalcReward;
        // A null value or a literal "0" counts as zero without parsing; no discounting is needed,
        // since the result is zero either way.
        if(reward.getValue() == null || reward.getValue().equals("0")) {
            // save ourselves the evaluation of constant zero rewards
            markovCalcReward = 0.0;
            if(cachePayoff != null) {
                cachePayoff.setValue(markovCalcReward);
            }
        } else {
            final ParserBag parserBag = ParserBagFactory.getParserBag(state.getMarkovProxy(), calcReqs, title);
            parserBag.getContext().resetNode(state.getMarkovProxy());       // reset node in case an env propagates an error

            final double value = getRewardValue(reward, parserBag);
            if(cachePayoff != null) {
                cachePayoff.setValue(value);
            }

            // discount to the beginning of the Markov cycle
            markovCalcReward = calcDiscountedMarkovReward(value, calcReqs, payoff, false);
        }
        return markovCalcReward;
    }

    /**
     * With no discount rates, the reward is returned unchanged. payoff is 1-based into
     * discountRates. The time is the Markov stage, plus 0.5 when fromMiddle is true, times the
     * cycle length. For example, stage 3 with cycle length 1 and fromMiddle gives time 3.5.
     */
    static double calcDiscountedMarkovReward(double reward, final AnalysisBase.CalcRequirements calcReqs,
                                                    final int payoff, final boolean fromMiddle) {
        final TreePreferencesCalcReqData dec = calcReqs.getTreePrefsData().calcReqData;
        final double[] discountRates = dec.getDiscountRates();
        if(discountRates == null) {
            return reward;
        }

        final IdentifierTables ids = calcReqs.getTreeGlobalsCacheCurrent().getIdentifierTables();

        final double markovCycleLen = dec.getMarkovCycleLength();
        final double discountFactor = discountRates[payoff - 1];
        final double t = ids.gMarkovStage.getValueRawInt() + (fromMiddle ? 0.5 : 0);
        return MathUtils.discount(reward, discountFactor, markovCycleLen * t);
    }

    /**
     * Stores its result only in cachePayoff, so both cachePayoff and parseme must be non-null.
     * Unlike the Markov version, this one has no null-reward check before reading parseme.
     */
    static void calcOneDESReward(final IAnalysisNodeProxy markov,
                                        final AnalysisBase.CalcRequirements calcReqs, final ParseableAnalyze parseme,
                                        final int payoff, final DoubleRef cachePayoff,
                                        final MarkovState.MarkovStateRewardType rewardType) {
        // save ourselves the evaluation of constant zero rewards
        final double markovCalcReward;
        if("0".equals(parseme.getValue())) {
            markovCalcReward = 0;
            cachePayoff.setValue(markovCalcReward);
        } else {
            final String title = rewardType.label + " (Payoff " + payoff + ")";
            final ParserBag parserBag = ParserBagFactory.getParserBag(markov, calcReqs, title);
            parserBag.getContext().resetNode(markov);        // reset node in case an env propagates an error
            final double value = getRewardValue(parseme, parserBag);

            final IdentifierTables ids = calcReqs.getTreeGlobalsCacheCurrent().getIdentifierTables();
            final TreePreferencesCalcReqData dec = calcReqs.getTreePrefsData().calcReqData;
            final double[] discountRates = dec.getDiscountRates();

            // discount event rewards at a point in time, other rewards continuously
            if(discountRates == null) {
                markovCalcReward = value;
            } else {
                final double PERIOD = dec.getDESTimeUnit();
                final double r = discountRates[payoff - 1];                        // discount rate for the payoff
                // Time is measured in DES time units: the total time is scaled by getDESTimeUnit.
                final double startTime = PERIOD * ids.totalTime.getValueRawD();// total time up to
                // the current state

                if(rewardType == MarkovState.MarkovStateRewardType.EVENT_REWARD) {
                    // Event rewards are discounted at a single point, at the scaled total time.
                    markovCalcReward = MathUtils.discount(value, r, startTime);
                } else {                                                                        //discount state reward continuously
                    final double endTime = PERIOD * ids.priorTime.getValueRawD();        // total time up to
                    // beginning of
                    // current state
                    markovCalcReward = MathUtils.discountCont(value, r, endTime, startTime);
                }
            }
            // Non-event rewards are per unit of time, so the discounted value is multiplied by the
            // state's event time.
            cachePayoff.setValue(rewardType == MarkovState.MarkovStateRewardType.EVENT_REWARD ? markovCalcReward :
                                         markovCalcReward * ids.eventTime.getValueRawD());
        }
    }

    //Go through all payoffs of a particular reward type, computing them all at once
    static void calcMultipleDESRewards(final MarkovStateOrTransitionImpl impl,
                                              final AnalysisBase.CalcRequirements calcReqs,
                                              final EVStore evStore,
                                              final MarkovState.MarkovStateRewardType type) {
        // Payoffs are numbered from 1 to maxAttrToCalc. The loop stops at the first payoff that
        // leaves an error, so later extra slots are not written.
        final short maxAttrToCalc = calcReqs.getTreePrefsData().calcReqData.getMaxAttrToCalc();

        // A single DoubleRef is reused across iterations; its value is copied into the EVStore
        // before the next payoff overwrites it.
        final DoubleRef temp = DoubleRef.newDoubleRef();
        for(int i = 1; i <= maxAttrToCalc && !calcReqs.isError(); i++) {
            final ParseableAnalyze parseme = impl.getMarkovReward(type, i);
            calcOneDESReward(impl.getMarkovProxy(), calcReqs, parseme, i, temp, type);
            evStore.setExtra(i, temp.getValue());
        }
    }

    // if not error, return value
    // if error, show it
    // if null, return 0.0
    private static double getRewardValue(final ParseableAnalyze reward,
                                         final ParserBag parserBag) {
        //handle null value as zero
        if(reward.getValue() == null) {
            return 0.0;
        }

        // A parse error is shown, but the parsed value is still returned to the caller.
        final double value = parserBag.parseDouble(reward);
        if(parserBag.isError()) {
            parserBag.showError(reward.getValue());
        }
        return value;
    }

}
