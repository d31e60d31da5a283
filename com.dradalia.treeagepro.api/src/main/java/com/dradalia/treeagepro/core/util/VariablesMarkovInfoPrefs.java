/*
 * Supplies the contents of a property tree for Markov and DES nodes. getChildren and getParent act
 * as tree-content callbacks. Their top level is either a termination-condition entry or a fixed
 * set of string property keys, and the two reward headers expand into ParentIndexChild rows.
 * createRewardsList builds those rows from the node's Markov data and the document's
 * TreePreferences, which decide which payoff sets count as active for the calculation method.
 * State and DES data give string-valued rows per reward category, while Markov transition data
 * gives TransitionReward objects, including editable empty ones. No state is kept between calls;
 * everything is read afresh from the node and its preferences.
 */
package com.dradalia.treeagepro.core.util;

import com.dradalia.model.tree.DESTransitionData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.impl.MarkovTransitionDataImpl;
import com.dradalia.model.tree.impl.TransitionRewardImpl;
import com.dradalia.treeagepro.preferences.PrefConst.CalcType;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.eclipse.emf.common.util.EList;

public final class VariablesMarkovInfoPrefs {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private VariablesMarkovInfoPrefs() {

    }

    /**
     * Property keys used both as tree elements and as the parent labels of reward rows; getParent
     * compares against them with equals, so changing a value here changes which rows are grouped
     * under the rewards header.
     */
    public final static String propTermCondition = "MarkovSubtreeNodePropsSection_TerminationCondition";
    public final static String propInitProb = "MarkovSubtreeNodePropsSection_InitialProbability";
    public final static String propRewardsActiveHeader = "MarkovSubtreeNodePropsSection_RewardsActive";
    public final static String propRewardsMultiHeader = "MarkovSubtreeNodePropsSection_RewardsMulti";
    public final static String propInitRwd = "MarkovSubtreeNodePropsSection_InitialReward";
    public final static String propStartupRwd = "MarkovSubtreeNodePropsSection_StartupReward";
    public final static String propIncrRwd = "MarkovSubtreeNodePropsSection_IncrementalReward";
    public final static String propCycleRwd = "MarkovSubtreeNodePropsSection_CycleReward";
    public final static String propFinalRwd = "MarkovSubtreeNodePropsSection_FinalReward";
    public final static String propEventRwd = "MarkovSubtreeNodePropsSection_EventReward";
    /**
     * Unlike its neighbours this key has a DES prefix; it labels the time-reward row, which only
     * time nodes on a DES subtree receive.
     */
    public final static String propTimeRwd = "DESSubtreeNodePropsSection_TimeReward";

    /**
     * Keys listed under a Markov state (tunnel and initial-probability calculation) or a jump
     * terminal node; propTransRwd labels transition reward rows when the tree is not WCC.
     */
    public final static String propTunnelState = "MarkovSubtreeNodePropsSection_TunnelState";
    public final static String propTunnelMax = "MarkovSubtreeNodePropsSection_TunnelMax";
    public final static String propCalcInitProb = "MarkovSubtreeNodePropsSection_CalculateInitialProbability";
    public final static String propJumpState = "MarkovSubtreeNodePropsSection_JumpState";
    public final static String propTransRwd = "MarkovSubtreeNodePropsSection_TransitionReward";

    /**
     * Looks the preferences up per document, so payoff settings can differ between open trees.
     */
    public static TreePreferences getTreePreferences(TreeDocument doc) {
        return TreePreferencesRegistry.getTreePreferences(doc);
    }

