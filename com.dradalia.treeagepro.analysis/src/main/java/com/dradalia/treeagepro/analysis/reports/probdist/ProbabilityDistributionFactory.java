/*
 * Picks and runs a probability distribution analysis from its params, and reuses that analysis to
 * derive one node's standard deviation.
 */
package com.dradalia.treeagepro.analysis.reports.probdist;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.PostAnalysis;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;

import java.util.Collections;
import java.util.List;

public class ProbabilityDistributionFactory {

    public double getStandardDeviation(final AnalysisNode selection, final AnalysisBase.CalcRequirements wcr) {
        final List<AnalysisNode> selectionNodes = Collections.singletonList(selection);
        var singleParams = new ProbDistParams(selectionNodes, false);
        // Runs without pre- or post-processing. An error becomes a RuntimeException carrying its
        // details; otherwise the deviation is taken around the node's own EV.
        ProbabilityDistributionAnalysis analysis = doProbDist(singleParams, false, wcr);
        if (analysis.getErrorData() != null && analysis.getErrorData().isError()) {
            throw new RuntimeException(analysis.getErrorData().getErrorDetails());
        }
        return analysis.getProbDistDataList().get(0).sStdDeviation(selection.getEVStore().getEV());
    }

    public ProbabilityDistributionAnalysis doProbDist(ProbDistParams params, boolean shouldDoPreAndPostProcessing, AnalysisBase.CalcRequirements reqs) {

        // More than one node, or the comparative flag, selects the per-node comparative analysis
        // anchored on the first node; otherwise the primary selection is used alone.
        final boolean useVersus = (params.getSelection().size() > 1 || params.isComparative());
        final AnalysisNode sel = useVersus ? params.getSelection().get(0) : params.getPrimarySelection();
        final var cr = sel.setCalcReq(reqs);

        if (shouldDoPreAndPostProcessing) {
            PostAnalysis.preAnalysis(cr);
        }

        ProbabilityDistributionAnalysis probDistAnalysis = useVersus ? new ProbDistComparative(params, sel, cr) : new ProbabilityDistributionAnalysis(sel, cr);
        // An error in the requirements returns the analysis without running it, so the caller can
        // read the error.
        if (cr.isError()) {
            return probDistAnalysis;
        }
        probDistAnalysis.doAnalysis();

        if (shouldDoPreAndPostProcessing && !probDistAnalysis.isError()) {
            PostAnalysis.postAnalysis(cr, probDistAnalysis);
        }

        return probDistAnalysis;
    }
}
