/*
 * Builds the extended Markov cohort report from rows of the Details table, read in EventID order.
 * Each row becomes one item, and the items arrive in groups that each carry a stage value. Each
 * group is linked into parent/child trees and preceded by a per-stage summary row. While the
 * groups are walked, each node's rewards and extra payoffs are summed across stages. At the end an
 * overall summary row is appended, with one per-node total row per node as its children.
 * getDataAsync produces this flat list, and fillDataAreaAsync hands it to a table whose columns
 * ExtendedItemColumnPropertyAccessor defines.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.AsyncReportViewer;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.MathUtils;

import gnu.trove.map.TIntDoubleMap;
import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public class MarkovExtendedReport extends MarkovCohortReport<MarkovExtendedReport.ExtendedItem> implements AsyncReportViewer<List<MarkovExtendedReport.ExtendedItem>> {

	/**
	 * One report row. Regular rows fill their fields from the database, while summary rows leave
	 * the per-row fields null and reuse stageRwd and stageExtraRewards for their totals, which is
	 * why the scalars are boxed.
	 */
	static final class ExtendedItem extends MarkovCohortReportCommon.MarkovCohortExtendedReportItem<ExtendedItem> {
		final String node;
		final Double cohort;
		final Double rwdFormulaUndisc;
		final Double rwdFormulaDisc;
		final Double rwd;
		final Double stageRwd;
		final Double cumRwd;

		/**
		 * These arrays are indexed by payoff number minus one, so payoff 1 lives in slot 0; their
		 * length is the extra payoff count passed to createItem.
		 */
		final double[] extraFormulaUndisc;
		final double[] extraFormulaDisc;
		final double[] extraRewards;
		final double[] stageExtraRewards;
		final double[] cumExtraRewards;

		ExtendedItem(final MarkovCohortReportItemType itemType, final String markovName,
					 final Integer nodeID, final Integer parentNodeID, final Integer stateIndex,
					 final Integer stage, final String node,
					 final Enumerator nodeType,
					 final Double cohort, final Double rwdFormulaUndisc,
					 final Double rwdFormulaDisc, final Double rwd,
					 final Double stageRwd, final Double cumRwd,
					 final double[] extraFormulaUndisc, final double[] extraFormulaDisc,
					 final double[] extraRewards, final double[] stageExtraRewards,
					 final double[] cumExtraRewards) {
			super(itemType, markovName, nodeID, parentNodeID, stateIndex, nodeType, stage);

			this.node = node;
			this.cohort = cohort;
			this.rwdFormulaUndisc = rwdFormulaUndisc;
			this.rwdFormulaDisc = rwdFormulaDisc;
			this.rwd = rwd;
			this.stageRwd = stageRwd;
			this.cumRwd = cumRwd;
			this.extraFormulaUndisc = extraFormulaUndisc;
			this.extraFormulaDisc = extraFormulaDisc;
			this.extraRewards = extraRewards;
			this.stageExtraRewards = stageExtraRewards;
			this.cumExtraRewards = cumExtraRewards;
		}
	}

	static final class ExtendedItemColumnPropertyAccessor extends MarkovCohortReportCommon
			.MarkovCohortReportColumnAccessor<ExtendedItem> {

		ExtendedItemColumnPropertyAccessor(final ReportHelper helper) {
			super(helper);
		}

		@Override
		public List<MarkovCohortReportCommon.MarkovCohortReportColumn<ExtendedItem>> columns() {
			final TreePreferencesCache preferences = helper.getTreePreferences();
			final NumericFormatting helperNumericFormatting = preferences.getNumericFormattingHelper();

			final Stream.Builder<MarkovCohortReportCommon.MarkovCohortReportColumn<ExtendedItem>> builder = Stream.builder();

			// f is the column-group index shared by the columns of one block: 0 for the labels, 1
			// for the active payoff, then one more per extra payoff, so two extra payoffs take
			// groups 2 and 3.
			int f = 0;

			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("State/Transition", MarkovCohortReportCommon.ColumnGroup.LEFT, f, i -> i.node));

			// Rows with no stage, which are the overall summary and the per-node total rows, show
			// Summary here.
			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("Stage", MarkovCohortReportCommon.ColumnGroup.LEFT, f, i -> i.stage == null ? "Summary" : Integer.toString(i.stage)));

			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(cohortColumnLabel, MarkovCohortReportCommon.ColumnGroup.LEFT, f, i -> i.cohort == null ? "" : helperNumericFormatting.format(i.cohort, probFormat)));

			++f;

			final OptionalInt activeId = MarkovCohortReportCommon.getActivePayoff(helper);
			final NumericFormatInfo activeFormat = MarkovCohortReportCommon.getActiveFormat(helper);

			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("%s\nEntry", MarkovCohortReportCommon.ColumnGroup.MAIN, f, i -> i.rwdFormulaUndisc == null ? "" : helperNumericFormatting.format(i.rwdFormulaUndisc, activeFormat)));

			// The discounted entry column is added only when an active payoff exists and it
			// appears in payoffsWithDiscountingRates.
			if (activeId.isPresent() && payoffsWithDiscountingRates.contains(activeId.getAsInt())) {
				builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("%s\nEntry\nDisc", MarkovCohortReportCommon.ColumnGroup.MAIN, f, i -> i.rwdFormulaDisc == null ? "" : helperNumericFormatting.format(i.rwdFormulaDisc, activeFormat)));
			}
			// discName chooses between the two label patterns for the payoff. Regular rows show
			// their own reward; every other row shows stageRwd, which holds the stage total, the
			// grand total or the per-node total depending on how that row was built.
			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(discName(activeId, "%s\nDisc", "%s"), MarkovCohortReportCommon.ColumnGroup.MAIN, f,
					i -> {
						final NumericFormatInfo formatInfo = activeFormat;
						return helperNumericFormatting.format(i.itemType == MarkovCohortReportItemType.REGULAR ? i.rwd : i.stageRwd, formatInfo);
					}
			)
			);

			// Only SUMMARY rows, the per-stage and overall summaries, show a cumulative value;
			// every other row leaves the cell blank.
			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("Cum\n%s", MarkovCohortReportCommon.ColumnGroup.MAIN, f, i -> i.itemType == MarkovCohortReportItemType.SUMMARY ? helperNumericFormatting.format(i.cumRwd, activeFormat) : ""));
			++f;

			for (final Integer number : TreePreferencesUtils.getExtraPayoffs(preferences)) {
				final NumericFormatInfo extraFormat = MarkovCohortReportCommon.getFormat(preferences, number);

				// number - 1 turns the payoff number into the array slot, so payoff 3 reads slot
				// 2; rows without an array show a blank cell.
				builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>("%s\nEntry", number, f, i -> i.extraFormulaUndisc == null ? "" : helperNumericFormatting.format(i.extraFormulaUndisc[number - 1], extraFormat)));

				if (payoffsWithDiscountingRates.contains(number)) {
					builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>("%s\nEntry\nDisc", number, f, i -> i.extraFormulaDisc == null ? "" : helperNumericFormatting.format(i.extraFormulaDisc[number - 1], extraFormat)));
				}
				// This uses the same row-kind choice as the active payoff column, reading the
				// row's own array for regular rows and the stage array otherwise.
				builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(discName(number, "%s\nDisc", "%s"), number, f, i -> helperNumericFormatting.format((i.itemType == MarkovCohortReportItemType.REGULAR ? i.extraRewards : i.stageExtraRewards)[number - 1], extraFormat)));
				builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>("Cum\n%s", number, f, i -> i.itemType == MarkovCohortReportItemType.SUMMARY ? helperNumericFormatting.format(i.cumExtraRewards[number - 1], extraFormat) : ""));

				// Each extra payoff gets its own column group.
				++f;
			}
			return builder.build().toList();
		}
	}

	@Override
	protected ResultSet getResultSet(final ReportHelper helper) {
		try {
			// Any SQL failure is rethrown unchecked, so callers see a RuntimeException that wraps
			// it.
			return getDatabaseManager(helper).execute("SELECT * FROM Details ORDER BY EventID");
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<ExtendedItem> getDataAsync(final ReportHelper helper) {
		// The number of enabled payoffs sets the length of every extra payoff array read for each
		// row.
		return fillItemsList(getResultSet(helper),
				TreePreferencesUtils.getEnabledPayoffs(helper.getTreePreferences()).size());
	}

	@Override
	public void fillDataAreaAsync(final Composite parent, final ReportHelper helper, final List<ExtendedItem> data) {
		// FillLayout lets the single table take all of the parent's area.
		parent.setLayout(new FillLayout());

		MarkovCohortReportCommon.createTable(parent, data, new ExtendedItemColumnPropertyAccessor(helper), MarkovCohortReportCommon.ReportType.EXTENDED_REPORT);
	}

	@Override
	ExtendedItem createItem(final ResultSet resultSet, final int extraPayoffCount) throws SQLException {
		final String markovName = resultSet.getString("MARKOVNAME");
		// Nullable columns are read with getObject and a cast, so SQL NULL stays null. Under JDBC,
		// getInt for NODEID and STAGE and getDouble for PROBABILITY give 0 for NULL instead.
		final Integer stateIndex = (Integer) resultSet.getObject("STATEINDEX");
		final int nodeID = resultSet.getInt("NODEID");
		final Integer parentNodeID = (Integer) resultSet.getObject("PARENTNODEID");
		final int stage = resultSet.getInt("STAGE");
		final String nodeName = resultSet.getString("NODENAME");
		final Enumerator nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(resultSet);
		final double cohort = resultSet.getDouble("PROBABILITY");
		final Double rwdFormulaUndisc = (Double) resultSet.getObject("REWARDUNDISC");
		final Double rwdFormulaDisc = (Double) resultSet.getObject("REWARDDISC");
		final Double rwd = (Double) resultSet.getObject("REWARD");
		final Double stageRwd = (Double) resultSet.getObject("STAGEREWARDS");
		final Double cumRwd = (Double) resultSet.getObject("TOTALREWARDS");
		// Each array is read from the columns sharing the given name prefix and is
		// extraPayoffCount entries long.
		final double[] extraFormulaUndisc = getExtraPayoffs(resultSet, "ATTRIBUTEUNDISC", extraPayoffCount);
		final double[] extraFormulaDisc = getExtraPayoffs(resultSet, "ATTRIBUTEDISC", extraPayoffCount);
		final double[] extraRewards = getExtraPayoffs(resultSet, "ATTRIBUTE", extraPayoffCount);
		final double[] stageExtraRewards = getExtraPayoffs(resultSet, "STAGEATTRIBUTE", extraPayoffCount);
		final double[] cumExtraRewards = getExtraPayoffs(resultSet, "TOTALATTRIBUTE", extraPayoffCount);
		// Every database row becomes a REGULAR item; summary items are built only in fillItemsList
		// and fillSummaryItems.
		return new ExtendedItem(MarkovCohortReportItemType.REGULAR, markovName, nodeID, parentNodeID, stateIndex, stage, nodeName, nodeType,
				cohort, rwdFormulaUndisc, rwdFormulaDisc, rwd, stageRwd, cumRwd, extraFormulaUndisc, extraFormulaDisc, extraRewards, stageExtraRewards, cumExtraRewards);
	}

	private List<ExtendedItem> fillItemsList(final ResultSet resultSet, final int extraPayoffCount) {
		final List<ExtendedItem> allData = new ArrayList<>();

		try {
			// Insertion order keeps node IDs in the order they first appear, and that order later
			// fixes the order of the per-node total rows. A repeated ID keeps its first position
			// but takes the latest label.
			final Map<Integer, String> nodeLabels = new LinkedHashMap<>();
			final TIntObjectMap<Enumerator> nodeTypes = new TIntObjectHashMap<>();
			final TIntDoubleMap nodeTotals = new TIntDoubleHashMap();
			final TIntObjectMap<double[]> nodeExtraTotals = new TIntObjectHashMap<>();
			// For a node seen in several stages, the parent recorded last is the one kept.
			final TIntObjectMap<Integer> parentMap = new TIntObjectHashMap<>();

			for (final Pair<Integer, List<ExtendedItem>> item : getItemsFromResultSet(resultSet, extraPayoffCount)) {
				// The pair's left value becomes the stage shown on this group's summary row.
				final int stageValue = item.left();

				List<ExtendedItem> items = item.right();

				items = MarkovCohortReportCommon.fillChildren(items);

				// The stage and cumulative totals are copied from the group's first item. The row
				// is named after the Markov node and is added before the group's items, so it
				// precedes them in the list.
				final ExtendedItem summaryItem = new ExtendedItem(MarkovCohortReportItemType.SUMMARY, items.getFirst().markovName,
						null, null, null, stageValue, items.getFirst().markovName, NodeType.MARKOV_NODE, null, null, null, null, items.getFirst().stageRwd, items.getFirst().cumRwd,
						null, null, null, items.getFirst().stageExtraRewards, items.getFirst().cumExtraRewards);
				// The roots of the linked items become the stage summary's children.
				summaryItem.children = MarkovCohortReportCommon.getRoots(items);
				allData.add(summaryItem);
				allData.addAll(items);

				for (final ExtendedItem i : items) {
					nodeLabels.put(i.nodeID, i.node);
					nodeTypes.put(i.nodeID, i.nodeType);
					// A node seen for the first time reads as Trove's no-entry value, 0 by
					// default, so its first stage starts the running sum. For example, rewards of
					// 2.0 and 3.5 in two stages total 5.5.
					nodeTotals.put(i.nodeID, nodeTotals.get(i.nodeID) + i.rwd);
					// The per-node array is created once per node, with one slot per extra payoff,
					// before row values are added into it through MathUtils.addDoubleArrays.
					if (!nodeExtraTotals.containsKey(i.nodeID)) {
						nodeExtraTotals.put(i.nodeID, new double[extraPayoffCount]);
					}
					MathUtils.addDoubleArrays(nodeExtraTotals.get(i.nodeID), i.extraRewards);
					parentMap.put(i.nodeID, i.parentNodeID);
				}
			}
			// This runs once, after every stage group has been added and the per-node sums are
			// complete.
			fillSummaryItems(allData, nodeTotals, nodeExtraTotals, nodeLabels, nodeTypes, parentMap);
		} catch (final Exception e) {
			// Any failure while reading rows or building trees is logged and rethrown unchecked,
			// so no partial list is returned.
			LoggingUtil.getLog().error("", e);
			throw new RuntimeException(e);
		}
		return allData;
	}

	// Appends an overall summary row whose children are the per-node totals across all stages.
	private static void fillSummaryItems(final List<ExtendedItem> allData, final TIntDoubleMap nodeTotals,
										 final TIntObjectMap<double[]> nodeExtraTotals,
										 final Map<Integer, String> nodeLabels,
										 final TIntObjectMap<Enumerator> nodeTypes,
										 final TIntObjectMap<Integer> parentMap) {
		// With no rows getLast would throw, so an empty report gets no overall summary.
		if (allData.isEmpty()) {
			return;
		}

		// allData ends with the last group's items, so this is the final row read. Its cumulative
		// totals serve as the overall totals and are shown both as the row's reward and as its Cum
		// value.
		final ExtendedItem lastItem = allData.getLast();

		final ExtendedItem summaryItem = new ExtendedItem(MarkovCohortReportItemType.SUMMARY, lastItem.markovName, null, null,
				null,
				null, lastItem.markovName, NodeType.MARKOV_NODE,
				null, null, null, null, lastItem.cumRwd, lastItem.cumRwd, null, null, null,
				lastItem.cumExtraRewards, lastItem.cumExtraRewards);
		allData.add(summaryItem);

		final Stream.Builder<ExtendedItem> stageSummaryItems = Stream.builder();

		for (final Iterator<Map.Entry<Integer, String>> iterator = nodeLabels.entrySet().iterator(); iterator.hasNext(); ) {
			final Map.Entry<Integer, String> e = iterator.next();
			final int nodeID = e.getKey();
			final Integer parentID = parentMap.get(nodeID);
			final String nodeLabel = e.getValue();
			// Per-node totals go into the stageRwd and stageExtraRewards slots, which the reward
			// columns display for non-regular rows. The stage stays null, so the Stage column
			// reads Summary.
			final ExtendedItem item = new ExtendedItem(MarkovCohortReportItemType.NODE_SUMMARY, null, nodeID, parentID, null, null, nodeLabel, nodeTypes.get(nodeID),
					null, null, null, null,
					nodeTotals.get(nodeID), null, null, null, null,
					nodeExtraTotals.get(nodeID), null);
			item.depth = 1;
			stageSummaryItems.add(item);
		}
		// The per-node rows are linked by fillChildren, and their roots become the overall
		// summary's children; all of the per-node rows follow that summary in allData.
		final List<ExtendedItem> children = MarkovCohortReportCommon.fillChildren(stageSummaryItems.build().toList());
		summaryItem.children = MarkovCohortReportCommon.getRoots(children);
		allData.addAll(children);
	}
}