    /**
     * Returns the children of obj: for a TreeNode, the top-level entries shown for it, and for
     * either rewards header, the reward rows of selectedNode. obj must be non-null because
     * non-node values are compared with equals; any other value returns null, meaning no children.
     */
    public static Object[] getChildren(Object obj, TreeNode selectedNode) {
        if (obj instanceof TreeNode node) {
            boolean markovState = MarkovStructuralUtil.isMarkovState(node);
            boolean markovNode = MarkovStructuralUtil.isMarkovNode(node);
            boolean markovAbsorbingState = MarkovStructuralUtil.isMarkovAbsorbingState(node);
            boolean markovJumpTerminalNode = MarkovStructuralUtil.isMarkovJumpTerminalNode(node);
            // Only the direct parent is checked here, whereas createRewardsList asks
            // MarkovStructuralUtil.isOnDESSubtree for the same question.
            boolean onDesSubtree = node.getParent() != null && node.getParent().getNodeSubtype() == NodeSubtype.DES_NODE;
            boolean isEntryNode = node.getNodeSubtype() == NodeSubtype.ENTRY_NODE;

            // Markov nodes show only their termination condition, resolved for the active payoff
            // of selectedNode's document.
            if (markovNode) {
                return new Object[] {createTerminationCondition(selectedNode)};
            } else if (!markovAbsorbingState && !onDesSubtree) {
                if (markovState) {
                    return new Object[] {propInitProb, propRewardsActiveHeader, propRewardsMultiHeader,
                            propTunnelState, propTunnelMax, propCalcInitProb};
                } else {
                    // Entry nodes that are neither Markov states nor absorbing show nothing.
                    if (isEntryNode) {
                        return new Object[] {};
                    }

                    // Other nodes get a list that may be empty: jump terminals add the jump-state
                    // key, and jumps or transitions add both reward headers, so a node that is
                    // both gets three entries.
                    List<Object> result = new ArrayList<>();

                    if (markovJumpTerminalNode) {
                        result.add(propJumpState);
                    }

                    if (MarkovStructuralUtil.isMarkovJumpOrTransition(node)) {
                        result.add(propRewardsActiveHeader);
                        result.add(propRewardsMultiHeader);
                    }

                    return result.toArray();
                }
            } else {
                return new Object[] {propInitProb, propRewardsActiveHeader, propRewardsMultiHeader};
            }
        } else if (obj.equals(propRewardsActiveHeader)) {
            // The active header lists only the payoffs the calculation method works with; forUI is
            // true so a missing transition reward still shows as an editable empty row.
            return createRewardsList(selectedNode, true).toArray();
        } else if (obj.equals(propRewardsMultiHeader)) {
            // The multi header lists the enabled payoffs left out of the active list (all true,
            // activeInc false).
            return createRewardsList(selectedNode, true, true, false).toArray();
        }
        return null;
    }

    /**
     * Shortcut for the active-payoff list, with all and activeInc both false.
     */
    public static List<ParentIndexChild> createRewardsList(TreeNode node, boolean forUI) {
        return createRewardsList(node, forUI, false, false);
    }

