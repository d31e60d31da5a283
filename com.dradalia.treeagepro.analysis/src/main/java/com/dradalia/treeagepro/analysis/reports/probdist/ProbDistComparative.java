/*
 * Builds one distribution data set per selected node, in selection order, into the inherited list;
 * if any node fails, every set gathered so far is discarded.
 */
package com.dradalia.treeagepro.analysis.reports.probdist;

import com.dradalia.treeagepro.analysis.AnalysisBase;
import com.dradalia.treeagepro.analysis.node.AnalysisNode;

public final class ProbDistComparative extends ProbabilityDistributionAnalysis {
	private final ProbDistParams params;

	ProbDistComparative(ProbDistParams probDistParams, AnalysisNode from, AnalysisBase.CalcRequirements cr) {
		super(from, cr);
		this.params = probDistParams;
	}

	@Override
	void doAnalysis() {
		for (final AnalysisNode node : params.getSelection()) {
			setSelected(node);
			if (!getDistribution()) {
				probDistDataList.clear();
				return;
			}
		}
	}

}
