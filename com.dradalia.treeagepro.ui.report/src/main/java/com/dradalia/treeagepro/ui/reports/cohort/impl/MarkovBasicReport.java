/*
 * Builds the basic Markov cohort report. Rows of the Summary table, with entry nodes left out, are
 * read in order of stage, Markov model, state and tunnel, one item per row, and then grouped into
 * a tree of per-stage and whole-run summaries shown in a table. getDataAsync runs the query and
 * fillItemsList. For each stage, fillItemsList emits an optional cross-model "Summary" item, then
 * each model's stage summary followed by its rows, while keeping per-node and per-model running
 * totals that fillSummaryItems turns into whole-run items at the end. fillDataAreaAsync stores the
 * list in tableItems and builds the table, with BasicItemColumnPropertyAccessor turning each item
 * into cell text.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.google.common.collect.ImmutableList;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.ColumnGroup;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortAttrColumnGroup;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortBasicReportItem;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportColumn;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportColumnAccessor;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.AsyncReportViewer;
import com.dradalia.treeagepro.util.math.MathUtils;

import gnu.trove.map.TIntDoubleMap;
import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntDoubleHashMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class MarkovBasicReport extends MarkovCohortReport<MarkovBasicReport.BasicItem> implements AsyncReportViewer<List<MarkovBasicReport.BasicItem>> {

	/**
	 * Set by fillDataAreaAsync and read only when the collapse action calls its supplier, so the
	 * action sees whatever list was stored last; it is null until a table has been filled.
	 */
	private List<BasicItem> tableItems;

	@Override
	public void makeContributions(final IToolBarManager toolBarManager, final IContributionManager menuManager, final Composite parent,
			final ReportHelper reportHelper, final boolean isSaveAsImage) {
		super.makeContributions(toolBarManager, menuManager, parent, reportHelper, isSaveAsImage);
		final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

	    // The collapse action is added only while the report is not already collapsed. It gets the
	    // same query as getResultSet, each item's state name as its key, and the column groups
	    // from getAttrColumnGroups.
	    if (!MarkovCohortCollapseAction.isCollapsed(reportHelper)) {
	        MarkovCohortReportCommon.addAction(menuManager,
	                new MarkovCohortCollapseAction<BasicItem>("Collapse States", page, reportHelper, () -> tableItems, item -> item.state,
	                        "Summary",
	                        "SELECT * FROM Summary WHERE NodeType IS NULL OR NodeType <> 'EntryNode'  ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex",
	                        true,
	                        getAttrColumnGroups(reportHelper)));
	    }
	}

	/**
	 * Lists Summary-table column names grouped per measure: probability alone, the main reward
	 * pair with its stage and total columns, then one group per enabled extra payoff. With two
	 * enabled payoffs the result has four groups, the last being ATTRIBUTE2 and TRANSATTRIBUTE2
	 * with STAGEATTRIBUTE2 and TOTALATTRIBUTE2.
	 */
	static List<MarkovCohortAttrColumnGroup> getAttrColumnGroups(final ReportHelper reportHelper) {
		final var groups = Stream.<MarkovCohortAttrColumnGroup>builder();
		groups.add(new MarkovCohortAttrColumnGroup(List.of("PROBABILITY"), null, null, List.of()));
		groups.add(new MarkovCohortAttrColumnGroup(List.of("REWARD", "TRANSREWARDS"),
				"STAGEREWARDS", "TOTALREWARDS", List.of()));
		final int extraPayoffsCount = TreePreferencesUtils.getEnabledPayoffs(reportHelper.getTreePreferences()).size();
		// Payoff numbers run from 1 to the count, so a count of zero adds no group and leaves only
		// the first two.
		for (int j = 1; j <= extraPayoffsCount; j++) {
			final String prefix = "ATTRIBUTE" + j;
			groups.add(new MarkovCohortAttrColumnGroup(List.of(prefix, "TRANS" + prefix),
					"STAGE" + prefix, "TOTAL" + prefix, List.of()));
		}
		return groups.build().toList();
	}

	/**
	 * One table row: a database row, a per-stage model summary, a cross-model summary, or a
	 * per-node whole-run total. The cohort and reward fields are boxed so they can be null, which
	 * prints as an empty cell. Each array holds one entry per enabled extra payoff, indexed from
	 * zero.
	 */
	static final class BasicItem extends MarkovCohortBasicReportItem<BasicItem> {
		private final String state;

		private final Double cohort;
		private final Double rwdStateCohortDisc;
		private final Double rwdTranCohortDisc;
		private final Double stageRwd;
		private final Double cumRwd;
		private final double[] stateExtraRewards;
		private final double[] transExtraRewards;
		private final double[] stageExtraRewards;
		private final double[] cumExtraRewards;

		private BasicItem(final MarkovCohortReportItemType itemType, final Integer markovIndex, final String markovName, final Double markovWeight,
				final Integer nodeID, final Integer stateIndex, final Integer tunnelIndex, final Integer stage, final String state,
				final Enumerator nodeType, final Double cohort, final Double rwdStateCohortDisc,
				final Double rwdTranCohortDisc, final Double stageRwd, final Double cumRwd, final double[] stateExtraRewards,
				final double[] transExtraRewards, final double[] stageExtraRewards, final double[] cumExtraRewards) {
			super(itemType, markovIndex, markovName, markovWeight, nodeID, stateIndex, tunnelIndex, nodeType, stage);
			this.state = state;
			this.cohort = cohort;
			this.rwdStateCohortDisc = rwdStateCohortDisc;
			this.rwdTranCohortDisc = rwdTranCohortDisc;
			this.stageRwd = stageRwd;
			this.cumRwd = cumRwd;
			this.stateExtraRewards = stateExtraRewards;
			this.transExtraRewards = transExtraRewards;
			this.stageExtraRewards = stageExtraRewards;
			this.cumExtraRewards = cumExtraRewards;
		}

		String state() {
			return state;
		}
	}

	/**
	 * Turns each BasicItem into cell text per column, reading formats and payoff settings from the
	 * helper's preferences each time columns() is built.
	 */
	private static class BasicItemColumnPropertyAccessor extends MarkovCohortReportColumnAccessor<BasicItem> {

		private BasicItemColumnPropertyAccessor(final ReportHelper reportHelper) {
			super(reportHelper);
		}

		@Override
		public List<MarkovCohortReportColumn<BasicItem>> columns() {
			final TreePreferencesCache preferencesHelper = helper.getTreePreferences();
			final NumericFormatting numericFormattingHelper = preferencesHelper.getNumericFormattingHelper();

			final var columns = Stream.<MarkovCohortReportColumn<BasicItem>>builder();
			// Columns that share an order value form one block. The three left columns take 0, the
			// active payoff's four columns take 1, and each extra payoff's four columns take the
			// next number, so with two extra payoffs the last block is 3.
			int order = 0;
			// Main
			columns.add(new MarkovCohortReportColumn<>("State", ColumnGroup.LEFT, order, item -> item.state));
			// A null stage marks a whole-run item, which shows "Summary" here.
			columns.add(new MarkovCohortReportColumn<>("Stage", ColumnGroup.LEFT, order, item -> item.stage == null ? "Summary" : Integer.toString(item.stage)));
			columns.add(new MarkovCohortReportColumn<>(cohortColumnLabel, ColumnGroup.LEFT, order, item -> item.cohort == null ? "" : numericFormattingHelper.format(item.cohort, probFormat)));
			order++;
			final var activePayoff = MarkovCohortReportCommon.getActivePayoff(helper);
			final var activeFormat = MarkovCohortReportCommon.getActiveFormat(helper);
			columns.add(new MarkovCohortReportColumn<>(discName(activePayoff, "%s\nState\nCohort Disc", "%s\nState\nCohort"), ColumnGroup.MAIN, order,
					item -> item.rwdStateCohortDisc == null ? "" : numericFormattingHelper.format(item.rwdStateCohortDisc, activeFormat)));
			columns.add(new MarkovCohortReportColumn<>(discName(activePayoff, "%s\nTransition\nCohort Disc", "%s\nTransition\nCohort"), ColumnGroup.MAIN, order,
					item -> item.rwdTranCohortDisc == null ? "" : numericFormattingHelper.format(item.rwdTranCohortDisc, activeFormat)));
			// Stage and cumulative values print only for SUMMARY items; database rows carry them
			// too, but those cells stay empty.
			columns.add(new MarkovCohortReportColumn<>("Stage\n%s", ColumnGroup.MAIN, order,
					item -> item.itemType == MarkovCohortReportItemType.SUMMARY && item.stageRwd != null ? numericFormattingHelper.format(item.stageRwd, activeFormat) : ""));
			columns.add(new MarkovCohortReportColumn<>("Cum\n%s", ColumnGroup.MAIN, order,
					item -> item.itemType == MarkovCohortReportItemType.SUMMARY && item.cumRwd != null ? numericFormattingHelper.format(item.cumRwd, activeFormat) : ""));
			order++;

			// Extra payoffs
			final var extraPayoffs = TreePreferencesUtils.getExtraPayoffs(preferencesHelper);
			// Arrays are read at payoff-1, treating each payoff number as a 1-based position in
			// the items' extra-reward arrays; payoff 1 reads index 0.
			for (final var payoff : extraPayoffs) {
				final var format = MarkovCohortReportCommon.getFormat(preferencesHelper, payoff);
				columns.add(new MarkovCohortReportExtraPayoffColumn<>(discName(payoff, "%s\nState\nCohort Disc", "%s\nState\nCohort"), payoff, order,
						item -> item.stateExtraRewards == null ? "" : numericFormattingHelper.format(item.stateExtraRewards[payoff-1], format)));
				columns.add(new MarkovCohortReportExtraPayoffColumn<>(discName(payoff, "%s\nTransition\nCohort Disc", "%s\nTransition\nCohort"), payoff, order,
						item -> item.transExtraRewards == null ? "" : numericFormattingHelper.format(item.transExtraRewards[payoff-1], format)));
				// As with the main payoff, stage and cumulative cells for extra payoffs are filled
				// only on SUMMARY items.
				columns.add(new MarkovCohortReportExtraPayoffColumn<>("Stage\n%s", payoff, order,
						item -> item.itemType == MarkovCohortReportItemType.SUMMARY && item.stageExtraRewards != null ? numericFormattingHelper.format(item.stageExtraRewards[payoff-1], format) : ""));
				columns.add(new MarkovCohortReportExtraPayoffColumn<>("Cum\n%s", payoff, order,
						item -> item.itemType == MarkovCohortReportItemType.SUMMARY && item.cumExtraRewards != null ? numericFormattingHelper.format(item.cumExtraRewards[payoff-1], format) : ""));
				order++;
			}
			return columns.build().toList();
		}
	}

	/**
	 * Same query as the collapse action. The checked SQLException is wrapped in a
	 * RuntimeException, because this override declares no checked exception.
	 */
	@Override
	protected ResultSet getResultSet(final ReportHelper reportHelper) {
		try {
			return getDatabaseManager(reportHelper).execute(
					"SELECT * FROM Summary WHERE NodeType IS NULL OR NodeType <> 'EntryNode'  ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex");
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<BasicItem> getDataAsync(ReportHelper reportHelper) {
		// The enabled-payoff count sizes every extra-reward array built from here on;
		// getAttrColumnGroups reads the same count from the same preferences.
		return fillItemsList(getResultSet(reportHelper), TreePreferencesUtils.getEnabledPayoffs(reportHelper.getTreePreferences()).size());
	}

	@Override
	public void fillDataAreaAsync(final Composite parent, final ReportHelper reportHelper, List<BasicItem> items) {
		parent.setLayout(new FillLayout());

		// Stored before the table is built, so the collapse action's supplier returns these items.
		this.tableItems = items;
		MarkovCohortReportCommon.createTable(parent, this.tableItems, new BasicItemColumnPropertyAccessor(reportHelper),
				null,
				true, true, 2, MarkovCohortReportCommon.ReportType.BASIC_REPORT, 2);
	}

	@Override
	BasicItem createItem(final ResultSet resultSet, final int extraPayoffsCount) throws SQLException {
		// getInt and getDouble return 0 for a SQL NULL, so an absent node, model, weight or stage
		// becomes 0. STATEINDEX and TUNNELINDEX go through getObject and keep null.
		final int nodeID = resultSet.getInt("NODEID");
		final int markovIndex = resultSet.getInt("MARKOVINDEX");
		final String markovName = resultSet.getString("MARKOVNAME");
		final double markovWeight = resultSet.getDouble("MARKOVWEIGHT");
		final Integer stateIndex = (Integer) resultSet.getObject("STATEINDEX");
		final Integer tunnelIndex = (Integer) resultSet.getObject("TUNNELINDEX");
		final int stage = resultSet.getInt("STAGE");
		final String stateName = resultSet.getString("STATE");
		final Enumerator nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(resultSet);

		// Because these reads are primitive, every database item has non-null state and transition
		// rewards, which fillItemsList unboxes and sums without checks.
		final double probability = resultSet.getDouble("PROBABILITY");
		final double reward = resultSet.getDouble("REWARD");
		final double transRewards = resultSet.getDouble("TRANSREWARDS");
		final double stageRewards = resultSet.getDouble("STAGEREWARDS");
		final double totalRewards = resultSet.getDouble("TOTALREWARDS");

		final double[] stateExtraRewards = getExtraPayoffs(resultSet, "ATTRIBUTE", extraPayoffsCount);
		final double[] transExtraRewards = getExtraPayoffs(resultSet, "TRANSATTRIBUTE", extraPayoffsCount);
		final double[] stageExtraRewards = getExtraPayoffs(resultSet, "STAGEATTRIBUTE", extraPayoffsCount);
		final double[] totalExtraRewards = getExtraPayoffs(resultSet, "TOTALATTRIBUTE", extraPayoffsCount);

		// Database rows are REGULAR items, and the PROBABILITY value fills their cohort cell.
		return new BasicItem(MarkovCohortReportItemType.REGULAR, markovIndex, markovName, markovWeight, nodeID, stateIndex,
				tunnelIndex, stage, stateName, nodeType, probability, reward, transRewards, stageRewards, totalRewards, stateExtraRewards,
				transExtraRewards, stageExtraRewards, totalExtraRewards);
	}

	/**
	 * Builds the per-stage items, followed by the overall summary items.
	 */
	private List<BasicItem> fillItemsList(final ResultSet rs, final int extraPayoffsCount) {
		// Collects, stage by stage, optional cross-model summaries, each model's stage summary and
		// its rows, and finally the whole-run items.
		final List<BasicItem> items = new ArrayList<>();
		try {
			// Merges across stages
			final Map<Integer, Map<Integer, String>> markovToNodesMap = new LinkedHashMap<>();
			// markovToNodesMap keeps models, and node IDs within each model, in first-seen order,
			// mapped to the latest state name seen. The other maps hold running sums over every
			// stage processed so far.
			final TIntObjectHashMap<Enumerator> nodeToTypeMap = new TIntObjectHashMap<>();
			final TIntDoubleHashMap nodeToRewardsMap = new TIntDoubleHashMap();
			final TIntDoubleHashMap nodeToTransRewardsMap = new TIntDoubleHashMap();
			final TIntObjectHashMap<double[]> nodeToExtraRewardsMap = new TIntObjectHashMap<>();
			final TIntObjectHashMap<double[]> nodeToExtraTransRewardsMap = new TIntObjectHashMap<>();
			final TIntDoubleHashMap markovToRewardsMap = new TIntDoubleHashMap();
			final TIntDoubleHashMap markovToTransRewardsMap = new TIntDoubleHashMap();
			final Map<Integer, double[]> markovToExtraRewardsMap = new HashMap<>();
			final Map<Integer, double[]> markovToExtraTransRewardsMap = new HashMap<>();

			// Each entry pairs a stage with its items. Grouping by markovIndex into a
			// LinkedHashMap keeps models in the order their rows arrived.
			for (var stageData : getItemsFromResultSet(rs, extraPayoffsCount)) {
				final var stage = stageData.left();
				final var stageItems = stageData.right();
				final var itemsPerMarkov = stageItems.stream().collect(
						Collectors.groupingBy(item -> item.markovIndex, LinkedHashMap::new, ImmutableList.toImmutableList()));
				
				// Summary item per Markov model for this stage
				final TIntObjectHashMap<BasicItem> markovItemMap = new TIntObjectHashMap<>();
				itemsPerMarkov.forEach((markovIndex, itemsForMarkov) -> {
					final String markovModelName = itemsForMarkov.get(0).markovName;
					final Double markovWeight = itemsPerMarkov.get(markovIndex).get(0).markovWeight;
					// The weight fills the cohort cell only when this stage has more than one
					// model; with a single model it stays blank.
					final Double cohort = itemsPerMarkov.size() > 1 ? markovWeight : null;
					double markovRewards = 0;
					double markovTransRewards = 0;
					final double[] extraRewards = new double[extraPayoffsCount];
					final double[] extraTransRewards = new double[extraPayoffsCount];

					// State and transition rewards are summed over the model's rows for this
					// stage, while stage and cumulative values are copied from its first row
					// without summing. Rows with state rewards 1.5 and 2.0 give a summary value of
					// 3.5.
					for (final BasicItem itemForMarkov : itemsForMarkov) {
						markovRewards += itemForMarkov.rwdStateCohortDisc;
						markovTransRewards += itemForMarkov.rwdTranCohortDisc;

						MathUtils.addDoubleArrays(extraRewards, itemForMarkov.stateExtraRewards);
						MathUtils.addDoubleArrays(extraTransRewards, itemForMarkov.transExtraRewards);
					}
					final BasicItem markovItemSummary = new BasicItem(MarkovCohortReportItemType.SUMMARY, markovIndex,
							markovModelName, markovWeight, null, null,
							null, stage, markovModelName, NodeType.MARKOV_NODE, cohort, markovRewards, markovTransRewards,
							itemsForMarkov.get(0).stageRwd, itemsForMarkov.get(0).cumRwd, extraRewards, extraTransRewards,
							itemsForMarkov.get(0).stageExtraRewards, itemsForMarkov.get(0).cumExtraRewards);

					// The rows become the summary's children and are listed directly after it
					// further down.
					markovItemSummary.children = itemsForMarkov;
					markovItemMap.put(markovIndex, markovItemSummary);

					for (final BasicItem itemForMarkov : itemsForMarkov) {
						markovToNodesMap.computeIfAbsent(markovIndex, i -> new LinkedHashMap<>()).put(itemForMarkov.nodeID, itemForMarkov.state);
						nodeToTypeMap.put(itemForMarkov.nodeID, itemForMarkov.nodeType);
						// Trove's get returns the map's no-entry value, zero by default, for an
						// absent key, so a node's first stage starts its sum from zero. The
						// extra-reward arrays have no such default and are allocated first.
						nodeToRewardsMap.put(itemForMarkov.nodeID, nodeToRewardsMap.get(itemForMarkov.nodeID) + itemForMarkov.rwdStateCohortDisc);
						nodeToTransRewardsMap.put(itemForMarkov.nodeID, nodeToTransRewardsMap.get(itemForMarkov.nodeID) + itemForMarkov.rwdTranCohortDisc);
						if (!nodeToExtraRewardsMap.containsKey(itemForMarkov.nodeID)) {
							nodeToExtraRewardsMap.put(itemForMarkov.nodeID, new double[extraPayoffsCount]);
						}
						if (!nodeToExtraTransRewardsMap.containsKey(itemForMarkov.nodeID)) {
							nodeToExtraTransRewardsMap.put(itemForMarkov.nodeID, new double[extraPayoffsCount]);
						}
						MathUtils.addDoubleArrays(nodeToExtraRewardsMap.get(itemForMarkov.nodeID), itemForMarkov.stateExtraRewards);
						MathUtils.addDoubleArrays(nodeToExtraTransRewardsMap.get(itemForMarkov.nodeID), itemForMarkov.transExtraRewards);
					}
					// adjustOrPutValue adds this stage's total to the model's running sum, or
					// stores it if the model is new. After stages of 3.5 and 1.0 the model holds
					// 4.5.
					markovToRewardsMap.adjustOrPutValue(markovIndex, markovRewards, markovRewards);
					markovToTransRewardsMap.adjustOrPutValue(markovIndex, markovTransRewards, markovTransRewards);
					MathUtils.addDoubleArrays(markovToExtraRewardsMap.computeIfAbsent(markovIndex,  i -> new double[extraPayoffsCount]), extraRewards);
					MathUtils.addDoubleArrays(markovToExtraTransRewardsMap.computeIfAbsent(markovIndex,  i -> new double[extraPayoffsCount]), extraTransRewards);
				});
				// This counts models seen in any stage so far, not only in this one. Once two
				// models have appeared, every later stage gets a cross-model summary, placed
				// before the per-model summaries.
				if (markovToNodesMap.size() > 1) {
					addWeightedSummaryItem(items, markovItemMap, stage, markovToNodesMap, markovToRewardsMap, markovToTransRewardsMap, markovToExtraRewardsMap, markovToExtraTransRewardsMap, extraPayoffsCount);
				}
				// Models absent from this stage have no stage summary and are skipped. The rest
				// are added, summary then rows, in first-seen model order.
				for (final Integer markovIndex : markovToNodesMap.keySet()) {
					final BasicItem markovItemSummary = markovItemMap.get(markovIndex);
					if (markovItemSummary != null) {
						items.add(markovItemSummary);
						items.addAll(markovItemSummary.children);
					}
				}
			}
			// Once every stage is processed, the whole-run items are appended from the running
			// totals.
			fillSummaryItems(items, markovToNodesMap, nodeToTypeMap, nodeToRewardsMap, nodeToTransRewardsMap, nodeToExtraRewardsMap, nodeToExtraTransRewardsMap, markovToRewardsMap, markovToTransRewardsMap, markovToExtraRewardsMap, markovToExtraTransRewardsMap, extraPayoffsCount);

		} catch (final Exception e) {
			// Any failure, including a SQLException while reading, is logged and rethrown
			// unchecked, so no partial list is returned.
			LoggingUtil.getLog().error("", e);
			throw new RuntimeException(e);
		}
		// The caller receives an unmodifiable copy.
		return List.copyOf(items);
	}

	/**
	 * For each model, builds a summary with stage null that holds its state and transition totals
	 * over all stages, followed by one NODE_SUMMARY item per node with that node's totals. These
	 * are appended after a cross-model summary when more than one model is present.
	 */
	private static void fillSummaryItems(final List<BasicItem> items, final Map<Integer, Map<Integer, String>> markovToNodesMap, final TIntObjectMap<Enumerator> nodeToTypeMap, final TIntDoubleMap nodeToRewardsMap, final TIntDoubleMap nodeToTransRewardsMap, final TIntObjectMap<double[]> nodeToExtraRewardsMap, final TIntObjectMap<double[]> nodeToExtraTransRewardsMap, final TIntDoubleMap markovToRewardsMap, final TIntDoubleMap markovToTransRewardsMap, final Map<Integer, double[]> markovToExtraRewardsMap, final Map<Integer, double[]> markovToExtraTransRewardsMap, final int extraPayoffsCount) {
		// Fills in the summary across all stages
		if (items.isEmpty()) {
			// With no items there is nothing to total, and the list is left unchanged.
			return;
		}
		// Groups every item added so far, stage summaries and rows alike, by model; cross-model
		// summaries have a null index and are left out. Each group follows the order of items, so
		// its last entry is the model's final row in the last stage that model appeared in.
		final var markovModeltoStageMap = items.stream().filter(r -> r.markovIndex != null).collect(Collectors.groupingBy(r -> r.markovIndex));
		final TIntObjectHashMap<BasicItem> markovItemMap = new TIntObjectHashMap<>();
		for (final var entry : markovToNodesMap.entrySet()) {
			final Integer markovIndex = entry.getKey();
			final Map<Integer, String> nodeToStateMap = entry.getValue();
			final List<BasicItem> stagesForMarkov = markovModeltoStageMap.get(markovIndex);
			final double sumCohortRewards = markovToRewardsMap.get(markovIndex);
			final double sumCohortTransRewards = markovToTransRewardsMap.get(markovIndex);
			final double[] sumCohortStateExtraRewards = markovToExtraRewardsMap.get(markovIndex);
			final double[] sumCohortTransExtraRewards = markovToExtraTransRewardsMap.get(markovIndex);

			// That final row's cumulative values stand for the whole run, so they fill both the
			// stage and cumulative fields of the model summary.
			final BasicItem last = stagesForMarkov.get(stagesForMarkov.size() - 1);
			final String markovModelName = last.markovName;
			final Double markovWeight = last.markovWeight;
			// The weight fills the cohort cell only when the run has more than one model.
			final Double sumCohort = markovModeltoStageMap.size() > 1 ? markovWeight : null;
			final BasicItem markovItem = new BasicItem(MarkovCohortReportItemType.SUMMARY, markovIndex, markovModelName, markovWeight, null, null, null, null, markovModelName,
					NodeType.MARKOV_NODE, sumCohort, sumCohortRewards, sumCohortTransRewards, last.cumRwd, last.cumRwd, sumCohortStateExtraRewards, sumCohortTransExtraRewards, last.cumExtraRewards, last.cumExtraRewards);
			markovItemMap.put(markovIndex, markovItem);

			final Stream.Builder<BasicItem> nodes = Stream.builder();
			for (final var nodeEntry : nodeToStateMap.entrySet()) {
				final Integer nodeID = nodeEntry.getKey();
				final String stateName = nodeEntry.getValue();
				// Node totals have no model index, stage or cohort, and are given depth 1.
				final BasicItem node = new BasicItem(MarkovCohortReportItemType.NODE_SUMMARY, null, null, null, null, null, null, null, stateName,
						nodeToTypeMap.get(nodeID), null, nodeToRewardsMap.get(nodeID), nodeToTransRewardsMap.get(nodeID), null, null, nodeToExtraRewardsMap.get(nodeID), nodeToExtraTransRewardsMap.get(nodeID), null, null);
				node.depth = 1;
				nodes.add(node);
			}
			markovItem.children = nodes.build().toList();
		}

		// The whole-run cross-model summary is added only with more than one model and gets a null
		// stage, so its Stage cell reads "Summary".
		if (markovModeltoStageMap.size() > 1) {
			addWeightedSummaryItem(items, markovItemMap, null, markovToNodesMap, markovToRewardsMap, markovToTransRewardsMap, markovToExtraRewardsMap, markovToExtraTransRewardsMap, extraPayoffsCount);
		}

		// Add the Markov summary and its node summaries for each Markov model
		for (final Integer key : markovToNodesMap.keySet()) {
			final BasicItem summaryItem = markovItemMap.get(key);
			if (summaryItem != null) {
				items.add(summaryItem);
				items.addAll(summaryItem.children);
			}
		}
	}

	/**
	 * Appends a cross-model "Summary" item for one stage, or for the whole run when stage is null.
	 * State, transition and stage values are summed from the model summaries in markovItemMap. The
	 * totals instead add each model's running state and transition sums from the maps, so for a
	 * stage they are cumulative up to that stage. Models with running sums 4.5 + 0.5 and 3.0 + 1.0
	 * give a total of 9.0.
	 */
	private static void addWeightedSummaryItem(final List<BasicItem> items, final TIntObjectHashMap<BasicItem> markovItemMap, final Integer stage, final Map<Integer, Map<Integer, String>> markovToNodesMap, final TIntDoubleMap markovToRewardsMap, final TIntDoubleMap markovToTransRewardsMap, final Map<Integer, double[]> markovToExtraRewardsMap, final Map<Integer, double[]> markovToExtraTransRewardsMap, final int extraPayoffsCount) {
		double sumCohortRewards = 0;
		double sumCohortTransRewards = 0;
		double sumCohortStageRewards = 0;
		double sumCohortTotalRewards = 0;
		final double[] sumCohortStateExtraRewards = new double[extraPayoffsCount];
		final double[] sumCohortTransExtraRewards = new double[extraPayoffsCount];
		final double[] sumCohortStageExtraRewards = new double[extraPayoffsCount];
		final double[] sumCohortTotalExtraRewards = new double[extraPayoffsCount];
		final var children = Stream.<BasicItem>builder();

		for (final Integer markovIndex : markovToNodesMap.keySet()) {
			sumCohortTotalRewards += markovToRewardsMap.get(markovIndex) + markovToTransRewardsMap.get(markovIndex);
			MathUtils.addDoubleArrays(sumCohortTotalExtraRewards, markovToExtraRewardsMap.get(markovIndex));
			MathUtils.addDoubleArrays(sumCohortTotalExtraRewards, markovToExtraTransRewardsMap.get(markovIndex));
			// A model with no entry in markovItemMap still counts toward the totals, but adds
			// nothing to the other sums and is not a child.
			final BasicItem item = markovItemMap.get(markovIndex);
			if (item != null) {
				sumCohortRewards += item.rwdStateCohortDisc;
				sumCohortTransRewards += item.rwdTranCohortDisc;
				// In the whole-run call, each model summary's stageRwd holds that model's final
				// cumulative value, so this adds those values.
				sumCohortStageRewards += item.stageRwd;
				MathUtils.addDoubleArrays(sumCohortStateExtraRewards, item.stateExtraRewards);
				MathUtils.addDoubleArrays(sumCohortTransExtraRewards, item.transExtraRewards);
				MathUtils.addDoubleArrays(sumCohortStageExtraRewards, item.stageExtraRewards);
				children.add(item);
			}
		}
		final BasicItem sumCohortItem = new BasicItem(MarkovCohortReportItemType.SUMMARY, null, null, null, null, null, null, stage, "Summary", null, null,
				sumCohortRewards, sumCohortTransRewards, sumCohortStageRewards, sumCohortTotalRewards, sumCohortStateExtraRewards, sumCohortTransExtraRewards, sumCohortStageExtraRewards, sumCohortTotalExtraRewards);
		// The model summaries become children one level deeper here; the callers also add them to
		// items on their own.
		sumCohortItem.children = children.build().toList();
		MarkovCohortReportCommon.increaseDepth(sumCohortItem.children);
		items.add(sumCohortItem);
	}
}
