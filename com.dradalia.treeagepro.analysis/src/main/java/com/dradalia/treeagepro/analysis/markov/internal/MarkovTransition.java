package com.dradalia.treeagepro.analysis.markov.internal;

import com.google.common.base.Strings;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.impl.TreeNodeImpl;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovState;
import com.dradalia.treeagepro.analysis.node.markovsubtree.MarkovSubtreeNode;
import com.dradalia.treeagepro.analysis.parser.internal.ParseableAnalyze;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBag;
import com.dradalia.treeagepro.analysis.parser.internal.ParserBagFactory;
import com.dradalia.treeagepro.analysis.util.internal.AnalysisUtilities;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCalcReqData;
import com.dradalia.treeagepro.util.DoubleRef;

import gnu.trove.map.TIntObjectMap;

import java.util.Collection;

/**
 * Represents a markov transition in the markov tree. It keeps a reference to its parent transition, if there is one.
 */
public class MarkovTransition extends MarkovStateOrTransitionImpl {

    /**
     * The TreeNode in the {@link TreeNode} tree associated with this markov transition
     */
    private final TreeNode treeNode;
    /**
     * A reference to the parent markov transition in the tree, if there is one
     */
    private final MarkovTransition parentTransition;

    /**
     * Constructs a markov transition.
     *
     * @param transition the treenode in the {@link TreeNode} tree associated with this markov transition
     * @param parent     the markov parent of this markov transition, whether it is another transition or a state. May not be {@code null}
     * @param state      the markov state this transition belongs to. May not be {@code null}
     */
    public MarkovTransition(final TreeNode transition, final MarkovSubtreeNode parent, final MarkovState state) {
        // A null state throws here, since the state is dereferenced again just below.
        super(state);

        // The treeNode must be a TreeNodeImpl, because the toll lookups cast it to read the
        // transition rewards.
        treeNode = transition;
        //the markov transition's parent is a transition only if the state's proxy is not the markov parent,
        //otherwise the parent transition is null.
        parentTransition = state.getMarkovProxy() != parent ? (MarkovTransition) parent.getMarkovStateOrTransition() : null;
    }

    /**
     * The cumulative probability is computed from the proxy node, not from this object.
     */
    @Override
    public final double markovCumProb(AnalysisBase.CalcRequirements calcRequirements) {
        return MarkovAnalysisUtil.markovCumProb(getMarkovProxy(), calcRequirements);
    }

    /**
     * Calculates just one of the (possibly multiple) transition rewards associated with this node
     *
     * @param requirements The {@link AnalysisBase.CalcRequirements} preferences and other data needed for the calculation.
     * @param set          The toll set to calculate; a negative set stands for the simple payoff.
     * @param undiscounted Receives the value of this transition reward before discounting. May be null.
     * @return The discounted value of this reward at the specified set.
     */
    private double calcOneToll(final AnalysisBase.CalcRequirements requirements, int set, final DoubleRef undiscounted) {
        // A negative set is replaced by the simple-payoff set from the preferences before the
        // lookup.
        if (set < 0) {
            set = requirements.getPrefs().simplePayoff();
        }
        // A reward that is missing, empty or exactly "0" is never parsed. The error flag is also
        // not checked on that path.
        final ParseableAnalyze tlParse = getNonEmptyTransitionRewardOrNull(set);
        // The undiscounted value is reset to 0 here so the caller does not keep a value left over
        // from an earlier set.
        if (tlParse == null) {
            //If there is no reward at this set, then the undiscounted reward is 0 and so is the result
            if (undiscounted != null)
                undiscounted.setValue(0.0);
            return 0.0;
        } else {
            // On an earlier error the result is NaN and undiscounted is left unchanged.
            if (requirements.isError())
                return Double.NaN;
            // Each evaluation is parsed in the context of the proxy node and labelled "transition
            // reward" for error reporting.
            final ParserBag parse = ParserBagFactory.getParserBag(getMarkovProxy(), requirements, "transition reward");
            final double parseVal = parse.parseDouble(tlParse);
            // A parse error is shown to the user, but the parsed value is still stored and
            // discounted below.
            if (parse.isError())
                parse.showError(tlParse.getValue());
            if (undiscounted != null)
                undiscounted.setValue(parseVal);
            // Discounting depends on the set and on the WCC flag, so the same raw value can
            // discount differently per set.
            return MarkovAnalysisUtil.calcDiscountedMarkovReward(parseVal, requirements, set, requirements.isWCC());
        }
    }

