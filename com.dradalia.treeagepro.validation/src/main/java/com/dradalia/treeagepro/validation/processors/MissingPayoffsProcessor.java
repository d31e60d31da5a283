/*
 * Reports terminal nodes outside Markov models that carry fewer non-blank payoffs than the active
 * calculation method needs. The minimum comes from getMinNumPayoffs, and getTerminalNodes gathers
 * terminals while skipping Markov and PART_SA_NODE subtrees. validate adds one validation error
 * per short node, with success added only when none is short.
 */
package com.dradalia.treeagepro.validation.processors;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;

/**
 * Validates that the payoffs are well-given or not.
 */
public class MissingPayoffsProcessor extends ValidationProcessor {

    public MissingPayoffsProcessor(final ValidationConfig config) {
        super(config);
    }

    @Override
    protected void validate(final EObject eObject) {
        final TreeDocument doc = (TreeDocument) ((DiagramImpl) eObject).getElement();

        final TreePreferences treePreferences = TreePreferencesRegistry.getTreePreferences(doc);
        final int minPayoffs = getMinNumPayoffs(treePreferences);

        final TreeNode rootNode = doc.getActiveRootNode();
        // Markov nodes are not analyzed here
        final List<TreeNode> terminalNodes = new ArrayList<TreeNode>();
        boolean isSuccess = true;
        // A Markov node at the root leaves the list empty, so the document passes.
        if (rootNode != null && rootNode.getNodeType() != NodeType.MARKOV_NODE) {
            getTerminalNodes(rootNode, terminalNodes);
            for (final TreeNode terminalNode : terminalNodes) {
                int counter = 0;
                boolean isValid = true;
                List<Payoff> SAPayoffs = terminalNode.getPayoffs();
                if (SAPayoffs != null) {
                    // Counts entries that are non-null and whose trimmed value is non-empty. For
                    // example, with a minimum of 2, payoffs "5", "  " and null give 1 and fail.
                    counter += SAPayoffs.stream().filter(p -> {
                        return p != null && !p.getValue().trim().isEmpty();
                    }).count();
                    if (counter < minPayoffs) {
                        isValid = false;
                        isSuccess = false;
                    }
                } else {
                    // counter is zero and the node is invalid
                    isSuccess = false;
                    isValid = false;
                }

                if(!isValid) {
                    final ValidationStatus status = new ValidationStatus(ValidationStatus.Status.VALIDATION_ERROR, Messages.MissingPayoffsProcessor_missingPayoff, "");
                    status.setExtendedData(terminalNode);
                    addStatus(status);
                }
            }
        }
        
        if (isSuccess) {
            addStatus(ValidationStatus.SUCCESS_STATUS);
        }
    }

    /**
     * Does not descend past Markov or PART_SA_NODE nodes, and a root of either type yields
     * nothing.
     */
    private static void getTerminalNodes(final TreeNode node, final List<TreeNode> terminalNodes) {
        if ((node.getNodeType() == NodeType.MARKOV_NODE) || (node.getNodeType() == NodeType.PART_SA_NODE)) {
            return;
        }
        if (node.getNodeType().equals(NodeType.TERMINAL_NODE)) {
            terminalNodes.add(node);
        } else {
            for (final TreeNode child : node.getChildren()) {
                getTerminalNodes(child, terminalNodes);
            }
        }
    }

    /**
     * Maps the calculation method's value as follows: 0 needs one payoff, 1 and 2 need two, and 3
     * needs the configured maximum attribute count. Any other value needs none, so under it only a
     * null payoff list can fail.
     */
    private static int getMinNumPayoffs(final TreePreferences treePreferences) {
        final int calcMethod = treePreferences.getCalculationMethod().getValue();
        switch (calcMethod) {
            case 0:
                return 1;
            case 1:
            case 2:
                return 2;
            case 3:
                return treePreferences.getMaxAttrToCalc();
            default:
                return 0;
        }
    }
}
