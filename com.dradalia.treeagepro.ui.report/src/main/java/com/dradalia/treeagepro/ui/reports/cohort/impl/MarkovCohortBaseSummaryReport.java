/*
 * Builds the column layout of a Markov cohort summary table from the states, payoffs, extra
 * payoffs and trackers that a report supplies. The nested accessor is built once with those lists
 * and flags. Its columns() method turns them into an ordered list of column definitions, each
 * pairing a header, a group, a row number and a function that formats one summary item's cell. The
 * order is fixed: stage, per-state probabilities, per-state rewards when allowed, a stage and
 * cumulative pair for each active payoff, the same pair for each extra payoff, then one column per
 * tracker.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.stream.Stream;

/**
 * Abstract base for summary report viewers that share the column accessor below.
 */
public abstract class MarkovCohortBaseSummaryReport extends DBTextReportViewer {
	/**
	 * Every list is required non-null, and each state, payoff, extra payoff or tracker position is
	 * used as an index into the matching array of a summary item.
	 */
	public static final class MarkovCohortSummaryReportColumnAccessor
			extends MarkovCohortReportCommon.MarkovCohortReportColumnAccessor<MarkovCohortSummaryReportCommon.MarkovCohortSummaryReportItem> {
		private final List<String> states;
		private final List<OptionalInt> activePayoffs;
		private final ImmutableIntArray extraPayoffs;
		private final List<String> trackerNames;
		private final boolean isCE;
		private final boolean isTimeReport;
		/**
		 * When true, the first column is headed "Time" instead of "Stage".
		 */
		private final boolean des;

		public MarkovCohortSummaryReportColumnAccessor(ReportHelper helper,
				List<String> states, List<OptionalInt> activePayoffs,
				ImmutableIntArray extraPayoffs, List<String> trackerNames,
				boolean useSumForCohort, boolean isCE, boolean isTimeReport,
				boolean des) {
			super(helper, useSumForCohort);
			this.states = Objects.requireNonNull(states);
			this.activePayoffs = Objects.requireNonNull(activePayoffs);
			this.extraPayoffs = Objects.requireNonNull(extraPayoffs);
			this.trackerNames = Objects.requireNonNull(trackerNames);
			this.isCE = isCE;
			this.isTimeReport = isTimeReport;
			this.des = des;
		}

		@Override
		public List<MarkovCohortReportCommon.MarkovCohortReportColumn<MarkovCohortSummaryReportCommon.MarkovCohortSummaryReportItem>> columns() {
			var treePreferences = helper.getTreePreferences();
			var numericFormattingHelper = treePreferences
					.getNumericFormattingHelper();
			var columnsList = Stream.<MarkovCohortReportCommon.MarkovCohortReportColumn<MarkovCohortSummaryReportCommon.MarkovCohortSummaryReportItem>>builder();
			// Row number passed to each column. Columns built in one block share it, and it grows
			// after each block. With two states, not CE, one active payoff, no extras and one
			// tracker, stage gets 0, probabilities 1, state rewards 2, the payoff pair 3 and the
			// tracker 4.
			int rowCount = 0;
			columnsList.add(
					new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
							des ? "Time" : "Stage",
							MarkovCohortReportCommon.ColumnGroup.LEFT,
							rowCount++,
							item -> Integer.toString(item.stage.intValue())));

			for (var stateIndex : IterableUtil.fromUntil(0, states.size())) {
				// Copied on each iteration so that each cell function reads its own state index.
				int i = stateIndex;
				columnsList.add(
						new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
								(useSumForCohort ? "#" : "%") + " - "
										+ states.get(i),
								MarkovCohortReportCommon.ColumnGroup.LEFT,
								rowCount,
								item -> item.probabilities[i] == null ? ""
										: numericFormattingHelper.format(
												item.probabilities[i]
														.doubleValue(),
												probFormat)));
			}
			++rowCount;

