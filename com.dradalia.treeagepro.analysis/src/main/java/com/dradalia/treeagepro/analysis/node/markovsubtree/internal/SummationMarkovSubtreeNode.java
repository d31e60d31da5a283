/*
 * Summation variant of a Markov subtree node; it adds no behaviour of its own and relies on every
 * inherited method, including the base verifySubtree that checks for branches and recurses into
 * kids.
 */
package com.dradalia.treeagepro.analysis.node.markovsubtree.internal;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;

public class SummationMarkovSubtreeNode extends MarkovSubtreeNodeImpl {

    public SummationMarkovSubtreeNode(TreeNode treeNode, MarkovStateOrTransition markovStateOrTransition,
                                      IAnalysisNodeProxy parentNodeProxy) {
        super(treeNode, markovStateOrTransition, parentNodeProxy);
    }
}