    /**
     * Builds reward rows for node by choosing payoff sets from the document preferences. With all
     * false it takes the active payoffs and ignores activeInc; with all and activeInc it takes
     * every enabled payoff; with all alone it takes the enabled payoffs the active list leaves
     * out. Sets are visited in ascending order. A null node, or Markov data of any other type,
     * gives an empty list.
     */
    public static List<ParentIndexChild> createRewardsList(TreeNode node, boolean forUI, boolean all, boolean activeInc) {
        // Identity generator: each row's parent is the plain category key, which getParent relies
        // on to map rows back to the active header.
        ParentStringGenerator paramGen = (parent, index) -> {return parent;};

        List<ParentIndexChild> itemArray = new ArrayList<>();
        if (node == null) {
            return itemArray;
        }

        // Chooses the row layout used off DES subtrees: initial/incremental/final normally,
        // startup/cycle/event under WCC.
        final boolean wcc = SemanticUtil.isWCC( node );
        boolean onDesTransition = node.getMarkovData() instanceof DESTransitionData;
        boolean isTimeNode = node.getNodeType() == NodeType.TIME_NODE;

        // State rewards and DES transition rewards share one path; onDesTransition later
        // suppresses the startup row.
        if (node.getMarkovData() instanceof MarkovStateData || onDesTransition) {
            boolean onDesSubtree = MarkovStructuralUtil.isOnDESSubtree(node);

            TreePreferences treePref = getTreePreferences(node.getDocument());
            CalcType calcTyp = treePref.getCalculationMethod();
            boolean isCEUseMultiCostCalcMethod = treePref.isCEMultiCostCalcMethod(); // <- cost-effectiveness: set multiBasedCost
            int numPayoffs = treePref.numberOfEnabledPayoffs();
            List<StateRewards> rewards;
            if (node.getMarkovData() instanceof MarkovStateData) {
                rewards = ((MarkovStateData) node.getMarkovData()).getRewards();
            } else {
                DESTransitionData transData = (DESTransitionData)node.getMarkovData();
                rewards = transData.getRewards();
            }

            // Multi list: skips the payoffs the active list takes. Example for cost-effectiveness
            // with cost 1, effectiveness 2, four enabled payoffs and multi-cost off: sets 3 and 4
            // are listed here, and 1 and 2 under the active header. With multi-cost on, weighted
            // payoffs are skipped too.
            if (all && !activeInc) {
                // No default case, so a calculation method other than these four adds no rows.
                switch (calcTyp) {
                    case ct_simple: // <- simple: ignore active
                        // Payoff sets are numbered from 1 up to the enabled count, so a payoff
                        // number above that count is never listed.
                        for (int i = 1; i <= numPayoffs; ++i) {
                            if (i == treePref.activePayoff()) {
                                continue;
                            }
                            if (wcc) {
                                addStateRewardsOrNullByKeyWCC(itemArray, paramGen, rewards, i, onDesSubtree, onDesTransition, isTimeNode);
                            } else {
                                addStateRewardsOrNullByKey(itemArray, paramGen, rewards, i, onDesSubtree, onDesTransition, isTimeNode);
                            }
                        }
                        break;

                    case ct_costEff: // <- cost-effectiveness: ignore cost and effectiveness
                        int cost = treePref.costPayoffCE();
                        int effectiveness = treePref.effectivenessPayoffCE();
                        for (int i = 1; i <= numPayoffs; ++i) {
                            // Under multi-cost the weighted payoffs are listed under the active
                            // header, so they are left out here.
                            if (i == cost || i == effectiveness || (isCEUseMultiCostCalcMethod && treePref.isPayoffWeighted(i))) {
                                continue;
                            }
                            if (wcc) {
                                addStateRewardsOrNullByKeyWCC(itemArray, paramGen, rewards, i, onDesSubtree, onDesTransition, isTimeNode);
                            } else {
                                addStateRewardsOrNullByKey(itemArray, paramGen, rewards, i, onDesSubtree, onDesTransition, isTimeNode);
                            }
                        }
                        break;

                    case ct_benCost: // <- benefit-cost: ignore benefit and cost
                        int benefit = treePref.benefitPayoffBenCost();
                        cost = treePref.costPayoffBenCost();
                        for (int i = 1; i <= numPayoffs; ++i) {
                            if (i == benefit || i == cost) {
                                continue;
                            }
                            if (wcc) {
                                addStateRewardsOrNullByKeyWCC(itemArray, paramGen, rewards, i, onDesSubtree, onDesTransition, isTimeNode);
                            } else {
                                addStateRewardsOrNullByKey(itemArray, paramGen, rewards, i, onDesSubtree, onDesTransition, isTimeNode);
                            }
                        }
                        break;

                    case ct_multiAttr: // <- multi-attribute
                        for (int i = 1; i <= numPayoffs; ++i) {
                            // Multi-attribute: weighted payoffs form the active list, so only
                            // unweighted ones appear here.
                            if (treePref.isPayoffWeighted(i)) {
                                continue;
                            }
                            if (wcc) {
                                addStateRewardsOrNullByKeyWCC(itemArray, paramGen, rewards, i, onDesSubtree, onDesTransition, isTimeNode);
                            } else {
                                addStateRewardsOrNullByKey(itemArray, paramGen, rewards, i, onDesSubtree, onDesTransition, isTimeNode);
                            }
                        }
                        break;
                }
            } else if (all) {
                for (int i = 1; i <= numPayoffs; ++i) {
                    if (wcc) {
                        addStateRewardsOrNullByKeyWCC(itemArray, paramGen, rewards, i, onDesSubtree, onDesTransition, isTimeNode);
                    } else {
                        addStateRewardsOrNullByKey(itemArray, paramGen, rewards, i, onDesSubtree, onDesTransition, isTimeNode);
                    }
                }
            } else {
                // Active list: only the payoffs the calculation method works with.
                switch (calcTyp) {
                    case ct_simple: // <- simple: single active only
                        if (wcc) {
                            addStateRewardsOrNullByKeyWCC(itemArray, paramGen, rewards, treePref.activePayoff(), onDesSubtree, onDesTransition, isTimeNode);
                        } else {
                            addStateRewardsOrNullByKey(itemArray, paramGen, rewards, treePref.activePayoff(), onDesSubtree, onDesTransition, isTimeNode);
                        }
                        break;

                    case ct_costEff: // <- cost-effectiveness: multi or cost only
                        int effective = treePref.effectivenessPayoffCE();
                        if (isCEUseMultiCostCalcMethod) { // <- cost-effectiveness: set multiBasedCost
                            // Multi-cost: every weighted payoff except effectiveness, in ascending
                            // order; effectiveness follows below. Example: payoffs 1 and 3
                            // weighted and effectiveness 2 give sets 1, 3, 2. Without multi-cost
                            // the rows are cost, then effectiveness.
                            for (int i = 1; i <= numPayoffs; ++i) {
                                if (i == effective || !treePref.isPayoffWeighted(i)) {
                                    continue;
                                }
                                if (wcc) {
                                    addStateRewardsOrNullByKeyWCC(itemArray, paramGen, rewards, i, onDesSubtree, onDesTransition, isTimeNode);
                                } else {
                                    addStateRewardsOrNullByKey(itemArray, paramGen, rewards, i, onDesSubtree, onDesTransition, isTimeNode);
                                }
                            }
                        } else {
                            if (wcc) {
                                addStateRewardsOrNullByKeyWCC(itemArray, paramGen, rewards, treePref.costPayoffCE(), onDesSubtree, onDesTransition, isTimeNode);
                            } else {
                                addStateRewardsOrNullByKey(itemArray, paramGen, rewards, treePref.costPayoffCE(), onDesSubtree, onDesTransition, isTimeNode);
                            }
                        }

                        // Effectiveness is appended after the cost rows, so it ends the list in
                        // both cost-effectiveness variants.
                        if (wcc) {
                            addStateRewardsOrNullByKeyWCC(itemArray, paramGen, rewards, effective, onDesSubtree, onDesTransition, isTimeNode);
                        } else {
                            addStateRewardsOrNullByKey(itemArray, paramGen, rewards, effective, onDesSubtree, onDesTransition, isTimeNode);
                        }
                        break;

                    case ct_benCost: // <- benefit-cost: benefit and cost only
                        if (wcc) {
                            // Benefit rows come before cost rows.
                            addStateRewardsOrNullByKeyWCC(itemArray, paramGen, rewards, treePref.benefitPayoffBenCost(), onDesSubtree, onDesTransition, isTimeNode);
                            addStateRewardsOrNullByKeyWCC(itemArray, paramGen, rewards, treePref.costPayoffBenCost(), onDesSubtree, onDesTransition, isTimeNode);
                        } else {
                            addStateRewardsOrNullByKey(itemArray, paramGen, rewards, treePref.benefitPayoffBenCost(), onDesSubtree, onDesTransition, isTimeNode);
                            addStateRewardsOrNullByKey(itemArray, paramGen, rewards, treePref.costPayoffBenCost(), onDesSubtree, onDesTransition, isTimeNode);
                        }
                        break;

                        // Multi-attribute active list: only the weighted payoffs.
                        case ct_multiAttr: // <- multi-attribute
                            for (int i = 1; i <= numPayoffs; ++i) {
                                if (!treePref.isPayoffWeighted(i)) {
                                    continue;
                                }
                                if (wcc) {
                                    addStateRewardsOrNullByKeyWCC(itemArray, paramGen, rewards, i, onDesSubtree, onDesTransition, isTimeNode);
                                } else {
                                    addStateRewardsOrNullByKey(itemArray, paramGen, rewards, i, onDesSubtree, onDesTransition, isTimeNode);
                                }
                            }
                            break;
                }
            }
        } else if (node.getMarkovData() instanceof MarkovTransitionDataImpl) {
            // Markov transitions: rows hold TransitionReward objects instead of strings, at most
            // one row per payoff, and with forUI false a payoff with no stored reward is left out.
            MarkovTransitionDataImpl data = (MarkovTransitionDataImpl) node.getMarkovData();

            /* Note: an empty value is returned only if a payoff is not defined in the transition data */
            TreePreferences treePref = getTreePreferences(node.getDocument());
            CalcType calcTyp = treePref.getCalculationMethod();
            boolean isCEUseMultiCostCalcMethod = treePref.isCEMultiCostCalcMethod(); // <- cost-effectiveness: set multiBasedCost
            int numPayoffs = treePref.numberOfEnabledPayoffs();

            if (all && !activeInc) {
                switch (calcTyp) {
                    case ct_simple: // <- simple: ignore active only
                        for (int i = 1; i <= numPayoffs; ++i) {
                            if (i == treePref.activePayoff()) {
                                continue;
                            }
                            addTransOrNullByKey(itemArray, data, i, forUI, wcc);
                        }
                        break;

                    case ct_costEff: // <- cost-effectiveness
                        int cost = treePref.costPayoffCE();
                        int effectiveness = treePref.effectivenessPayoffCE();
                        for (int i = 1; i <= numPayoffs; ++i) {
                            // For transitions only cost and effectiveness are skipped; weighted
                            // payoffs are not excluded here under multi-cost as they are for
                            // states.
                            if (i == cost || i == effectiveness) {
                                continue;
                            }
                            addTransOrNullByKey(itemArray, data, i, forUI, wcc);
                        }
                        break;

                    case ct_benCost: // <- benefit-cost
                        int benefit = treePref.benefitPayoffBenCost();
                        cost = treePref.costPayoffBenCost();
                        for (int i = 1; i <= numPayoffs; ++i) {
                            if (i == benefit || i == cost) {
                                continue;
                            }
                            addTransOrNullByKey(itemArray, data, i, forUI, wcc);
                        }
                        break;

                    case ct_multiAttr: // <- multi-attribute
                        for (int i = 1; i <= numPayoffs; ++i) {
                            if (treePref.isPayoffWeighted(i)) {
                                continue;
                            }
                            addTransOrNullByKey(itemArray, data, i, forUI, wcc);
                        }
                        break;
                }
            } else if (all) {
                // Every enabled payoff, with no dependence on the calculation method.
                for (int i = 1; i <= numPayoffs; ++i) {
                    addTransOrNullByKey(itemArray, data, i, forUI, wcc);
                }
            } else {
                switch (calcTyp) {
                    case ct_simple: // <- simple: single active only
                        // Simple: the single active payoff only.
                        addTransOrNullByKey(itemArray, data, treePref.activePayoff(), forUI, wcc);
                        break;

                    case ct_costEff: // <- cost-effectiveness: multi or cost only
                        int effective = treePref.effectivenessPayoffCE();
                        if (isCEUseMultiCostCalcMethod) { // <- cost-effectiveness: set multiBasedCost
                            // Multi-cost: weighted payoffs other than effectiveness, then
                            // effectiveness after the branch; otherwise cost, then effectiveness.
                            for (int i = 1; i <= numPayoffs; ++i) {
                                if (i == effective || !treePref.isPayoffWeighted(i)) {
                                    continue;
                                }
                                addTransOrNullByKey(itemArray, data, i, forUI, wcc);
                            }
                        } else {
                            addTransOrNullByKey(itemArray, data, treePref.costPayoffCE(), forUI, wcc);
                        }

                        addTransOrNullByKey(itemArray, data, effective, forUI, wcc);
                        break;

                    case ct_benCost: // <- benefit-cost
                        // Benefit first, then cost.
                        addTransOrNullByKey(itemArray, data, treePref.benefitPayoffBenCost(), forUI, wcc);
                        addTransOrNullByKey(itemArray, data, treePref.costPayoffBenCost(), forUI, wcc);
                        break;

                    case ct_multiAttr: // <- multi-attribute
                        // Multi-attribute: only weighted payoffs.
                        for (int i = 1; i <= numPayoffs; ++i) {
                            if (!treePref.isPayoffWeighted(i)) {
                                continue;
                            }
                            addTransOrNullByKey(itemArray, data, i, forUI, wcc);
                        }
                        break;
                }
            }
        }

        return itemArray;
    }

