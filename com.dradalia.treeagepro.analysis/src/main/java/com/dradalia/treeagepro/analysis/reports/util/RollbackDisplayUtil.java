/*
 * Builds the rollback label shown beside a tree node. The label can hold a clone prefix, a
 * certainty-equivalent or MAX/MIN marker, the optimal branch name, a formatted value and a path
 * probability. getRollbackLabel drives the sequence: it calls getPrefix first, getPayoff only for
 * terminal-node formulas, and getCachedPathProb last. getPayoff chooses a payoff expression by the
 * calculation method in the tree preferences and hands off to the cost-effectiveness, benefit-cost
 * or multi-attribute builders. All members are static and keep no state; path probabilities come
 * from the cache map the caller passes in.
 */
package com.dradalia.treeagepro.analysis.reports.util;

import com.dradalia.model.tree.DESJumpTransitionData;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovJumpTransitionData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.util.MarkovStructuralUtil;
import com.dradalia.treeagepro.core.util.StructuralUtil;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoManager;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.RollbackPrefs;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RollbackDisplayUtil {

    private static final String NMB2 = "   NMB= ";

    public static final String UNDEFINED = "Enter payoff";

    private static final String PROBABILITY_PREFIX = "P = ";
    private static final String COLON = ": ";
    private static final String CERTAINTY_EQ = "(Certainty Equiv.) ";
    private static final String SEMIC = "; ";
    private static final String CLONE = "Clone ";
    private static final String INDIFFERENT = "(Indifferent)";

    private RollbackDisplayUtil() {
        // Hidden constructor
    }

    /**
     * getPrefix receives false for its master-name flag and includeCloneMasterName as its
     * showClone flag. So the clone prefix appears only when includeCloneMasterName is true, and
     * the master name is never appended here.
     */
    public static String getRollbackLabel(TreeNode node, AnalysisNode analysisNode, List<IAnalysisNodeProxy> emptyEVList,
            TreeDocumentProxy documentProxy, TreePreferences prefs, RollbackPrefs rollbackPrefs,
            boolean includeCloneMasterName, EVStore evStore, Map<AnalysisNode, Object> cache) {
        ITreeCalculationPreferences calcPrefs = documentProxy.getPreferences();

        StringBuilder sb = getPrefix(node, false, includeCloneMasterName);

        // The certainty-equivalent marker goes only on chance nodes, and only while risk
        // preferences are on.
        if (rollbackPrefs.rbPrefsRiskPrefOn && node.getNodeType() == NodeType.CHANCE_NODE) {
            sb.append(CERTAINTY_EQ);
        }

        if (rollbackPrefs.doEV || rollbackPrefs.doMaximin) {
            // A list with one entry prefixes the first line of that branch's master label. Two or
            // more entries give "(Indifferent)". A null or empty list adds nothing.
            if (emptyEVList != null) {
                if (emptyEVList.size() == 1) {
                    sb.append(StringUtil.getFirstLine(emptyEVList.get(0).getTreeNodeMaster().getLabel())).append(COLON);
                } else if (emptyEVList.size() > 1) {
                    sb.append(INDIFFERENT).append(COLON);
                }
            }
        }

        NodeType nt = node.getNodeType();

        // With doPayoffs on, only terminal nodes reach the value block. With doPayoffs off, every
        // node type does.
        if (!(rollbackPrefs.doPayoffs && nt != NodeType.TERMINAL_NODE)) {
            String label;
            if (prefs.isCostEffectivenessCalcMethod()) {
                double ei = evStore.getCost();
                double er = evStore.getEff();
                // Both figures are formatted before any inversion, so the displayed effectiveness
                // keeps its stored sign and only the net-benefit figure sees the inverted value.
                label = calcPrefs.getCostNF().formatEV(ei, true) + " \\ " + calcPrefs.getEffNF().formatEV(er, true);
                if (calcPrefs.getInvertIncrementalEffectiveness()) {
                    er = -er;
                }

                if (calcPrefs.isShowRollbackNetBen()) {
                    // Net monetary benefit is WTP times effectiveness minus cost. For example, WTP
                    // 50000, effectiveness 2 and cost 30000 give 70000.
                    double nmb = (documentProxy.getWillingnessToPay() * er) - ei;
                    label += NMB2 + calcPrefs.getCENF().formatEV(nmb, true);
                }

            } else {
                double ev = evStore.getEV();
                label = calcPrefs.getNF().formatEV(ev, true);
            }

            // If none of these three modes is on, the label computed above is dropped and only the
            // prefix and probability remain.
            if (rollbackPrefs.doEV || rollbackPrefs.doPayoffs || rollbackPrefs.doMaximin) {

                if (nt == NodeType.TERMINAL_NODE) {
                    // Terminal nodes with formulas on read as "payoff expression = value".
                    if (rollbackPrefs.showFormulas) {
                        sb.append(getPayoff(node, prefs));
                        sb.append(" = ");
                    }
                }
                if (rollbackPrefs.doMaximin) {
                    boolean maximize = calcPrefs.optPathHigh();
                    if (nt == NodeType.DECISION_NODE) {
                        // The marker is inserted at index 0, ahead of any clone prefix. Chance
                        // nodes take the opposite extreme to decision nodes, so a maximizing tree
                        // shows MAX on decisions and MIN on chances.
                        sb.insert(0, maximize ? "MAX: " : "MIN: ");
                    } else if (nt == NodeType.CHANCE_NODE) {
                        sb.insert(0, maximize ? "MIN: " : "MAX: ");
                    }
                }
                sb.append(label);
            }
        }

        // The path probability is appended whether or not the value block ran.
        getCachedPathProb(sb, analysisNode, calcPrefs, rollbackPrefs, cache);

        return sb.toString();
    }

    /**
     * Returns the builder so callers can keep appending. The prefix is written only for a node
     * whose clone master is another node, and only while showClone is true.
     */
    public static StringBuilder getPrefix(TreeNode node, boolean includeCloneMasterName, boolean showClone) {
        StringBuilder sb = new StringBuilder(32);
        if (node.getCloneMaster() != null && node.getCloneMaster() != node && showClone) {
            sb.append(CLONE);
            sb.append(node.getAttachToCloneMaster());
            sb.append(COLON);
            if (includeCloneMasterName) {
                sb.append(node.getCloneMaster().getCloneMasterName());
            }
        }
        return sb;
    }

    /**
     * Markov-subtree nodes are handled first and return at once, so the boxed-display space never
     * applies to them.
     */
    public static String getPayoff(TreeNode node, TreePreferences prefs) {
        String result;

        if (MarkovStructuralUtil.isOnMarkovSubtree(node)) {
            MarkovAnalysisData markovData = node.getMarkovData();
            // Jump transitions show their trimmed jump state, state nodes show nothing, and any
            // other Markov node shows the "Enter payoff" placeholder.
            if (markovData instanceof MarkovJumpTransitionData) {
                return ((MarkovJumpTransitionData) markovData).getMarkovJumpStateTrimmed();
            } else if (markovData instanceof DESJumpTransitionData) {
                return ((DESJumpTransitionData) markovData).getDESJumpStateTrimmed();
            } else if (markovData instanceof MarkovStateData) {
                return "";
            }
            return UNDEFINED;
        }

        // Nothing is shown inline when the node is a partitioned-state node or when payoffs are
        // set to display below terminal nodes.
        if (MarkovStructuralUtil.isPartSAState(node)
            || prefs.getBoolean("displayActivePayoffsBelowTerminalNodes")) {
            result = "";
        } else {
            if (prefs.isCostEffectivenessCalcMethod()) {
                result = getPayoffCostEff(node, prefs);
            } else if (prefs.isBenefitCostCalcMethod()) {
                result = getPayoffBenCost(node, prefs);
            } else if (prefs.isMultiAttributeCalcMethod()) {
                result = getPayoffMultiAttr(node, prefs);
            } else {
                // Methods other than the three above show the single main payoff, or the
                // placeholder when the node has none.
                int p = prefs.getInt("mainPayoff");
                Optional<String> payoff = VariablesMarkovInfoManager.getPayoff(node, p);
                result = payoff.orElse(UNDEFINED);
            }
            if (prefs.getBoolean("displayPayoffsBoxed")) {
                // The leading space applies to every method's result, placeholder included.
                result = " " + result;
            }
        }

        return result;
    }

    /**
     * Produces "benefit - cost". Each missing side becomes the placeholder on its own, for example
     * "b - Enter payoff".
     */
    private static String getPayoffBenCost(TreeNode node, TreePreferences prefs) {
        StringBuilder sb = new StringBuilder();
        Optional<String> bp = VariablesMarkovInfoManager.getPayoff(node, prefs.getInt("bcBenPayoff"));
        Optional<String> cp = VariablesMarkovInfoManager.getPayoff(node, prefs.getInt("bcCostPayoff"));
        sb.append(bp.orElse(UNDEFINED)).append(" - ").append(cp.orElse(UNDEFINED));
        return sb.toString();
    }

    /**
     * Joins "weight * payoff" terms for payoffs 1 through the number of enabled payoffs. A payoff
     * is skipped when it has no weight entry or the node has no expression for it. With two terms
     * a and b weighted 0.5 and 2, the result is "[0.5 * a + 2 * b]". Square brackets appear only
     * when there are at least two terms; with none, the placeholder is returned.
     */
    private static String getPayoffMultiAttr(TreeNode node, TreePreferences prefs) {
        StringBuilder sb = new StringBuilder();
        boolean firstXtr = true;
        boolean parens = false;

        int p = 1;
        int numMainPayoffs = TreePreferencesUtils.getNumberOfEnabledPayoffs(prefs.getPrefsSet());

        while (p <= numMainPayoffs) {
            String payoffWt = prefs.get("attributeWeight" + p);
            if (payoffWt != null) {
                Optional<String> optPayoff = VariablesMarkovInfoManager.getPayoff(node, p);

                if (optPayoff.isPresent()) {
                    if (firstXtr) {
                        firstXtr = false;
                    } else {
                        parens = true;
                        sb.append(" + "); // $NON-NLS-1$
                    }
                    sb.append(payoffWt).append(" * "); // $NON-NLS-1$
                    sb.append(optPayoff.get());
                }
            }
            p++;
        }

        if (firstXtr) {
            sb.append(UNDEFINED);
        } else if (parens) {
            sb.insert(0, "[").append("]"); // $NON-NLS-1$ //$NON-NLS-2$
        }

        return sb.toString();
    }

    /**
     * Produces "cost \ effectiveness". Single cost and effectiveness expressions that contain an
     * operator or whitespace are bracketed by addGrouping.
     */
    private static String getPayoffCostEff(TreeNode node, TreePreferences prefs) {
        StringBuilder sb = new StringBuilder();

        Optional<String> ep = VariablesMarkovInfoManager.getPayoff(node, prefs.getInt("ceEffPayoff"))
            .map(RollbackDisplayUtil::addGrouping);

        // With attribute weights on, the cost side is the weighted sum of every enabled payoff
        // except the effectiveness one.
        if (prefs.getBoolean("useAttributesWeights")) {
            getPayoffMultiCost(prefs.getInt("ceEffPayoff"), node, prefs, sb);

        } else {
            // The cost index is stored as text and parsed here, so a non-integer value throws
            // NumberFormatException.
            Optional<String> cp = VariablesMarkovInfoManager
                .getPayoff(node, Integer.parseInt(prefs.get("ceCostPayoff")))
                .map(RollbackDisplayUtil::addGrouping);
            sb.append(cp.orElse(UNDEFINED));
        }

        sb.append(" \\ ");
        sb.append(ep.orElse(UNDEFINED));

        return sb.toString();
    }

    /**
     * Appends into the caller's builder. The effectiveness payoff p is skipped, as is any weight
     * that is missing or "0", and a weight of "1" is written without a multiplier. The bracket is
     * inserted at index 0 of sb, which is empty when getPayoffCostEff calls this, so it wraps only
     * the cost terms. For example, weights 1 and 3 on expressions c and d give "[c + 3 * d]".
     */
    private static void getPayoffMultiCost(int p, TreeNode node, TreePreferences prefs, StringBuilder sb) {
        boolean firstXtrMP = true;
        boolean parens = false;
        int numMainPayoffs = prefs.getInt("numberOfEnabledPayoffs");
        for (int i = 1; i <= numMainPayoffs; i++) {
            if (i == p) {
                continue;
            }
            String payoffWt = prefs.get("attributeWeight" + i);
            if (payoffWt != null && !payoffWt.equals("0")) { //$NON-NLS-1$
                Optional<String> optPayoff = VariablesMarkovInfoManager.getPayoff(node, i);

                if (optPayoff.isPresent()) {
                    if (firstXtrMP) {
                        firstXtrMP = false;
                    } else {
                        sb.append(" + ");
                        parens = true;
                    }
                    if (!payoffWt.equals("1")) { //$NON-NLS-1$
                        sb.append(payoffWt).append(" * "); //$NON-NLS-1$
                    }
                    sb.append(optPayoff.get());
                }
            }
        }
        if (firstXtrMP) {
            sb.append(UNDEFINED);
        } else if (parens) {
            sb.insert(0, "[").append("]"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Matches comparison, logical, arithmetic, caret and semicolon characters or whitespace, any
     * of which marks a compound expression.
     */
    private static final Pattern REPLACEMENT_PATTERN = Pattern.compile("[<>!|&=+\\-*/^;\\s]"); //$NON-NLS-1$

    /**
     * "cost+fee" becomes "[cost+fee]", while "cost" is returned unchanged.
     */
    private static String addGrouping(String p) {
        Matcher m = REPLACEMENT_PATTERN.matcher(p);
        if (m.find()) {
            p = "[" + p + "]"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        return p;
    }

    /**
     * When probabilities are on, the probability is appended directly after the value with no
     * separator, using the call that passes 1.0. Otherwise it is added after "; ", and only where
     * includePathProbability allows and the null-argument call returns a value.
     */
    public static void getCachedPathProb(StringBuilder builder, AnalysisNode node, ITreeCalculationPreferences calcPrefs,
            RollbackPrefs rollbackPrefs, Map<AnalysisNode, Object> cache) {

        if (rollbackPrefs.doProbs) {
            builder.append(PROBABILITY_PREFIX);
            double d = node.cachedPathProb(1.0, cache);
            builder.append(calcPrefs.getNF().formatProb(d, true));
        } else {
            if (includePathProbability(node.getTreeNodeMaster(), rollbackPrefs)) {
                Double d = node.cachedPathProb(null, cache);
                // the path probability may not be cached
                if (d != null) {
                    builder.append(SEMIC).append(PROBABILITY_PREFIX);
                    builder.append(calcPrefs.getNF().formatProb(d, true));
                }
            }
        }
    }

    /**
     * Returns true only when the display mode matches the node, payoffs are off, the node has a
     * parent and that parent is not a partitioned-state node. The root therefore never shows a
     * path probability here.
     */
    private static boolean includePathProbability(TreeNode node, RollbackPrefs rollbackPrefs) {
        boolean result = false;
        if (rollbackPrefs.displayPathProbabilitiesAt != PrefConst.DisplayPathProbabilitiesAt.NO_NODES) {
            if ((rollbackPrefs.displayPathProbabilitiesAt == PrefConst.DisplayPathProbabilitiesAt.ALL_NODES)
                || (rollbackPrefs.displayPathProbabilitiesAt == PrefConst.DisplayPathProbabilitiesAt.CHANCE_NODES_BRANCHES
                    && StructuralUtil.hasProbability(node))
                || (rollbackPrefs.displayPathProbabilitiesAt == PrefConst.DisplayPathProbabilitiesAt.TERMINAL_NODES
                    && node.getNodeType() == NodeType.TERMINAL_NODE)) {
                if (!rollbackPrefs.doPayoffs && node.getParent() != null
                    && (!(node.getParent().getNodeType() == NodeType.PART_SA_NODE))) {
                    result = true;
                }
            }
        }
        return result;
    }
}
