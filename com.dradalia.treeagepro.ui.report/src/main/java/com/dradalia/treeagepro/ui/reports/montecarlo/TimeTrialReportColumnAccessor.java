/*
 * Builds the column list of the Monte Carlo time trial report from the payoff ids, distribution
 * names and tracker names given at construction. Each group of columns shares an index. The row
 * labels take index 0, then each payoff, each distribution list and each tracker take the next
 * index in turn. For example, 2 payoffs, one distribution list of 3 names and 1 tracker use
 * indexes 0 to 4.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import static com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.ColumnGroup.DIST;
import static com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.ColumnGroup.LEFT;
import static com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.ColumnGroup.TRACKER;

import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportColumn;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportColumnAccessor;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.List;
import java.util.stream.Stream;

final class TimeTrialReportColumnAccessor extends MarkovCohortReportColumnAccessor<TimeTrialReportItem> {
	/**
	 * Position i selects rewards[i] and totalRewards[i] of each item.
	 */
	private final List<Integer> payoffs;
	/**
	 * Position i selects trackers[i] of each item.
	 */
	private final List<String> trackerNames;
	/**
	 * Holds one list of names per distribution group, and name j of group i reads dists.get(i)[j].
	 */
	private final List<List<String>> distributionNames;

	TimeTrialReportColumnAccessor(
			final ReportHelper helper,
			final List<Integer> payoffs,
			final List<String> trackerNames,
			final List<List<String>> distributionNames) {
		super(helper);
		this.payoffs = payoffs;
		this.trackerNames = trackerNames;
		this.distributionNames = distributionNames;
	}

	@Override
	public List<MarkovCohortReportColumn<TimeTrialReportItem>> columns() {
		final var treePreferences = helper.getTreePreferences();
		final var numericFormattingHelper = treePreferences.getNumericFormattingHelper();
		final var reportParameters = helper.getDataContextInput().getReportParameters();
		// The Time column is added only when isDES holds for the report's strategy.
		final var isDES = MonteCarloTimeTrialReport.isDES(reportParameters,
				MonteCarloTimeTrialReport.getStrategy(reportParameters));
		final var columns = Stream.<MarkovCohortReportColumn<TimeTrialReportItem>>builder();
		var index = 0;
		columns.add(new MarkovCohortReportColumn<>("State/Transition", LEFT, index, x -> x.nodeName));
		columns.add(new MarkovCohortReportColumn<>("Stage", LEFT, index, x -> x.stage.toString()));
		if (isDES) columns.add(new MarkovCohortReportColumn<>(
				"Time", LEFT, index, x -> numericFormattingHelper.formatVar(x.time)));

		++index;
		// Each payoff adds a current and a cumulative column under one index, both formatted with
		// that payoff's format from getFormat.
		for (final var i : IterableUtil.fromUntil(0, payoffs.size())) {
			final int payoff = payoffs.get(i);
			final var info = MarkovCohortReportCommon.getFormat(treePreferences, payoff);
			columns.add(new MarkovCohortReportExtraPayoffColumn<>(
					"%s", payoff, index, x -> numericFormattingHelper.format(x.rewards[i], info)));
			columns.add(new MarkovCohortReportExtraPayoffColumn<>(
					"Cum\n%s", payoff, index, x -> numericFormattingHelper.format(x.totalRewards[i], info)));
			++index;
		}
		for (final var i : IterableUtil.fromUntil(0, distributionNames.size())) {
			// All names of one distribution group share an index, which advances once per group.
			for (final var j : IterableUtil.fromUntil(0, distributionNames.get(i).size())) {
				columns.add(new MarkovCohortReportColumn<>(
					"Distribution\n".concat(distributionNames.get(i).get(j)),
					DIST,
					index,
					x -> numericFormattingHelper.formatVar(x.dists.get(i)[j])));
			}
			++index;
		}
		for (final var tracker : IterableUtil.fromUntil(0, trackerNames.size())) {
			final var trackerName = trackerNames.get(tracker);
			columns.add(new MarkovCohortReportColumn<>("Tracker\n".concat(trackerName), TRACKER, index,
					x -> numericFormattingHelper.formatVar(x.trackers[tracker])));
			++index;
		}
		return columns.build().toList();
	}
}