    /**
     * Returns the parent of a tree element. Top-level keys are roots and give null, reward rows of
     * any category belong to the active header, and other rows, such as the termination-condition
     * entry, report their stored parent. Rows fetched for the multi header carry the same category
     * keys, so they also report the active header. Unknown strings and other objects give null.
     */
    public static Object getParent(Object x) {
        if (x instanceof String) {
            if (x.equals(propTermCondition) || x.equals(propInitProb) || x.equals(propTunnelState) || x.equals(propRewardsActiveHeader) ||
                    x.equals(propRewardsMultiHeader) || x.equals(propTunnelMax) || x.equals(propCalcInitProb) || x.equals(propJumpState)) {
                return null;
            }
        } else if (x instanceof ParentIndexChild) {
            if (((ParentIndexChild) x).getParent().equals(propInitRwd) || ((ParentIndexChild) x).getParent().equals(propIncrRwd) ||
                    ((ParentIndexChild) x).getParent().equals(propFinalRwd) || ((ParentIndexChild) x).getParent().equals(propTransRwd) ||
                    ((ParentIndexChild) x).getParent().equals(propStartupRwd) || ((ParentIndexChild) x).getParent().equals(propCycleRwd) ||
                    ((ParentIndexChild) x).getParent().equals(propEventRwd) || ((ParentIndexChild) x).getParent().equals(propTimeRwd)) {
                return propRewardsActiveHeader;
            } else {
                return ((ParentIndexChild) x).getParent();
            }
        }
        return null;
    }

