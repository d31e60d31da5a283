package com.dradalia.treeagepro.analysis.reports.probdist;

import com.dradalia.treeagepro.analysis.node.AnalysisNode;

import java.util.List;

/**
 * Used to hold parameters for doing comparative prob dist
 */
public class ComparativeProbDistParams extends ProbDistParams {
    /**
     * Passes the nodes on as a comparative analysis; this class declares no parameters of its own.
     */
    public ComparativeProbDistParams(List<AnalysisNode> nodes) {
        super(nodes, true);
    }
}
