/*
 * Gathers summary counts for the dashboard from a tree document and returns them in one
 * TreeStatisticInfo. getStatistic walks the subtree under the active root breadth-first, counting
 * node kinds, clones, strategies, variable definitions and tracker modifications. It then counts
 * distributions by sampling rate and reads the sizes of the document-wide variable, table and
 * tracker lists.
 */
package com.dradalia.treeagepro.ui.views.dashboard;

import com.dradalia.model.tree.DistributionSampler;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeNode;

import java.util.ArrayDeque;
import java.util.Deque;

public class TreeStatisticsHelper {

    public static TreeStatisticInfo getStatistic(TreeDocument document) {
        TreeStatisticInfo info = new TreeStatisticInfo();

        // Without an active root the result stays all zeros and nulls, because the distribution
        // and total counts are skipped too.
        TreeNode root = document.getActiveRootNode();
        if (root == null) {
            return info;
        }

        Deque<TreeNode> deque = new ArrayDeque<>();
        deque.add(root);

        // The root's definitions are counted here, so the loop excludes the root.
        if (root.getVariableDefinitionsOrNull() != null) {
            info.varsDefinedAtRoot += root.getVariableDefinitionsOrNull().size();
        }

        while (!deque.isEmpty()) {
            // The deque adds at its tail and pops from its head, so nodes are visited level by
            // level.
            TreeNode node = deque.pop();

            // A clone-attached node is still checked for its type, but its children are not
            // queued, so nothing under it is counted.
            if (node.getAttachToCloneMaster() > 0) {
                info.clones += 1;
            } else {
                deque.addAll(node.getChildren());
            }

            if (node.getNodeType() == NodeType.DECISION_NODE) {
                info.decisionNodes += 1;
                // Sums the branches of every decision node: decision nodes with 3 and 2 children
                // give 5.
                info.strategiesNum += node.getChildren().size();
            }

            if (node.getNodeType() == NodeType.MARKOV_NODE) {
                // A Markov node counts in exactly one of DESNodes or markovNodes, depending on its
                // subtype.
                if (node.getNodeSubtype() == NodeSubtype.DES_NODE) {
                    info.DESNodes += 1;
                } else {
                    info.markovNodes += 1;
                }
            }

            if (node.getNodeType() == NodeType.PART_SA_NODE) {
                info.partSANodes += 1;
            }

            if (node != root && node.getVariableDefinitionsOrNull() != null) {
                // Keeps only the first such node in breadth-first order; later nodes only add to
                // the count.
                if (info.firstVariables == null) {
                    info.firstVariables = node;
                }

                info.varsDefinitionsNotAtRoot += node.getVariableDefinitionsOrNull().size();
            }

            if (node.getTrackerModificationsOrNull() != null) {
                if (info.firstTrackers == null) {
                    info.firstTrackers = node;
                }

                info.trackerModifications += node.getTrackerModificationsOrNull().size();
            }
        }

        for (DistributionSampler distribution : document.getDistributions()){
            // A sampling rate other than these three cases is not counted in any field.
            switch (distribution.getSamplingRate()){
                case SAMPLE1ST_ORDER_TRIALS:
                    info.distrsByTrial += 1;
                    break;
                case SAMPLE_MARKOV_CYCLE:
                    info.distrsByStage += 1;
                    break;
                case SAMPLE2ND_ORDER_PSA:
                    info.distrsByEV += 1;
                    break;
            }
        }

        // These totals come from document-level lists and do not depend on the walk.
        info.totalVariables += document.getVariables().size();
        info.totalTables += document.getTables().size();
        info.totalTrackers += document.getTrackers().size();

        return info;
    }

    /**
     * Fields start at zero and null, and getStatistic only ever adds to them.
     */
    public static class TreeStatisticInfo {
        public int decisionNodes;
        public int markovNodes;
        public int DESNodes;
        public int partSANodes;
        public int clones;
        public int strategiesNum;
        public int totalVariables;
        public int totalTrackers;
        public int totalTables;
        public int varsDefinedAtRoot;
        public int varsDefinitionsNotAtRoot;
        public int trackerModifications;
        public int distrsByEV;
        public int distrsByStage;
        public int distrsByTrial;

        public TreeNode firstTrackers;
        public TreeNode firstVariables;
    }
}