    /**
     * Maps a reward category key and payoff set to the parent stored on a row; createRewardsList
     * passes the category through unchanged.
     */
    private interface ParentStringGenerator {
        String getParentString( String parent, int indexSet );
    }

    /**
     * Appends the rows for one payoff set of a non-WCC state. Off DES subtrees there are three
     * rows: initial, incremental and final. On a DES subtree there is a startup row unless the
     * data is a DES transition, an event row, and a time row for time nodes, so between one and
     * three.
     */
    private static void addStateRewardsOrNullByKey( List<ParentIndexChild> sa, ParentStringGenerator paramGen, List<StateRewards> stateRewards, Integer set, boolean onDesSubtree, boolean onDesTransition, boolean isTimeNode ) {
        StateRewards stateRwd = null;

        // A null list, or no entry for the set, leads to the default rows. The loop does not
        // break, so when two entries share a set the last one wins.
        if (stateRewards != null) {
            for ( StateRewards cur : stateRewards ) {
                if (cur != null && (set == cur.getSet())) {
                    stateRwd = cur;
                }
            }
        }

        if (stateRwd != null) {
            if (onDesSubtree) {
                if (!onDesTransition) {
                    // A missing startup value shows as "0", while missing event, time, initial,
                    // incremental and final values show as empty strings.
                    sa.add(new ParentIndexChild(paramGen.getParentString(propStartupRwd, set), set, Objects.requireNonNullElse(stateRwd.getStartup(), "0")));
                }
                sa.add(new ParentIndexChild(paramGen.getParentString(propEventRwd, set), set, Objects.requireNonNullElse(stateRwd.getFixed(), "")));
                if (isTimeNode) {
                    sa.add(new ParentIndexChild(paramGen.getParentString(propTimeRwd, set), set, Objects.requireNonNullElse(stateRwd.getRate(), "")));
                }
            } else {
                sa.add(new ParentIndexChild(paramGen.getParentString(propInitRwd, set), set, Objects.requireNonNullElse(stateRwd.getInit(), "")));
                sa.add(new ParentIndexChild(paramGen.getParentString(propIncrRwd, set), set, Objects.requireNonNullElse(stateRwd.getIncr(), "")));
                sa.add(new ParentIndexChild(paramGen.getParentString(propFinalRwd, set), set, Objects.requireNonNullElse(stateRwd.getFinal(), "")));
            }
        } else {
            // Without stored rewards every row shows "0".
            if (onDesSubtree) {
                if (!onDesTransition) {
                    sa.add(new ParentIndexChild(paramGen.getParentString(propStartupRwd, set), set, "0"));
                }
                sa.add(new ParentIndexChild(paramGen.getParentString(propEventRwd, set), set, "0"));
                if (isTimeNode) {
                    sa.add(new ParentIndexChild(paramGen.getParentString(propTimeRwd, set), set, "0"));
                }
            } else {
                // These rows use the category key directly instead of paramGen; with the identity
                // generator the result is the same.
                sa.add(new ParentIndexChild(propInitRwd, set, "0"));
                sa.add(new ParentIndexChild(propIncrRwd, set, "0"));
                sa.add(new ParentIndexChild(propFinalRwd, set, "0"));
            }
        }
    }

