/*
 * Markov state that never reports itself as absorbing. It reads its tunnel and temporary-state
 * settings from the node's non-absorbing state data.
 */
package com.dradalia.treeagepro.analysis.markov.internal;

import com.dradalia.model.tree.MarkovNonAbsorbingStateData;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.analysis.node.MarkovAnalysisNode;

public class MarkovNonAbsorbingState extends MarkovStateImpl {
    private static final long serialVersionUID = 5457321531532633291L;
    final int tunnelCount;

    public MarkovNonAbsorbingState(TreeNode treeState, MarkovAnalysisNode analysisNode) {
        super(treeState, analysisNode);
        // Clamps to at least 1, so a stored value of 0 or -3 gives 1. The cast throws
        // ClassCastException if stateData is not non-absorbing state data.
        tunnelCount = Math.max(1, ((MarkovNonAbsorbingStateData) stateData).getTunnelMaxTempStates());
    }

    @Override
    public boolean isAbsorbingState() {
        return false;
    }

    @Override
    public int getTunnelMaxTempStates() {
        return tunnelCount;
    }

    @Override
    public boolean isTempStatesCalcInitialProbs() {
        return ((MarkovNonAbsorbingStateData) stateData).isTempStatesCalcInitialProbs();
    }
}
