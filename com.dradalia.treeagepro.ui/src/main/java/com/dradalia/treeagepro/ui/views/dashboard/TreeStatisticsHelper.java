/*
 * Counts the content of a tree document. It walks the active tree from its root, tallying node
 * kinds, strategies, clones, variable definitions and tracker modifications. It then counts
 * distributions by sampling rate and reads the document-level totals. Each call fills and returns
 * a fresh TreeStatisticInfo, so calls share no state.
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

    /**
     * Counters start at zero, and the first* references stay null when no matching node exists.
     */
    public static class TreeStatisticInfo{
        public int decisionNodes; // This value referring to single instance of TreeDocument, so static is no necessary
        public int markovNodes;
        public int DESNodes;
        public int clones;
        public int strategiesNum;
        public int totalVariables;
        public int totalTrackers;
        public int totalTables;
        public int varsDefinedAtRoot;
        public int varsDefinitionsNotAtRoot;
        public int trackerModifications;

        /**
         * Holds the earliest node in traversal order that has tracker modifications; the root can
         * qualify.
         */
        public TreeNode firstTrackers;
        /**
         * Holds the earliest non-root node in traversal order that has variable definitions.
         */
        public TreeNode firstVariables;

        public int distrsByEV;
        public int distrsByStage;
        public int distrsByTrial;
    }

    public static TreeStatisticInfo getStatistic(TreeDocument treeDoc){
        TreeStatisticInfo info = new TreeStatisticInfo();

        // The root is used without a null check, so the document must have an active root.
        TreeNode rootNode = treeDoc.getActiveRootNode();

        Deque<TreeNode> nodeStack = new ArrayDeque<TreeNode>();
        // add appends to the tail and pop takes from the head, so the deque works as a queue and
        // the walk is breadth-first.
        nodeStack.add(rootNode);

        // Set here number of variables defined at root node
        if(rootNode.getVariableDefinitionsOrNull()!=null){
            info.varsDefinedAtRoot += rootNode.getVariableDefinitionsOrNull().size();
        }
        while(!nodeStack.isEmpty()){
            TreeNode curNode = nodeStack.pop();

            // Clones are counted but not descended into, to prevent doubling
            int cloneNum = curNode.getAttachToCloneMaster();
            // A node attached to a clone master is counted as a clone and its children are
            // skipped. The node itself is still checked for type, variables and trackers below.
            if (cloneNum > 0)
                info.clones++;
            else
                nodeStack.addAll(curNode.getChildren());


            if(curNode.getNodeType() == NodeType.DECISION_NODE){
                info.decisionNodes++;
                // Each branch of a decision node counts as a strategy. A decision with 3 children
                // adds 3, and nested decisions add their own children too.
                info.strategiesNum += curNode.getChildren().size();
            }
            if(curNode.getNodeType() == NodeType.MARKOV_NODE){
                // Markov nodes of the DES subtype go only to DESNodes, never to markovNodes.
                if (curNode.getNodeSubtype()==NodeSubtype.DES_NODE)
                    info.DESNodes++;
                else
                    info.markovNodes++;
            }

            // Calculate variables not in root
            if(curNode!=rootNode && curNode.getVariableDefinitionsOrNull()!=null){
                if(info.firstVariables == null)
                    info.firstVariables=curNode;

                info.varsDefinitionsNotAtRoot += curNode.getVariableDefinitionsOrNull().size();
            }

            // Tracker modifications
            if(curNode.getTrackerModificationsOrNull()!=null){
                if(info.firstTrackers == null)
                    info.firstTrackers=curNode;

                info.trackerModifications += curNode.getTrackerModificationsOrNull().size();
            }
        }

        // Find number of distributions
        for(DistributionSampler distr : treeDoc.getDistributions()){
            // Sampling rates other than these three are left uncounted.
            switch(distr.getSamplingRate()){
            case SAMPLE_MARKOV_CYCLE:
                info.distrsByStage++;
                break;
            case SAMPLE1ST_ORDER_TRIALS:
                info.distrsByTrial++;
                break;
            case SAMPLE2ND_ORDER_PSA:
                info.distrsByEV++;
                break;
            }
        }


        // Global objects - not in tree
        info.totalVariables = treeDoc.getVariables().size();
        info.totalTables = treeDoc.getTables().size();
        info.totalTrackers = treeDoc.getTrackers().size();

        return info;
    }
}