    /**
     * WCC counterpart of addStateRewardsOrNullByKey, with the same lookup and the same DES rows.
     * Off DES subtrees it lists startup, cycle (from the rate) and event (from the fixed value),
     * and a missing startup shows as an empty string here rather than "0".
     */
    private static void addStateRewardsOrNullByKeyWCC( List<ParentIndexChild> sa, ParentStringGenerator paramGen, List<StateRewards> stateRewards, Integer set, boolean onDesSubtree, boolean onDesTransition, boolean isTimeNode ) {
        StateRewards stateRwd = null;

        if (stateRewards != null) {
            for ( StateRewards cur : stateRewards ) {
                if (cur != null && (set == cur.getSet())) {
                    stateRwd = cur;
                }
            }
        }

        if (stateRwd != null) {
            if (onDesSubtree) {
                if (!onDesTransition) {
                    sa.add( new ParentIndexChild(paramGen.getParentString(propStartupRwd, set), set, Objects.requireNonNullElse(stateRwd.getStartup(), "0")));
                }
                sa.add( new ParentIndexChild(paramGen.getParentString(propEventRwd, set), set, Objects.requireNonNullElse(stateRwd.getFixed(), "")));
                if (isTimeNode) {
                    sa.add( new ParentIndexChild(paramGen.getParentString(propTimeRwd, set), set, Objects.requireNonNullElse(stateRwd.getRate(), "")));
                }
            } else {
                sa.add(new ParentIndexChild(paramGen.getParentString(propStartupRwd, set), set, Objects.requireNonNullElse(stateRwd.getStartup(), "")));
                sa.add(new ParentIndexChild(paramGen.getParentString(propCycleRwd, set), set, Objects.requireNonNullElse(stateRwd.getRate(), "")));
                sa.add(new ParentIndexChild(paramGen.getParentString(propEventRwd, set), set, Objects.requireNonNullElse(stateRwd.getFixed(), "")));
            }
        } else {
            if (onDesSubtree) {
                if (!onDesTransition) {
                    sa.add(new ParentIndexChild(paramGen.getParentString(propStartupRwd, set), set, "0"));
                }
                sa.add(new ParentIndexChild(paramGen.getParentString(propEventRwd, set), set, "0"));
                if (isTimeNode) {
                    sa.add(new ParentIndexChild(paramGen.getParentString(propTimeRwd, set), set, "0"));
                }
            } else {
                sa.add(new ParentIndexChild(propStartupRwd, set, "0"));
                sa.add(new ParentIndexChild(propCycleRwd, set, "0"));
                sa.add(new ParentIndexChild(propEventRwd, set, "0"));
            }
        }
    }

