/*
 * Structural checks for Markov trial simulation that add no behaviour of their own. Both
 * constructors pass straight to the inherited checks, built from either a tree-node facade or a
 * Markov analysis node.
 */
package com.dradalia.treeagepro.analysis.markov.microsimulation;

import com.dradalia.treeagepro.analysis.markov.internal.MarkovStructuralChecks;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;
import com.dradalia.treeagepro.analysis.node.internal.TreeNodeFacade;

public class MarkovTrialStructuralChecks extends MarkovStructuralChecks {

    public MarkovTrialStructuralChecks(TreeNodeFacade treeNodeFacade) {
        super(treeNodeFacade);
    }

    public MarkovTrialStructuralChecks(MarkovAnalysisNode markovAnalysisNode) {
        super(markovAnalysisNode);
    }
}