    private ParseableAnalyze getNonEmptyTransitionRewardOrNull(int set) {
        final ParseableAnalyze tlParse = getTransitionReward(set);
        // Only the literal "0" is skipped; "0.0" or "00" still goes through the parser.
        if (tlParse == null || Strings.isNullOrEmpty(tlParse.getValue()) ||  tlParse.getValue().equals("0"))
            return null;
        else
            return tlParse;
    }

    /**
     * Returns the transition reward with the given set ID
     *
     * @param set The set ID to look for
     * @return The transition reward with the given set ID, or null if one is not found.
     */
    private ParseableAnalyze getTransitionReward(final int set) {
        // If several rewards share a set, the first one in iteration order wins. A new
        // ParseableAnalyze is built on every lookup.
        for (final TransitionReward toll : ((TreeNodeImpl) treeNode).getMarkovTransitionRewardsOrNull())
            if (toll.getSet() == set)
                return ParseableAnalyze.getInstance(toll, getMarkovRoot().getTreeDocumentProxy().getNumericFormatting());
        return null;
    }

    /**
     * Calculates the attributes of the markov transition reward
     *
     * @param requirements The {@link AnalysisBase.CalcRequirements} preferences and other data needed for the calculation.
     * @param extraAttrs   The {@link EVStore} to store all extra attributes of the payoff in
     * @param undiscounted The {@link EVStore} in which to set all undiscounted attributes of the toll
     * @param undiscCost   Receives the undiscounted value of each calculated toll. May be null.
     * @return The payoff calculated by {@link AnalysisUtilities#calculatePayoffs}.
     */
    private double calcMultiAttributeToll(final AnalysisBase.CalcRequirements requirements, final EVStore extraAttrs, final EVStore undiscounted, final DoubleRef undiscCost) {
        // Every per-set call writes into the same undiscCost, so its value is overwritten set by
        // set.
        return AnalysisUtilities.calculatePayoffs(requirements, extraAttrs, undiscounted, true, undiscCost,
                (set) -> calcOneToll(requirements, set, undiscCost));
    }

    /**
     * Calculates the transition reward and stores it in the store passed in as a parameter.
     *
     * @param calcRequirements The {@link AnalysisBase.CalcRequirements}, which have the analysis preferences and other envt data
     * @param transitionRewardStore    the evstore into which the transition reward will be calculated.
     * @param undiscountedTransitionRewardStore the evstore into which the undiscounted transition reward will be calculated.
     */
    public void calcToll(final AnalysisBase.CalcRequirements calcRequirements, final EVStore transitionRewardStore, final EVStore undiscountedTransitionRewardStore) {
        // Branch order matters: single-attribute CE must be tested before multi-attribute CE, and
        // any remaining CE case falls to the extra-attributes branch.
        final TreePreferencesCalcReqData treePrefsData = calcRequirements.getTreePrefsData().calcReqData;
        if (treePrefsData.isCE() && treePrefsData.getMaxAttrToCalc() == 0) {
            //CE mode, single-attribute.
            calcEffectiveness(calcRequirements, transitionRewardStore, undiscountedTransitionRewardStore);
            calcCost(calcRequirements, transitionRewardStore, undiscountedTransitionRewardStore);
        } else if (treePrefsData.isCE() && treePrefsData.isMultiAttr()) {
            //CE mode, multi-attribute.
            calcMultiAttributeCost(calcRequirements, transitionRewardStore, undiscountedTransitionRewardStore);
            // Effectiveness is read back from the store, so it must come after the multi-attribute
            // cost has been stored.
            MarkovCohort.setMarkovEffectiveness(treePrefsData,transitionRewardStore,undiscountedTransitionRewardStore);
        } else if (treePrefsData.isCE()) {
            //CE mode, extra attributes to calculate.
            calcExtraAttributes(calcRequirements, transitionRewardStore, undiscountedTransitionRewardStore);
            // Cost and effectiveness are derived from the extra attributes, so they must follow
            // calcExtraAttributes.
            MarkovCohort.setMarkovCost(treePrefsData,transitionRewardStore,undiscountedTransitionRewardStore);
            MarkovCohort.setMarkovEffectiveness(treePrefsData,transitionRewardStore,undiscountedTransitionRewardStore);
        } else if (treePrefsData.isMultiAttr()) {
            //EV mode, multiattribute
            calcMultiAttributeEV(calcRequirements, transitionRewardStore, undiscountedTransitionRewardStore);
        } else if (treePrefsData.getCalcType() == PrefConst.CalcType.ct_benCost) {
            //cost-benefit mode
            calcEffectiveness(calcRequirements, transitionRewardStore, undiscountedTransitionRewardStore);
            // With no extra attributes, cost comes directly from the cost payoff set. Otherwise it
            // is derived from the attributes.
            if (treePrefsData.getMaxAttrToCalc() == 0)
                calcCost(calcRequirements, transitionRewardStore, undiscountedTransitionRewardStore);
            else {
                calcExtraAttributes(calcRequirements, transitionRewardStore, undiscountedTransitionRewardStore);
                MarkovCohort.setMarkovCost(treePrefsData,transitionRewardStore,undiscountedTransitionRewardStore);
            }
            // Benefit needs both effectiveness and cost already in the stores, so it stays last.
            MarkovCohort.setMarkovBenefit(transitionRewardStore,undiscountedTransitionRewardStore);
        } else {
            //EV mode
            if (treePrefsData.getMaxAttrToCalc() == 0)
                calcEV(calcRequirements, transitionRewardStore, undiscountedTransitionRewardStore);
            else {
                calcExtraAttributes(calcRequirements, transitionRewardStore, undiscountedTransitionRewardStore);
                // The EV is derived from the extra attributes just computed.
                MarkovCohort.setMarkovEV(treePrefsData,transitionRewardStore,undiscountedTransitionRewardStore);
            }
        }
    }