    /**
     * One row of the property tree: parent is the grouping key, index the payoff set, and child
     * the displayed value, which may be a String, a TransitionReward or a TerminationCondition.
     */
    public static final class ParentIndexChild {
        private final Object parent;
        private final Integer index;
        /**
         * The only mutable field, so loadNodeTerminalConditions can fill it after construction.
         */
        private Object child;

        public ParentIndexChild(Object pr, Integer idx, Object c) {
            this.child = c;
            this.index = idx;
            this.parent = pr;
        }

        public Object getParent() {
            return parent;
        }

        public Integer getIndex() {
            return index;
        }

        public Object getChild() {
            return child;
        }
        public void setChild(Object child) {
            this.child = child;
        }

        /**
         * Both hashCode and equals include the mutable child, so calling setChild on a row held in
         * a hash-based collection leaves it stored under its old hash.
         */
        @Override
        public int hashCode() {
            return Objects.hash(parent, index, child);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof ParentIndexChild) {
                ParentIndexChild o = (ParentIndexChild) obj;
                if (Objects.equals(parent, o.parent) && Objects.equals(index, o.index) &&
                    Objects.equals(child, o.child)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Builds the termination-condition row for the selected node: the index comes from the
     * calculation type and active payoff, then the child is filled from the node. The calculation
     * type is read by name from the preference key "calcType" rather than through
     * getCalculationMethod.
     */
    public static ParentIndexChild createTerminationCondition(TreeNode selectedNode) {
        TreePreferences treePref = getTreePreferences(selectedNode.getDocument());
        CalcType calcType = CalcType.getByName(treePref.get("calcType"));
        Integer activePayoff = treePref.activePayoff();
        int index = SemanticUtil.getTerminationConditionIndex(calcType, activePayoff);
        ParentIndexChild ret = new ParentIndexChild(propTermCondition, index, null);
        loadNodeTerminalConditions(ret, selectedNode);
        return ret;
    }

    /**
     * Sets the child to the first termination condition whose set equals the row index. When no
     * condition matches, the child comes from SemanticUtil.getTerminationCondition called with a
     * null condition.
     */
    private static void loadNodeTerminalConditions(ParentIndexChild pic, TreeNode selectedNode) {
        boolean hasTC = false;
        EList<TerminationCondition> terminalConditions = selectedNode.getTerminations();

        for (Iterator iterator = terminalConditions.iterator(); iterator.hasNext();) {
            TerminationCondition t1 = (TerminationCondition) iterator.next();
            if ((t1).getSet() == pic.getIndex()) {
                hasTC = true;
                pic.setChild(t1);
                break;
            }
        }
        if (!hasTC) {
            pic.setChild(SemanticUtil.getTerminationCondition(null, pic.getIndex(),false));
        }
    }

    /**
     * Passes the owning data and payoff number so a value typed into the empty reward can be
     * stored in that data.
     */
    private static TransitionReward getEmptyTransitionReward(MarkovTransitionDataImpl data, Integer reward) {
        return new EmptyTransitionReward(data, reward);
    }

    /**
     * Appends at most one row for a payoff: the first transition reward whose set matches, or,
     * with forUI, an empty reward when none matches. getRewardsOrNull is checked before getRewards
     * is iterated. Any exception thrown during the lookup is discarded, and the finally block
     * still substitutes the empty reward when nothing was found.
     */
    private static void addTransOrNullByKey(List<ParentIndexChild> sa, MarkovTransitionDataImpl data, Integer reward, boolean forUI, boolean wcc) {
        TransitionReward transRwd = null;
        try {
            if (data.getRewardsOrNull() != null) {
                for (Iterator iterator = data.getRewards().iterator(); iterator.hasNext();) {
                    TransitionReward cur = (TransitionReward) iterator.next();
                    if (reward == cur.getSet()) {
                        transRwd = cur;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (transRwd == null) {
                if (forUI) {
                    transRwd = getEmptyTransitionReward(data, reward);
                }
            }
        }

        if (transRwd != null) {
            // WCC trees label transition rewards as event rewards; either label maps back to the
            // active header in getParent.
            sa.add(new ParentIndexChild(wcc == true ? propEventRwd : propTransRwd, reward, transRwd));
        }
    }

    /**
     * Transition reward row for a payoff with no stored reward; it reports the payoff as its set
     * and creates a real reward in the owning data on the first non-blank value.
     */
    private static final class EmptyTransitionReward extends TransitionRewardImpl {

        private final MarkovTransitionDataImpl markovData;
        private final Integer set;
        /**
         * Created on the first non-blank setValue and reused afterwards.
         */
        private TransitionReward element;

        private EmptyTransitionReward(MarkovTransitionDataImpl data, Integer reward) {
            markovData = data;
            set = reward;
        }

        /**
         * Reports the payoff this row was built for, even though no stored reward exists yet.
         */
        @Override
        public int getSet() {
            return set;
        }

        /**
         * A blank value before any element exists does nothing, so a blank entry adds no reward.
         * Once an element exists, every call, blank values included, writes set and value onto it
         * and adds it to the data's reward list.
         */
        @Override
        public void setValue(String val) {
            if (element == null) {
                if (val.trim().isEmpty()) {
                    return;
                }
                element = TreeFactory.eINSTANCE.createTransitionReward();
            }

            // The set is written so the new element matches its payoff in later
            // addTransOrNullByKey lookups.
            element.setSet(set);
            element.setValue(val);
            markovData.getRewards().add(element);
        }

        /**
         * Comments are forwarded to the created element. Before a non-blank value has created one,
         * there is no record to hold the comment, so it is dropped like a blank value.
         */
        @Override
        public void setComment(String comment) {
            if (element != null) {
                element.setComment(comment);
            }
        }
    }

}
