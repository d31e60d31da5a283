package com.dradalia.treeagepro.analysis.reports.probdist;

/**
 * Holds parameters for redrawing Prob Dist analysis results
 */
public class ProbDistRegraphParams {
}