    /**
     * Calculates all effectiveness payoffs on this transition reward and stores it in transitionRewardStore.
     */
    private void calcEffectiveness(final AnalysisBase.CalcRequirements calcrs, final EVStore transitionRewardStore, final EVStore undiscountedTransitionRewardStore) {
        // A holder is allocated only when an undiscounted store is present; calcOneToll accepts
        // null.
        final DoubleRef undisc = undiscountedTransitionRewardStore == null ? null : DoubleRef.newDoubleRef();
        // incrEff adds to the existing value, so the store must be reset first to avoid
        // accumulating across calls.
        transitionRewardStore.incrEff(calcOneToll(calcrs, calcrs.getTreePrefsData().calcReqData.getEffPayoff(), undisc));
        if (undiscountedTransitionRewardStore != null) {
            undiscountedTransitionRewardStore.incrEff(undisc.getValue());
        }
    }

    /**
     * Calculates all cost payoffs on this transition reward and stores it in transitionRewardStore.
     */
    private void calcCost(final AnalysisBase.CalcRequirements calcrs, final EVStore transitionRewardStore, final EVStore undiscountedTransitionRewardStore) {
        final DoubleRef undisc = undiscountedTransitionRewardStore == null ? null : DoubleRef.newDoubleRef();
        transitionRewardStore.incrCost(calcOneToll(calcrs, calcrs.getTreePrefsData().calcReqData.getCostPayoff(), undisc));
        if (undiscountedTransitionRewardStore != null) {
            undiscountedTransitionRewardStore.incrCost(undisc.getValue());
        }
    }

    /**
     * Calculates all EV payoffs on this transition reward and stores it in transitionRewardStore.
     */
    private void calcEV(final AnalysisBase.CalcRequirements calcrs, final EVStore transitionRewardStore, final EVStore undiscountedTransitionRewardStore) {
        final DoubleRef undisc = undiscountedTransitionRewardStore == null ? null : DoubleRef.newDoubleRef();
        transitionRewardStore.incrEV(calcOneToll(calcrs, calcrs.simplePayoff(), undisc));
        if (undiscountedTransitionRewardStore != null) {
            undiscountedTransitionRewardStore.incrEV(undisc.getValue());
        }
    }

    /**
     * Calculates all cost payoffs on this transition reward and stores it in transitionRewardStore. Used for multi-attribute calculations.
     */
    private void calcMultiAttributeCost(final AnalysisBase.CalcRequirements calcrs, final EVStore transitionRewardStore, final EVStore undiscountedTransitionRewardStore) {
        final DoubleRef undisc = undiscountedTransitionRewardStore == null ? null : DoubleRef.newDoubleRef();
        // The same store receives the extra attributes and the summed cost payoff.
        transitionRewardStore.incrCost(calcMultiAttributeToll(calcrs, transitionRewardStore, undiscountedTransitionRewardStore, undisc));
        if (undiscountedTransitionRewardStore != null) {
            undiscountedTransitionRewardStore.incrCost(undisc.getValue());
        }
    }

