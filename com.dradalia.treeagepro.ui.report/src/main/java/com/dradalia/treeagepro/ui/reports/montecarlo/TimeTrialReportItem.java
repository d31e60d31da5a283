/*
 * Holds one row of the time trial report, with a node's name, its time, and its payoff,
 * distribution and tracker values, which the column accessor reads through package-private fields.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortExtendedReportItem;

import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

final class TimeTrialReportItem extends MarkovCohortExtendedReportItem<TimeTrialReportItem> {
	final String nodeName;

	final double time;
	final double[] rewards;
	final double[] totalRewards;
	final List<double[]> dists;
	final double[] trackers;

	TimeTrialReportItem(
			final MarkovCohortReportItemType type,
			final Integer nodeId, final Integer stage, final int index,
			final double time, final String nodeName, final Enumerator enumerator,
			final double[] rewards,
			final List<double[]> dists, final double[] trackers) {
		super(type, null, nodeId, stage, null, enumerator, index);
		this.time = time;
		this.nodeName = nodeName;
		// rewards gets its own copy, while totalRewards keeps the passed array, so later writes to
		// that array show only in totalRewards.
		this.rewards = rewards.clone();
		totalRewards = rewards;
		this.dists = dists;
		this.trackers = trackers;
	}
}
