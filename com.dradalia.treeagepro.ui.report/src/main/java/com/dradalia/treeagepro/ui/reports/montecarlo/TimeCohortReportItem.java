/*
 * Holds one row of the time cohort table: the node label, the cohort probability, and per-payoff
 * and per-tracker value arrays indexed by position in the filtered lists. Summary rows built in
 * fillItemsList leave the id, parent id, path type, cohort and rewards null.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon;

import org.eclipse.emf.common.util.Enumerator;

final class TimeCohortReportItem extends MarkovCohortReportCommon.MarkovCohortExtendedReportItem<TimeCohortReportItem> {

	final String node;
	final Double cohort;
	final double[] rewards;
	final double[] stageRewards;
	final double[] totalRewards;
	final double[] trackers;
	
	TimeCohortReportItem(MarkovCohortReportItemType type,
			Integer id, Integer parentID, Integer stage, String node,
			Enumerator pathType, Double cohort, double[] rewards, double[] stageRewards,
			double[] totalRewards, double[] trackers) {
		super(type, null, id, parentID, null, pathType, stage);
		this.node = node;
		this.cohort = cohort;
		this.rewards = rewards;
		this.stageRewards = stageRewards;
		this.totalRewards = totalRewards;
		this.trackers = trackers;
	}

}