    /**
     * Calculates all expected value payoffs on this transition reward and stores it in transitionRewardStore. Used for multi-attribute calculations.
     */
    private void calcMultiAttributeEV(final AnalysisBase.CalcRequirements calcrs, final EVStore transitionRewardStore, final EVStore undiscountedTransitionRewardStore) {
        final DoubleRef undisc = undiscountedTransitionRewardStore == null ? null : DoubleRef.newDoubleRef();
        transitionRewardStore.incrEV(calcMultiAttributeToll(calcrs, transitionRewardStore, undiscountedTransitionRewardStore, undisc));
        if (undiscountedTransitionRewardStore != null) {
            undiscountedTransitionRewardStore.incrEV(undisc.getValue());
        }
    }

    /**
     * Calculates any extra payoffs on this transition reward and stores it in transitionRewardStore. Used for multi-attribute calculations.
     */
    private void calcExtraAttributes(final AnalysisBase.CalcRequirements calcrs, final EVStore transitionRewardStore, final EVStore undiscountedTransitionRewardStore) {
        final DoubleRef undisc = undiscountedTransitionRewardStore == null ? null : DoubleRef.newDoubleRef();
        // The returned payoff and the undiscounted holder are discarded. Only the attributes
        // written into the stores are kept.
        calcMultiAttributeToll(calcrs, transitionRewardStore, undiscountedTransitionRewardStore, undisc);
    }

    /**
     * Calculate the toll of a markov transition.
     * <p>
     * If there are any errors reported via the {@link AnalysisBase.CalcRequirements}, then no calculation will be performed and the
     * existing value in transitionRewardStore taken unchanged.
     *
     * @param transition               The transition whose toll is to be calculated.
     * @param calcrs           The {@link AnalysisBase.CalcRequirements}, which have the analysis preferences and other envt data.
     * @param transitionRewardStore            the evstore into which the toll will be calculated. It is reset first.
     * @param undiscTransitionRewardStore the evstore into which the undiscounted transition reward will be calculated.
     * @return <code>true</code> if the transition reward was calculated, or <code>false</code> if there were no transition rewards
     * specified or there was an error condition.
     */
    public static boolean calcToll(final MarkovTransition transition, final AnalysisBase.CalcRequirements calcrs, final EVStore transitionRewardStore, final EVStore undiscTransitionRewardStore) {
        // On an error, or with no tolls, both stores are left untouched and false is returned.
        if (!calcrs.isError() && transition.hasTolls()) {
            // Only the discounted store is reset here; the undiscounted store keeps whatever it
            // held.
            transitionRewardStore.reset();
            transition.calcToll(calcrs, transitionRewardStore, undiscTransitionRewardStore);
            // The ratio is computed after all attributes are in place, and only in CE mode.
            if (calcrs.isCE())
                transitionRewardStore.calcRatio();
            return true;
        } else {
            return false;
        }
    }


    MarkovTransition getParentTransition() {
        return parentTransition;
    }

    /**
     * Both a null list and an empty list count as having no tolls.
     */
    public boolean hasTolls() {
        final Collection<TransitionReward> rewards = ((TreeNodeImpl) treeNode).getMarkovTransitionRewardsOrNull();
        return rewards != null && !rewards.isEmpty();
    }

    /**
     * The index is the subtree cache index plus the offset. The result is null when no cache
     * exists at that index.
     */
    public MarkovTransitionCache getMarkovTransitionCacheOrNull(final int offset) {
        return getThreadData().getMarkovTransitionCacheList().get(getMarkovSubtreeCacheIndex() + offset);
    }

    public MarkovTransitionCache getMarkovTransitionCache(final int offset) {
        final int transitionCacheIndex = getMarkovSubtreeCacheIndex() + offset;
        final TIntObjectMap<MarkovTransitionCache> markovTransitionCaches = getThreadData().getMarkovTransitionCacheList();
        // The cache is created lazily on first access and reused afterwards.
        if (!markovTransitionCaches.containsKey(transitionCacheIndex))
            //does not exist, so lets create one.
            markovTransitionCaches.put(transitionCacheIndex, getThreadData().getCacheFactory().createMarkovTransitionCache());
        return markovTransitionCaches.get(transitionCacheIndex);
    }

}