			// Per-state reward columns are left out of cost-effectiveness and time reports, and
			// their row number is then not used.
			if (!isCE && !isTimeReport) {
				var format = MarkovCohortReportCommon.getActiveFormat(helper);
				for (var stateIndex : IterableUtil.fromUntil(0,
						states.size())) {
					int i = stateIndex;
					columnsList.add(
							new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
									"%s" + " - " + states.get(i),
									MarkovCohortReportCommon.ColumnGroup.MAIN,
									rowCount,
									item -> item.rewards[i] == null ? ""
											: numericFormattingHelper.format(
													item.rewards[i]
															.doubleValue(),
													format)));
				}
				++rowCount;
			}
			for (var payoffIndex : IterableUtil.fromUntil(0,
					activePayoffs.size())) {
				int i = payoffIndex;
				OptionalInt payoff = activePayoffs.get(i);
				// A payoff with an index uses that payoff's format; an empty one falls back to the
				// cost format under CE and to the EV format otherwise.
				var primB = activePayoffs.get(i).isPresent()
						? MarkovCohortReportCommon.getFormat(
								treePreferences,
								activePayoffs.get(i).getAsInt())
						: treePreferences.getNumericFormat(isCE
								? PrefConst.Attributes.COST
								: PrefConst.Attributes.EV);

				var prim = primB;
				// Under CE, a payoff whose index differs from the CE cost payoff goes to EFF,
				// while an empty payoff or the cost payoff itself goes to COST; for example, with
				// cost payoff 0, payoff 1 is EFF. Outside CE every payoff is MAIN.
				var group = isCE
						? !payoff.isEmpty()
								&& treePreferences.costPayoffCE() != payoff
										.getAsInt()
										? MarkovCohortReportCommon.ColumnGroup.EFF
										: MarkovCohortReportCommon.ColumnGroup.COST
						: MarkovCohortReportCommon.ColumnGroup.MAIN;
				columnsList.add(
						new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
								"%s", group, rowCount,
								item -> item.stageActiveRewards[i] == null ? ""
										: numericFormattingHelper.format(
												item.stageActiveRewards[i]
														.doubleValue(),
												prim)));
				// The stage and cumulative values of one payoff share a row number, as does each
				// extra payoff pair below.
				columnsList.add(
						new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
								"Cum\n" + "%s", group, rowCount,
								item -> item.totalActiveRewards[i] == null ? ""
										: numericFormattingHelper.format(
												item.totalActiveRewards[i]
														.doubleValue(),
												prim)));
				++rowCount;
			}
			for (var extraPayoffIndex : IterableUtil.fromUntil(0,
					extraPayoffs.length())) {
				int i = extraPayoffIndex;
				int extraPayoff = extraPayoffs.get(i);
				var prim = MarkovCohortReportCommon.getFormat(treePreferences,
						extraPayoff);
				// Extra payoff columns carry the payoff number itself instead of a column group.
				columnsList.add(
						new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(
								"%s", extraPayoff, rowCount,
								item -> item.stageExtraRewards[i] == null ? ""
										: numericFormattingHelper.format(
												item.stageExtraRewards[i]
														.doubleValue(),
												prim)));
				columnsList.add(
						new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(
								"Cum\n" + "%s", extraPayoff, rowCount,
								item -> item.totalExtraRewards[i] == null ? ""
										: numericFormattingHelper.format(
												item.totalExtraRewards[i]
														.doubleValue(),
												prim)));
				++rowCount;
			}
			for (var trackerIndex : IterableUtil.fromUntil(0,
					trackerNames.size())) {
				int i = trackerIndex;
				String trackerName = trackerNames.get(i);
				// Each tracker gets its own row number, unlike the blocks above, and its value
				// goes through formatVar with no null check here.
				columnsList.add(
						new MarkovCohortReportCommon.MarkovCohortReportColumn<>(
								"Tracker\n" + trackerName,
								MarkovCohortReportCommon.ColumnGroup.TRACKER,
								rowCount++,
								item -> numericFormattingHelper.formatVar(
										item.trackers[i])));
			}
			return columnsList.build().toList();
		}

	}

}
