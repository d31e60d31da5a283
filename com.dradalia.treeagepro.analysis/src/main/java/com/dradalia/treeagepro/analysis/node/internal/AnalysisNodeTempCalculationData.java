/*
 * Gives a node a calculation-data object bound to a fixed cache instead of the per-thread lookup,
 * starting from a snapshot of the node's own requirements and stored flag.
 */
package com.dradalia.treeagepro.analysis.node.internal;

import com.dradalia.treeagepro.analysis.node.AnalysisNodeCache;

/**
 * Special temporary calculation data for additional situation
 */
public class AnalysisNodeTempCalculationData extends AnalysisNodeCalculationDataImpl {

    private static final long serialVersionUID = 1L;
    private final AnalysisNodeCache cache;

    public AnalysisNodeTempCalculationData(AnalysisNodeImpl analysisNode, AnalysisNodeCache cache) {
        // With cache index -1, the inherited hasEV always returns false.
        super(-1, analysisNode);
        this.cache = cache == null ? analysisNode.getNodeCache() : cache;
        AnalysisNodeCalculationDataImpl calculationData = analysisNode.getAnalysisData();
        this.setCalcReq(calculationData.calcReq);
        this.setEvStored(calculationData.evStored);

    }

    @Override
    public AnalysisNodeCache getNodeCache() {
        return cache;
    }
}
