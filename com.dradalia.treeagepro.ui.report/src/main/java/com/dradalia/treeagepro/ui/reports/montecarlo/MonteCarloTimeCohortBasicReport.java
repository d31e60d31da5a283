/*
 * Builds a time-based cohort table from a Monte Carlo run's report database. getDataAsync runs the
 * time query and turns each result row into an item holding per-payoff state, transition, stage
 * and total values plus tracker values. It then groups those items by stage and puts a summary row
 * before each group. An overall summary with per-node totals across all stages comes last.
 * fillDataAreaAsync receives that list and draws it through a column accessor that recomputes the
 * same payoff and tracker filters. The toolbar also gets a collapse action whose data supplier
 * calls getDataAsync on a fresh instance.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.base.Equivalence;
import com.google.common.collect.Streams;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortCollapseAction;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.ColumnGroup;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortAttrColumnGroup;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortBasicReportItem;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportColumn;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportColumnAccessor;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.ReportType;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.AsyncReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.MathUtils;

import gnu.trove.map.TIntObjectMap;
import gnu.trove.map.hash.TIntObjectHashMap;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public final class MonteCarloTimeCohortBasicReport extends DBTextReportViewer implements
		AsyncReportViewer<List<MonteCarloTimeCohortBasicReport.TimeCohortBasicReportItem>> {

	/**
	 * Runs the inherited contributions first, then adds the collapse action; getCollapseAction
	 * returns null when the report is already collapsed, and that null is what gets passed to
	 * addAction.
	 */
	@Override
	public void makeContributions(final IToolBarManager parentToolBar, final IContributionManager toolBar,
			final Composite parent, final ReportHelper helper, final boolean scrollable) {

		super.makeContributions(parentToolBar, toolBar, parent, helper, scrollable);

		final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		MarkovCohortReportCommon.addAction(toolBar, getCollapseAction(helper, page));
	}

	/**
	 * Left empty on purpose: the table is created in fillDataAreaAsync once the items are ready.
	 */
	@Override
	public void fillDataArea(final Composite parent, final ReportHelper helper) {
		/* not needed, since it's all async */
	}

	/**
	 * The order of the filtered payoff list fixes the slot of each payoff in every item's reward
	 * arrays, and the tracker list does the same for tracker values; the "des" flag only changes
	 * the node type used on summary rows.
	 */
	@Override
	public List<TimeCohortBasicReportItem> getDataAsync(final ReportHelper helper) {
		final TreePreferencesCache treePreferences = helper.getTreePreferences();

		final List<Integer> payoffs = TimeReportsUtil.getFilteredPayoffs(treePreferences);
		final ReportParameters reportParams = helper.getDataContextInput().getReportParameters();
		final MonteCarloOutput monteCarloOutput = MonteCarloOutput.getFromReportParameters(reportParams);
		final List<String> trackers = TimeReportsUtil.getFilteredTrackers(treePreferences, monteCarloOutput, false);
		final boolean des = reportParams.getBooleanParam("des");

		return fillItemsList(helper, payoffs, trackers, des);
	}

	/**
	 * Payoffs and trackers are recomputed here rather than carried with the items; the accessor's
	 * columns index item arrays by position, so these lists must match the ones used when the
	 * items were built.
	 */
	@Override
	public void fillDataAreaAsync(final Composite parent, final ReportHelper helper,
			final List<TimeCohortBasicReportItem> items) {

		parent.setLayout(new FillLayout());

		final TreePreferencesCache treePreferences = helper.getTreePreferences();

		final List<Integer> payoffs = TimeReportsUtil.getFilteredPayoffs(treePreferences);
		final ReportParameters reportParams = helper.getDataContextInput().getReportParameters();
		final MonteCarloOutput monteCarloOutput = MonteCarloOutput.getFromReportParameters(reportParams);
		final List<String> trackers = TimeReportsUtil.getFilteredTrackers(treePreferences, monteCarloOutput, false);

		final boolean sumTrialSets = monteCarloOutput.getBasicParams().isSumTrialSets();
		final boolean des = reportParams.getBooleanParam("des");

		// The same trial-set flag is stored as the "useSumForCohort" design parameter and handed
		// to the accessor, so both see one value.
		reportParams.putReportDesignParameter("useSumForCohort", sumTrialSets);

		final TimeCohortBasicReportColumnAccessor accessor = new TimeCohortBasicReportColumnAccessor(helper, payoffs,
				trackers, des, sumTrialSets);

		MarkovCohortReportCommon.createTable(parent, items, accessor, ReportType.BASIC_REPORT);
	}

	/**
	 * Each stage group becomes a SUMMARY row with the group as its children, followed by the
	 * group's rows. The summary's state and transition arrays are element-wise sums over the
	 * group; its stage, total and tracker arrays are copied from the group's first row. Per-node
	 * sums are kept across all stages for the final overall block.
	 */
	private List<TimeCohortBasicReportItem> fillItemsList(final ReportHelper helper, final List<Integer> payoffs,
			final List<String> trackers, final boolean des) {

		final ArrayList<TimeCohortBasicReportItem> items = new ArrayList<>();

		// Insertion order is kept, so node-summary rows appear in the order each node ID was first
		// seen; a later row with the same ID replaces the name but keeps the position.
		final Map<Integer, String> stateMap = new LinkedHashMap<>();
		// Keyed by node ID; a later row's node type overwrites an earlier one.
		final TIntObjectMap<Enumerator> typeMap = new TIntObjectHashMap<>();
		final TIntObjectMap<double[]> nodeRewards = new TIntObjectHashMap<>();
		final TIntObjectMap<double[]> nodeTransRewards = new TIntObjectHashMap<>();

		final ResultSet resultSet = getResultSet(helper);
		final List<Pair<Integer, List<TimeCohortBasicReportItem>>> pairs =
				getItemsFromResultSet(resultSet, payoffs, trackers);

		// one summary row per stage, followed by the rows of that stage
		for (final Pair<Integer, List<TimeCohortBasicReportItem>> pair : pairs) {
			final Integer stage = pair.left();
			final List<TimeCohortBasicReportItem> rows = pair.right();

			// Index, name and tunnel index for the stage summary are taken from the group's first
			// row.
			final Integer markovIndex = rows.getFirst().markovIndex;
			final String markovName = rows.getFirst().markovName;
			final Integer tunnelIndex = rows.getFirst().tunnelIndex;

			final double[] stateRewards = new double[payoffs.size()];
			final double[] transRewards = new double[payoffs.size()];
			for (final TimeCohortBasicReportItem item : rows) {
				stateMap.put(item.nodeID, item.state);
				typeMap.put(item.nodeID, item.nodeType);

				MathUtils.addDoubleArrays(stateRewards, item.stateRewards);
				MathUtils.addDoubleArrays(transRewards, item.transRewards);

				// A fresh array is allocated on a node's first appearance instead of storing the
				// item's own array. Later additions would otherwise change that row's displayed
				// values. Example: node 5 with state rewards [1,2] in stage 0 and [3,4] in stage 1
				// ends with [4,6].
				if (nodeRewards.containsKey(item.nodeID)) {
					MathUtils.addDoubleArrays(nodeRewards.get(item.nodeID), item.stateRewards);
				} else {
					final double[] rewards = new double[payoffs.size()];
					MathUtils.addDoubleArrays(rewards, item.stateRewards);
					nodeRewards.put(item.nodeID, rewards);
				}

				if (nodeTransRewards.containsKey(item.nodeID)) {
					MathUtils.addDoubleArrays(nodeTransRewards.get(item.nodeID), item.transRewards);
				} else {
					final double[] nodeTrans = new double[payoffs.size()];
					MathUtils.addDoubleArrays(nodeTrans, item.transRewards);
					nodeTransRewards.put(item.nodeID, nodeTrans);
				}
			}

			// The cohort is null, so the probability cell stays blank on summary rows; the node
			// type is the DES subtype when des is set, otherwise the Markov node type.
			final TimeCohortBasicReportItem markovItem =
					new TimeCohortBasicReportItem(MarkovCohortReportItemType.SUMMARY,
							markovIndex, markovName, null, null,
							tunnelIndex, stage, markovName, des ? NodeSubtype.DES_NODE : NodeType.MARKOV_NODE,
							null, stateRewards, transRewards, rows.getFirst().stageRewards,
							rows.getFirst().totalRewards, rows.getFirst().trackers);

			markovItem.children = rows;
			items.add(markovItem);
			items.addAll(rows);
		}

		// With no rows there is no overall summary, and an empty list is returned.
		if (items.isEmpty()) {
			return items;
		}

		// overall summary with the totals of every node across all stages
		final TimeCohortBasicReportItem overallItem = items.getLast();
		final Integer markovIndex = overallItem.markovIndex;
		final String markovName = overallItem.markovName;
		final double[] stateRewards = new double[payoffs.size()];
		final double[] transRewards = new double[payoffs.size()];
		// Adding up every node's running totals gives the same result as adding up every row's
		// state or transition rewards over all stages.
		for (final double[] rewards : nodeRewards.valueCollection()) {
			MathUtils.addDoubleArrays(stateRewards, rewards);
		}
		for (final double[] rewards : nodeTransRewards.valueCollection()) {
			MathUtils.addDoubleArrays(transRewards, rewards);
		}

		// Stage is null here, so the stage column prints "Summary" for this row.
		final TimeCohortBasicReportItem rootItem = new TimeCohortBasicReportItem(
				MarkovCohortReportItemType.SUMMARY, markovIndex, markovName, null, null, null,
				null, markovName, des ? NodeSubtype.DES_NODE : NodeType.MARKOV_NODE, null,
				stateRewards, transRewards, overallItem.stageRewards, overallItem.totalRewards,
				overallItem.trackers);

		final Stream.Builder<TimeCohortBasicReportItem> children = Stream.builder();
		// One NODE_SUMMARY row at depth 1 per distinct node, carrying that node's totals across
		// all stages. Its stage, total and tracker arrays are null. This is allowed only because
		// the stage, cumulative and tracker columns read those arrays for SUMMARY rows alone.
		for (final Map.Entry<Integer, String> entry : stateMap.entrySet()) {
			final int nodeID = entry.getKey();
			final TimeCohortBasicReportItem item = new TimeCohortBasicReportItem(
					MarkovCohortReportItemType.NODE_SUMMARY, null, null, null, null, null,
					null, entry.getValue(), typeMap.get(nodeID), null, nodeRewards.get(nodeID),
					nodeTransRewards.get(nodeID), null, null, null);
			item.depth = 1;
			children.add(item);
		}

		// The root's children are also appended to the flat list right after the root, matching
		// how stage summaries are followed by their rows.
		rootItem.children = children.build().toList();

		items.add(rootItem);
		items.addAll(rootItem.children);

		return items;
	}

	/**
	 * Items are built lazily as the result set is streamed. They are grouped with an equivalence
	 * on the stage wrapped in Optional, and each group is paired with the stage of its first item.
	 * Group order follows the row order returned by the time query.
	 */
	private static List<Pair<Integer, List<TimeCohortBasicReportItem>>> getItemsFromResultSet(
			final ResultSet resultSet, final List<Integer> payoffs, final List<String> trackers) {

		final Stream<TimeCohortBasicReportItem> items = JDBCUtil.resultSetToStream(() -> resultSet, resultSet1 -> {
			// The row-mapping parameter is ignored and the captured result set is read instead; it
			// is the same object the supplier hands to resultSetToStream.
			final TimeCohortBasicReportItem item = createItem(resultSet, payoffs, trackers);
			item.depth = 1;
			return item;
		});

		final Stream<List<TimeCohortBasicReportItem>> groups = Streams.stream(IterableUtil.group(
				IterableUtil.asIterable(items),
				Equivalence.equals()
						.onResultOf((final TimeCohortBasicReportItem it) -> Optional.ofNullable(it.stage))
		));

		// Pair each group with the stage of its items.
		return groups.map(it -> new Pair<>(it.get(0).stage, it)).toList();
	}

	/**
	 * Reads one result-set row. Stage, TunnelIndex and Probability use getObject with a cast, so
	 * SQL NULL stays null instead of becoming 0. Payoff columns are named by prefix plus payoff
	 * ID: payoff 3 reads Attribute3, TransAttribute3, StageAttribute3 and TotalAttribute3.
	 * getDouble yields 0.0 for SQL NULL.
	 */
	private static TimeCohortBasicReportItem createItem(final ResultSet resultSet, final List<Integer> payoffs,
			final List<String> trackers) throws SQLException {
		final Integer stage = (Integer) resultSet.getObject("Stage");
		final int markovIndex = resultSet.getInt("MarkovIndex");
		final String markovName = resultSet.getString("MarkovName");
		final int nodeID = resultSet.getInt("NodeId");
		final int stateIndex = resultSet.getInt("StateIndex");
		final Integer tunnelIndex = (Integer) resultSet.getObject("TunnelIndex");
		final String state = resultSet.getString("State");
		final Enumerator nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(resultSet);
		final Double cohort = (Double) resultSet.getObject("Probability");

		final double[] stageRewards = new double[payoffs.size()];
		final double[] totalRewards = new double[payoffs.size()];
		final double[] transRewards = new double[payoffs.size()];
		final double[] stateRewards = new double[payoffs.size()];
		for (int i = 0; i < payoffs.size(); i++) {
			stateRewards[i] = resultSet.getDouble("Attribute" + payoffs.get(i));
			transRewards[i] = resultSet.getDouble("TransAttribute" + payoffs.get(i));
			stageRewards[i] = resultSet.getDouble("StageAttribute" + payoffs.get(i));
			totalRewards[i] = resultSet.getDouble("TotalAttribute" + payoffs.get(i));
		}

		final double[] trackerValues = new double[trackers.size()];
		for (int i = 0; i < trackers.size(); i++) {
			// Each tracker value is read from a column whose name is exactly the tracker name, in
			// the order of the filtered tracker list.
			trackerValues[i] = resultSet.getDouble(trackers.get(i));
		}

		return new TimeCohortBasicReportItem(MarkovCohortReportItemType.REGULAR, markovIndex, markovName,
				nodeID, stateIndex, tunnelIndex, stage, state,
				nodeType, cohort, stateRewards, transRewards, stageRewards, totalRewards, trackerValues);
	}

	/**
	 * Runs the shared time query on the report database; a SQLException is rethrown unchecked, so
	 * callers see it as a RuntimeException.
	 */
	@Override
	protected ResultSet getResultSet(final ReportHelper helper) {
		try {
			return getDatabaseManager(helper).execute(MarkovCohortSummaryReportCommon.getTimeQuery());
		} catch (final SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns null when the report is already collapsed. Otherwise the action is labelled
	 * "Collapse States" and rebuilds items through a new report instance's getDataAsync. It keys
	 * rows by their state name, uses "Summary" and the same time query as this report, and gets
	 * the attribute column groups built below.
	 */
	static MarkovCohortCollapseAction<TimeCohortBasicReportItem> getCollapseAction(final ReportHelper helper,
			final IWorkbenchPage page) {

		if (MarkovCohortCollapseAction.isCollapsed(helper)) {
			return null;
		} else {
			return new MarkovCohortCollapseAction<>(
					"Collapse States",
					page,
					helper,
					() -> new MonteCarloTimeCohortBasicReport().getDataAsync(helper),
					it -> it.state,
					"Summary",
					MarkovCohortSummaryReportCommon.getTimeQuery(),
					false,
					getAttrColumnGroups(helper));
		}
	}

	/**
	 * Builds upper-case column-name groups for the collapse action. PROBABILITY always comes
	 * first. Under cost-effectiveness, cost and effectiveness groups follow when those payoffs
	 * survive the filter; otherwise a reward group follows for the active payoff. Then comes one
	 * group per filtered payoff and one per tracker.
	 */
	private static List<MarkovCohortAttrColumnGroup> getAttrColumnGroups(final ReportHelper helper) {

		final TreePreferencesCache treePreferences = helper.getTreePreferences();
		final PrefConst.CalcType calculationMethod = TreePreferencesUtils.getCalculationMethod(treePreferences);

		final List<Integer> payoffs = TimeReportsUtil.getFilteredPayoffs(treePreferences);
		final ReportParameters reportParams = helper.getDataContextInput().getReportParameters();
		final MonteCarloOutput monteCarloOutput = MonteCarloOutput.getFromReportParameters(reportParams);
		final List<String> trackers = TimeReportsUtil.getFilteredTrackers(treePreferences, monteCarloOutput, false);

		final Stream.Builder<MarkovCohortAttrColumnGroup> columns = Stream.builder();
		columns.add(new MarkovCohortAttrColumnGroup(List.of("PROBABILITY"),
				null, null, List.of()));

		if (calculationMethod == PrefConst.CalcType.ct_costEff) {

			if (payoffs.contains(treePreferences.costPayoffCE())) {
				columns.add(new MarkovCohortAttrColumnGroup(
						List.of("STATECOST", "TRANSCOST"),
						"STAGECOST", "TOTALCOST", List.of()));
			}

			if (payoffs.contains(treePreferences.effectivenessPayoffCE())) {
				columns.add(new MarkovCohortAttrColumnGroup(
						List.of("STATEEFFECTIVENESS", "TRANSEFFECTIVENESS"),
						"STAGEEFFECTIVENESS", "TOTALEFFECTIVENESS",
						List.of()));
			}
		} else {
			if (payoffs.contains(treePreferences.activePayoff())) {
				columns.add(new MarkovCohortAttrColumnGroup(
						List.of("REWARD", "TRANSREWARDS"),
						"STAGEREWARDS",
						"TOTALREWARDS", List.of()));
			}
		}

		// Example: payoff 2 gives ATTRIBUTE2 and TRANSATTRIBUTE2 as the group's list,
		// STAGEATTRIBUTE2 as the stage column and TOTALATTRIBUTE2 as the total column.
		for (final Integer payoff : TimeReportsUtil.getFilteredPayoffs(treePreferences)) {
			columns.add(new MarkovCohortAttrColumnGroup(
					List.of("ATTRIBUTE" + payoff,
							"TRANSATTRIBUTE" + payoff),
					"STAGEATTRIBUTE" + payoff, "TOTALATTRIBUTE" + payoff,
					List.of()));
		}

		for (final String tracker : trackers) {
			columns.add(new MarkovCohortAttrColumnGroup(
					List.of(),
					null, tracker.toUpperCase(Locale.ROOT), List.of()));
		}

		return columns.build().toList();
	}

	/**
	 * One table row: a regular result row, a stage or overall summary, or a node summary. The
	 * reward arrays are indexed in filtered-payoff order and trackers in filtered-tracker order.
	 * state is package-visible so the collapse action's key function can read it.
	 */
	static final class TimeCohortBasicReportItem extends MarkovCohortBasicReportItem<TimeCohortBasicReportItem> {

		final String state;
		private final Double cohort;
		private final double[] stateRewards;
		private final double[] transRewards;
		private final double[] stageRewards;
		private final double[] totalRewards;
		private final double[] trackers;

		private TimeCohortBasicReportItem(final MarkovCohortReportItemType itemType, final Integer markovIndex,
				final String markovName, final Integer nodeID, final Integer stateIndex,
				final Integer tunnelIndex, final Integer stage, final String state,
				final Enumerator nodeType, final Double cohort,
				final double[] stateRewards, final double[] transRewards,
				final double[] stageRewards, final double[] totalRewards,
				final double[] trackers) {

			super(itemType, markovIndex, markovName, 1.0, nodeID, stateIndex, tunnelIndex, nodeType, stage);

			this.state = state;
			this.cohort = cohort;
			this.stateRewards = stateRewards;
			this.transRewards = transRewards;
			this.stageRewards = stageRewards;
			this.totalRewards = totalRewards;
			this.trackers = trackers;
		}

	}

	/**
	 * Maps items to table cells; payoffs, trackerNames and des must be the same values used to
	 * build the items.
	 */
	private static final class TimeCohortBasicReportColumnAccessor
			extends MarkovCohortReportColumnAccessor<TimeCohortBasicReportItem> {

		private final List<Integer> payoffs;
		private final List<String> trackerNames;
		private final boolean des;

		private TimeCohortBasicReportColumnAccessor(final ReportHelper helper, final List<Integer> payoffs,
				final List<String> trackerNames, final boolean des, final boolean useSumForCohort) {

			super(helper, useSumForCohort);

			this.payoffs = payoffs;
			this.trackerNames = trackerNames;
			this.des = des;
		}

		@Override
		public List<MarkovCohortReportColumn<TimeCohortBasicReportItem>> columns() {
			final TreePreferencesCache treePreferences = helper.getTreePreferences();
			final NumericFormatting numericFormattingHelper = treePreferences.getNumericFormattingHelper();

			// Only some columns advance the index. State, Stage and the cohort column share index
			// 0, each payoff's four columns share one index, and each tracker gets its own. With
			// two payoffs and one tracker: 0, then 1 and 2 for the payoff blocks, then 3 for the
			// tracker.
			int columnIndex = 0;
			final Stream.Builder<MarkovCohortReportColumn<TimeCohortBasicReportItem>> columns = Stream.builder();
			columns.add(new MarkovCohortReportColumn<>("State", ColumnGroup.LEFT, columnIndex,
					it -> it.state));

			// The header reads "Time" for des output and "Stage" otherwise; rows with a null stage
			// show "Summary".
			columns.add(
					new MarkovCohortReportColumn<>(des ? "Time" : "Stage", ColumnGroup.LEFT,
							columnIndex,
							it -> it.stage == null ? "Summary" : Integer.toString(it.stage)));

			// cohortColumnLabel and probFormat come from the base accessor; summary rows have a
			// null cohort and show an empty cell.
			columns.add(new MarkovCohortReportColumn<>(cohortColumnLabel, ColumnGroup.LEFT,
					columnIndex++, it -> it.cohort == null
					? "" : numericFormattingHelper.format(it.cohort, probFormat)));

			// payoffIndex is a fresh variable on each pass, so every lambda below reads its own
			// slot of the reward arrays.
			for (final int payoffIndex : IterableUtil.fromUntil(0, payoffs.size())) {
				final int payoff = payoffs.get(payoffIndex);
				final NumericFormatInfo format = MarkovCohortReportCommon.getFormat(treePreferences, payoff);
				columns.add(new MarkovCohortReportExtraPayoffColumn<>("%s\nState\nCohort",
						payoff, columnIndex,
						it -> numericFormattingHelper.format(it.stateRewards[payoffIndex],
								format)));

				columns.add(new MarkovCohortReportExtraPayoffColumn<>("%s\nTransition\nCohort",
						payoff, columnIndex,
						it -> numericFormattingHelper.format(it.transRewards[payoffIndex],
								format)));

				// Stage and cumulative values are shown only on SUMMARY rows, where those arrays
				// are set; regular and node-summary rows get an empty cell.
				columns.add(new MarkovCohortReportExtraPayoffColumn<>("Stage\n%s",
						payoff, columnIndex,
						it -> it.itemType == MarkovCohortReportItemType.SUMMARY
								? numericFormattingHelper.format(it.stageRewards[payoffIndex],
								format) : ""));

				columns.add(new MarkovCohortReportExtraPayoffColumn<>("Cum\n%s", payoff,
						columnIndex++,
						it -> it.itemType == MarkovCohortReportItemType.SUMMARY
								? numericFormattingHelper.format(it.totalRewards[payoffIndex], format
						) : ""));
			}

			for (final int trackerIndex : IterableUtil.fromUntil(0, trackerNames.size())) {
				final String trackerName = trackerNames.get(trackerIndex);
				// Tracker values use formatVar and, like the stage and cumulative columns, appear
				// only on SUMMARY rows.
				columns.add(new MarkovCohortReportColumn<>("Tracker\n".concat(trackerName),
						ColumnGroup.TRACKER, columnIndex++,
						it -> it.itemType == MarkovCohortReportItemType.SUMMARY
								? numericFormattingHelper.formatVar(it.trackers[trackerIndex])
								: ""));
			}

			return columns.build().toList();
		}

	}

}
