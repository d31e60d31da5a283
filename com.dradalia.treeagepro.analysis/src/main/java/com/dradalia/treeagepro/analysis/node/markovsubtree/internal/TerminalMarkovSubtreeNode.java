/*
 * Leaf of a Markov subtree that, when verified, reports itself to the current Markov process and
 * pushes its jump probability into the tree instead of checking or visiting kids.
 */
package com.dradalia.treeagepro.analysis.node.markovsubtree.internal;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.markov.MarkovStateOrTransition;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;

public final class TerminalMarkovSubtreeNode extends MarkovSubtreeNodeImpl {

    public TerminalMarkovSubtreeNode(TreeNode treeNode, MarkovStateOrTransition markovStateOrTransition,
                                     IAnalysisNodeProxy parentNodeProxy) {
        super(treeNode, markovStateOrTransition, parentNodeProxy);
    }

    @Override
    public void verifySubtree(AnalysisBase.CalcRequirements calcRequirements) {
        if (calcRequirements.isError())
            return;

        // Runs only when no error is pending; the callback comes before the jump probability is
        // pushed.
        calcRequirements.getCurrMarkov().traverseCallback(this);

        // The minimum state probability from the Markov info data is passed on to pushJumpProb.
        double stateMarkovProbMin = calcRequirements.getMarkovInfoData().markovStateProbMin();

        // *actually* adding the jump prob into the tree
        getMarkovStateOrTransition().pushJumpProb(calcRequirements, true, stateMarkovProbMin);
    }

}
