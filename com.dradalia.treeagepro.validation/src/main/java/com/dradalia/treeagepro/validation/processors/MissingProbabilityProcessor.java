/*
 * Reports every child of a chance or Markov node that has no probability expression, except
 * entry-subtype children. collectChanceAndMarkovNodes walks the active tree to gather these parent
 * nodes, and validate checks their children. It adds one validation error per child without a
 * probability and adds success when none is found.
 */
package com.dradalia.treeagepro.validation.processors;

import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.validation.ValidationConfig;
import com.dradalia.treeagepro.validation.ValidationStatus;
import com.dradalia.treeagepro.validation.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.impl.DiagramImpl;

/**
 * Ensures that all the children of chance and Markov nodes have probabilities
 */
public class MissingProbabilityProcessor extends ValidationProcessor {

    public MissingProbabilityProcessor(final ValidationConfig config) {
        super(config);
    }

    @Override
    protected void validate(final EObject eObject) {
        final TreeDocument document = (TreeDocument) ((DiagramImpl) eObject).getElement();

        final TreeNode rootNode = document.getActiveRootNode();
        final List<TreeNode> chanceOrMarkovNodes = new ArrayList<TreeNode>();
        boolean isSuccess = true;

        // A null root is handled by the collector, which then leaves the list empty and leads to
        // success.
        collectChanceAndMarkovNodes(rootNode, chanceOrMarkovNodes);

        for (final TreeNode chanceNode : chanceOrMarkovNodes) {
            for (final TreeNode child : chanceNode.getChildren()) {
                // Entry-subtype children are exempt from the probability rule.
                if (child.getNodeSubtype() == NodeSubtype.ENTRY_NODE) {
                    continue;
                }
                if (child.getProb() == null) {
                    isSuccess = false;
                    final ValidationStatus status = new ValidationStatus(ValidationStatus.Status.VALIDATION_ERROR, Messages.MissingProbabilityProcessor_missingProb, "");
                    status.setExtendedData(child);
                    addStatus(status);
                }
            }
        }

        if (isSuccess) {
            addStatus(ValidationStatus.SUCCESS_STATUS);
        }
    }

    private void collectChanceAndMarkovNodes(TreeNode node, final List<TreeNode> result) {
        if (node == null) {
            return;
        }
        // A clone node and its whole subtree are left out. The clone itself is not checked as a
        // parent, though as a child of a collected node it still is.
        if (node.getCloneMaster() != null)        // don't traverse clone sub-trees
        {
            return;
        }
        if (node.getNodeType().equals(NodeType.CHANCE_NODE) || node.getNodeType().equals(NodeType.MARKOV_NODE)) {
            result.add(node);
        }
        for (TreeNode child : node.getChildren()) {
            collectChanceAndMarkovNodes(child, result);
        }
    }
}
