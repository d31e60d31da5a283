/*
 * Builds display strings for a tree document: one entry per enabled payoff, per distribution, per
 * tracker, and per branch of a decision node. All four arrays are filled once in the constructor
 * and exposed as public final fields.
 */
package com.dradalia.treeagepro.core.util;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;

import java.util.function.IntFunction;

import org.eclipse.emf.common.util.EList;

public final class AttributesHelper {

    public final String[] payoffs;
    public final String[] distributions;
    public final String[] trackers;
    public final String[] strategies;

    public AttributesHelper(final TreeDocument document, final TreePreferencesCache prefs) {
        super();
        final int enabledPayoffs = TreePreferencesUtils.getNumberOfEnabledPayoffs(prefs);
        payoffs = new String[enabledPayoffs];
        for (int i = 0; i < enabledPayoffs; i++) {
            // Numbering shown to the user starts at 1. For example, i = 0 gives "Payoff 1 (…)"
            // with the name of payoff 1 in the brackets.
            payoffs[i] = "Payoff " + (i + 1) + " (" + prefs.getPayoffName(i + 1, Integer.toString(i)) + ')';
        }

        EList<DistributionSampler> distrs = document.getDistributions();
        distributions = new String[distrs.size()];

        int registerID = 0;
        for (DistributionSampler sampler : distrs) {
            // registerID is both the array slot and, plus one, the number shown, so the first
            // sampler becomes "Distr # 1 (its name ID)".
            distributions[registerID] = "Distr # " + (registerID + 1) + " (" + sampler.getNameID() + ')';
            registerID++;
        }
        // Each tracker is mapped to its name ID, and the result is copied into a String array
        // sized by the IntFunction.
        trackers = Lists.transform(document.getTrackers(), //
                input -> ((TreeElement) input).getNameID()).toArray(new IntFunction<String[]>() {
                    @Override
                    public String[] apply(int value) {
                        return new String[value];
                    }
                });

        // If the tree has no decision node, strategies holds only this single placeholder entry.
        String[] strategiesTmp = { "No Desision node detected" };

        // The tree is walked in depth-first pre-order from the active root. Each decision node
        // found replaces the array, so the last decision node in that order supplies the
        // strategies.
        Iterable<TreeNode> iterable = (Iterable<TreeNode>) (Iterable) SemanticUtil.TREE_NODE_SEMANTIC_TRAVERSER
                .depthFirstPreOrder(document.getActiveRootNode());
        for (TreeNode node : iterable) {
            if (SemanticUtil.isDecisionNode(node)) {
                EList<TreeNode> children = node.getChildren();
                final int childrenSize = children.size();
                strategiesTmp = new String[childrenSize];
                for (int i = 0; i < childrenSize; i++) {
                    strategiesTmp[i] = children.get(i).getLabelTrimmed();
                    // A child whose trimmed label is null or empty gets a numbered name instead.
                    // For example, the second child becomes "Strategy #2".
                    if (Strings.isNullOrEmpty(strategiesTmp[i])) {
                        strategiesTmp[i] = "Strategy #" + (i + 1);
                    }
                }
            }
        }
        strategies = strategiesTmp;
    }

}
