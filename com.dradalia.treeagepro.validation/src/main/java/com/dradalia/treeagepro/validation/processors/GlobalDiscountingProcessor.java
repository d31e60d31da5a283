/*
 * When the document's useGlobalDiscounting preference is on, searches Markov subtrees for reward
 * expressions that call Discount, DiscountCont or DiscountContDES in a payoff set that has a
 * global discount rate configured, and adds a warning for each one found. validate(EObject) gets
 * the nodes that TreeModelUtils.collectMarkovNodes gathers, and the two-argument validate starts
 * at each node's children. The three-argument validate checks a node's rewards and recurses
 * through all its descendants, carrying whether the Markov node is a DES node. The
 * expression-level validate parses the text, and findDiscountFunctionUsage with
 * whichDiscountFunction names the first discount call found. When the preference is off, only
 * success is recorded.
 */
package com.dradalia.treeagepro.validation.processors;

import com.google.common.base.Strings;
import com.dradalia.model.tree.DESTransitionData;
import com.dradalia.model.tree.MarkovAnalysisData;
import com.dradalia.model.tree.MarkovStateData;
import com.dradalia.model.tree.MarkovTransitionData;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.StateReward;
import com.dradalia.model.tree.StateRewards;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.tree.proxy.TreeDocumentProxy;
import com.dradalia.treeagepro.ast.AST;
import com.dradalia.treeagepro.ast.ASTFunction;
import com.dradalia.treeagepro.ast.ASTNode;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.parser.Parser;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.utils.TreeModelUtils;

import io.atlassian.fugue.Iterables;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;

public class GlobalDiscountingProcessor extends ValidationProcessor {

    /**
     * Matched case-insensitively against function identifiers. The spelling stored here is the one
     * shown in warnings.
     */
    private static final String[] DISCOUNT_FUNCTIONS = {
            "Discount", "DiscountCont","DiscountContDES"
    };

    public GlobalDiscountingProcessor(ValidationConfig config) {
        super(config);
    }

    @Override
    protected void validate(EObject input) {

        DiagramImpl diagram = (DiagramImpl) input;
        TreeDocument treeDocument = (TreeDocument) diagram.getElement();
        TreePreferences preferences = TreePreferencesRegistry.getTreePreferences(treeDocument);

        // When global discounting is enabled, no reward expression is inspected.
        if (preferences.getBoolean("useGlobalDiscounting")) {
            TreeNode rootNode = treeDocument.getActiveRootNode();
            ArrayList<TreeNode> markovNodes = new ArrayList<TreeNode>();
            TreeModelUtils.collectMarkovNodes(rootNode, markovNodes);
            for (TreeNode markovNode : markovNodes) {
                validate(markovNode, preferences);
            }
        } else {
            addStatus(ValidationStatus.SUCCESS_STATUS);
        }
    }

    /**
     * The flag is computed from the Markov node itself and passed unchanged to every descendant.
     */
    private void validate(TreeNode node, TreePreferences preferences) {
        for (TreeNode child : node.getChildren()) {
            validate(child, preferences, node.getNodeSubtype() == NodeSubtype.DES_NODE);
        }
    }

    /**
     * Reward sets are matched by list position. Index i refers to the i-th payoff, whose rate key
     * is numbered i+1.
     */
    private void validate(TreeNode node, TreePreferences preferences, boolean isDESNode) {
        // The formatting is looked up again for every node visited.
        NumericFormatting format = TreeDocumentProxy.getAdapter(node.getDocument()).getNumericFormatting();
        // Only payoff sets with a global discount rate configured
        for (int i : com.google.common.collect.Iterables.filter( //
                Iterables.rangeUntil(0, preferences.numberOfEnabledPayoffs()),
                i -> !Strings.isNullOrEmpty(preferences.get("globalDiscountingDiscountRate" + (i + 1)))
        )) {
            MarkovAnalysisData data = node.getMarkovData();
            if (data instanceof MarkovStateData || data instanceof DESTransitionData) {
                List<StateRewards> rewards = (data instanceof MarkovStateData) ?
                        ((MarkovStateData) data).getRewards() : ((DESTransitionData) data).getRewards();
                // A node with fewer reward entries than the payoff index is skipped for that
                // payoff rather than failing.
                if (rewards.size() > i) {
                    StateRewards r = rewards.get(i);
                    // DES subtrees are checked on startup, fixed and rate rewards; ordinary Markov
                    // subtrees are checked on init, incremental and final rewards.
                    if (isDESNode) {
                        validate(getRewardValue(r.getStartup()), "Startup reward", r.getSet(), node, format);
                        validate(getRewardValue(r.getFixed()), "Fixed reward", r.getSet(), node, format);
                        validate(getRewardValue(r.getRate()), "Rate reward", r.getSet(), node, format);
                    } else {
                        validate(getRewardValue(r.getInit()), "Init reward", r.getSet(), node, format);
                        validate(getRewardValue(r.getIncr()), "Incr reward", r.getSet(), node, format);
                        validate(getRewardValue(r.getFinal()), "Final reward", r.getSet(), node, format);
                    }
                }
            } else if (data instanceof MarkovTransitionData) {
                List<TransitionReward> rewards = ((MarkovTransitionData) data).getRewards();
                if (rewards.size() > i) {
                    TransitionReward r = rewards.get(i);
                    // The set number shown in the message comes from the reward's own set field,
                    // not from the loop index.
                    validate(r.getValue(), "Transition reward", r.getSet(), node, format);
                }
            }
        }

        // Recursion continues to every descendant whatever kind of data the current node holds.
        for (TreeNode child : node.getChildren()) {
            validate(child, preferences, isDESNode);
        }
    }

    private static String getRewardValue(StateReward r) {
        return r == null ? null : r.getValue();
    }

    /**
     * A match adds a warning naming the function, the reward kind and the set number, attached to
     * the node. Any RuntimeException from parsing is swallowed, so unparsable text gives no
     * warning.
     */
    private void validate(String expression, String name, int setNumber, TreeNode node, NumericFormatting format) {
        try {
            ASTNode ast = Parser.parse(expression, format);

            Optional<String> discountFuncName = findDiscountFunctionUsage(ast);
            if (discountFuncName.isPresent()) {
                ValidationStatus status = new ValidationStatus(ValidationStatus.Status.WARNING,
                        discountFuncName.get() + " function detected in " + name + ", but payoff set #" + setNumber + " is globally discounted",
                        null);
                status.setExtendedData(node);
                addStatus(status);
            }
        } catch (RuntimeException ignored) {}
    }

    /**
     * Only the first discount call in depth-first pre-order is reported, so an expression calling
     * two of them yields one warning.
     */
    private static Optional<String> findDiscountFunctionUsage(ASTNode ast) {
        for (ASTNode node : AST.TRAVERSER.depthFirstPreOrder(ast)) {
            if (node instanceof ASTFunction) {
                Optional<String> discountFunction = whichDiscountFunction((ASTFunction) node);
                if (discountFunction.isPresent())
                    return discountFunction;
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the spelling from DISCOUNT_FUNCTIONS rather than the spelling in the expression; for
     * example, discountcont(...) is reported as DiscountCont.
     */
    private static Optional<String> whichDiscountFunction(ASTFunction function) {
        for (String discountFunction : DISCOUNT_FUNCTIONS) {
            if (discountFunction.equalsIgnoreCase(function.getIdentifier()))
                return Optional.of(discountFunction);
        }
        return Optional.empty();
    }
}
