/*
 * Defines the time cohort table's columns. Three left columns show the node name, the stage
 * ("Summary" when the stage is null) and the formatted cohort probability. Each filtered payoff
 * adds a value column and a cumulative column, and each filtered tracker adds one column. Each
 * column reads item arrays by index, so payoffs and trackerNames must match the lists used to fill
 * the items.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.List;
import java.util.stream.Stream;

final class TimeCohortReportColumnAccessor extends MarkovCohortReportCommon.MarkovCohortReportColumnAccessor<TimeCohortReportItem> {

	private final List<Integer> payoffs;
	private final List<String> trackerNames;
	private final boolean des;

	TimeCohortReportColumnAccessor(ReportHelper helper, List<Integer> payoffs,
			List<String> trackerNames, boolean des, boolean useSumForCohort) {
		super(helper, useSumForCohort);
		this.payoffs = payoffs;
		this.trackerNames = trackerNames;
		this.des = des;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<MarkovCohortReportCommon.MarkovCohortReportColumn<TimeCohortReportItem>> columns() {
		final TreePreferencesCache prefs = helper.getTreePreferences();
		final NumericFormatting formattingHelper = prefs.getNumericFormattingHelper();
		final Stream.Builder<MarkovCohortReportCommon.MarkovCohortReportColumn<TimeCohortReportItem>> builder = Stream.builder();
		// i stays 0 for the three left columns. It then goes up by one after each payoff pair and
		// after each tracker column.
		int i = 0;
		builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<TimeCohortReportItem>(
				"State/Transition",
				MarkovCohortReportCommon.ColumnGroup.LEFT, i,
				from -> from.node));
		builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<TimeCohortReportItem>(
				des ? "Time" : "Stage",
				MarkovCohortReportCommon.ColumnGroup.LEFT, i,
				from -> from.stage == null
						? "Summary"
								: Integer.toString(from.stage)));
		// add a cohort column
		builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<TimeCohortReportItem>(
				cohortColumnLabel,
				MarkovCohortReportCommon.ColumnGroup.LEFT, i,
				from -> from.cohort == null
						? ""
								: formattingHelper.format(from.cohort.doubleValue(), probFormat)));
		i++;
		for (Integer pIndex : IterableUtil.fromUntil(0, payoffs.size())) {
			final int payoffIndex = pIndex.intValue();
			final int payoffID = payoffs.get(payoffIndex);
			final NumericFormatInfo format = MarkovCohortReportCommon.getFormat(prefs, payoffID);
			builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(
					"%s",
					payoffID, i,
					from -> formattingHelper.format(from.itemType == MarkovCohortReportItemType.REGULAR ?
							from.rewards[payoffIndex] : from.stageRewards[payoffIndex], format)));
			builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(
					"Cum\n%s", payoffID, i,
					from -> from.itemType == MarkovCohortReportItemType.SUMMARY
							? formattingHelper.format(from.totalRewards[payoffIndex], format)
									: ""));
			i++;
		}
		for (Integer tIndex : IterableUtil.fromUntil(0, trackerNames.size())) {
			final int trackerIndex = tIndex.intValue();
			final String trackerName = trackerNames.get(trackerIndex);
			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
					"Tracker" + "\n" + trackerName,
					MarkovCohortReportCommon.ColumnGroup.TRACKER, i,
					from -> from.itemType == MarkovCohortReportItemType.SUMMARY
							? formattingHelper.formatVar(from.trackers[trackerIndex])
									: ""));
			i++;
		}
		// Stream.toList returns an unmodifiable list that keeps the order in which the columns
		// were added.
		return builder.build().toList();
	}
	
	
}
