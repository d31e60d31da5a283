/*
 * Builds the basic cost-effectiveness Markov cohort table from the Summary table, with discounted
 * state and transition values for cost, effectiveness and each enabled extra payoff. getDataAsync
 * runs the query and passes the stage-grouped items to fillItemsList. For each stage,
 * fillItemsList emits an optional all-Markov Summary row, then each Markov node's summary row
 * followed by that node's rows. After the last stage it appends a block of totals over all stages,
 * per Markov node and per state node. fillDataAreaAsync stores that list in tableItems and renders
 * it through BasicCEItemColumnPropertyAccessor. The collapse action added in makeContributions
 * reads tableItems only when it needs the rows.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import static com.dradalia.model.tree.NodeType.MARKOV_NODE;
import static com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.ColumnGroup.LEFT;
import static com.dradalia.treeagepro.util.math.MathUtils.addDoubleArrays;

import com.google.common.collect.ImmutableList;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportColumn;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportColumnAccessor;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.ReportType;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.AsyncReportViewer;
import com.dradalia.treeagepro.util.Pair;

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

/**
 * Report view whose data is produced by getDataAsync and then shown by fillDataAreaAsync, the two
 * steps of the AsyncReportViewer interface it implements.
 */
public class MarkovBasicReportCE extends MarkovCohortReport<MarkovBasicReportCE.BasicCEItem> implements AsyncReportViewer<List<MarkovBasicReportCE.BasicCEItem>> {

	/**
	 * Last list given to fillDataAreaAsync, null before that; the collapse action reads it through
	 * a supplier, so it gets the current list rather than a copy taken when the menu was built.
	 */
	private List<BasicCEItem> tableItems;
	
	/**
	 * Adds the base report contributions, then a Collapse States action unless the report is
	 * already collapsed.
	 */
	@Override
	public void makeContributions(IToolBarManager toolBarManager, IContributionManager menuManager, Composite parent, ReportHelper reportHelper, boolean showInTab) {
		super.makeContributions(toolBarManager, menuManager, parent, reportHelper, showInTab);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if (!MarkovCohortCollapseAction.isCollapsed(reportHelper)) {
			// The action gets the rows lazily, uses each item's state name as its key, and runs
			// the same Summary query as getResultSet, so both views see the same rows in the same
			// order; getAttrColumnGroups tells it which columns belong together.
			MarkovCohortReportCommon.addAction(menuManager, new MarkovCohortCollapseAction<>(
				"Collapse States",
				page,
				reportHelper,
				() -> this.tableItems,
				item -> item.state,
				"Summary",
				"SELECT * FROM Summary WHERE NodeType IS NULL OR NodeType <> 'EntryNode'"
					+ "  ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex",
				true,
				getAttrColumnGroups(reportHelper)
			));
		}
	}
	
	/**
	 * Lists the Summary column groups the collapse action works with, each pairing per-state
	 * columns with an optional stage and cumulative column. With two enabled extra payoffs this
	 * yields five groups, the last two using ATTRIBUTE1 and TRANSATTRIBUTE1 with STAGEATTRIBUTE1
	 * and TOTALATTRIBUTE1, and the same names with suffix 2.
	 */
	static List<MarkovCohortReportCommon.MarkovCohortAttrColumnGroup> getAttrColumnGroups(ReportHelper reportHelper) {
		Stream.Builder<MarkovCohortReportCommon.MarkovCohortAttrColumnGroup> groups = Stream.builder();
		// Probability has no stage or cumulative column, hence the two nulls.
		groups.add(new MarkovCohortReportCommon.MarkovCohortAttrColumnGroup(List.of("PROBABILITY"), null, null, List.of()));
		groups.add(new MarkovCohortReportCommon.MarkovCohortAttrColumnGroup(
			List.of("STATECOST", "TRANSCOST"), "STAGECOST", "TOTALCOST", List.of()
		));
		groups.add(new MarkovCohortReportCommon.MarkovCohortAttrColumnGroup(
			List.of("STATEEFFECTIVENESS", "TRANSEFFECTIVENESS"), "STAGEEFFECTIVENESS", "TOTALEFFECTIVENESS", List.of()
		));
		// Extra payoff columns are numbered from 1, using the same prefixes that createItem passes
		// to getExtraPayoffs.
		int numExtraPayoffs = TreePreferencesUtils.getEnabledPayoffs(reportHelper.getTreePreferences()).size();
		for (int i = 1; i <= numExtraPayoffs; i++) {
			groups.add(new MarkovCohortReportCommon.MarkovCohortAttrColumnGroup(
				List.of("ATTRIBUTE" + i, "TRANSATTRIBUTE" + i), "STAGEATTRIBUTE" + i, "TOTALATTRIBUTE" + i, List.of()
			));
		}
		return groups.build().toList();
	}
	
	/**
	 * One table row: a REGULAR row read from the database, a SUMMARY row built per stage or for
	 * the overall totals, or a NODE_SUMMARY row holding one state node's totals over all stages.
	 * Null values render as empty cells.
	 */
	static final class BasicCEItem extends MarkovCohortReportCommon.MarkovCohortBasicReportItem<BasicCEItem> {
		
		private final String state;
		/**
		 * Cohort column value: the row's probability for regular rows, or the Markov weight on a
		 * Markov summary row when more than one Markov node is present; null otherwise.
		 */
		private final Double cohort;
		/**
		 * State and transition values; on summary rows these are sums over the rows below them.
		 */
		private final Double costStateCohortDisc;
		private final Double costTranCohortDisc;
		/**
		 * Stage and cumulative values are shown only on SUMMARY rows; regular rows keep them so
		 * that the summary rows can copy them.
		 */
		private final Double stageCost;
		private final Double cumCost;
		private final Double effStateCohortDisc;
		private final Double effTranCohortDisc;
		private final Double stageEff;
		private final Double cumEff;
		/**
		 * Extra payoff arrays are indexed by payoff number minus one, and their length is the
		 * number of enabled extra payoffs.
		 */
		private final double[] stateExtraRewards;
		private final double[] transExtraRewards;
		private final double[] stageExtraRewards;
		private final double[] cumExtraRewards;
		
		/**
		 * Parameter order differs from the super call, which takes the stage after the node type.
		 */
		private BasicCEItem(
			MarkovCohortReportItemType itemType,
			Integer markovIndex,
			String markovName,
			Double markovWeight,
			Integer nodeID,
			Integer stateIndex,
			Integer tunnelIndex,
			Integer stage,
			String state,
			Enumerator nodeType,
			Double cohort,
			Double costStateCohortDisc,
			Double costTranCohortDisc,
			Double stageCost,
			Double cumCost,
			Double effStateCohortDisc,
			Double effTranCohortDisc,
			Double stageEff,
			Double cumEff,
			double[] stateExtraRewards,
			double[] transExtraRewards,
			double[] stageExtraRewards,
			double[] cumExtraRewards
		) {
			super(itemType, markovIndex, markovName, markovWeight, nodeID, stateIndex, tunnelIndex, nodeType, stage);
			this.state = state;
			this.cohort = cohort;
			this.costStateCohortDisc = costStateCohortDisc;
			this.costTranCohortDisc = costTranCohortDisc;
			this.stageCost = stageCost;
			this.cumCost = cumCost;
			this.effStateCohortDisc = effStateCohortDisc;
			this.effTranCohortDisc = effTranCohortDisc;
			this.stageEff = stageEff;
			this.cumEff = cumEff;
			this.stateExtraRewards = stateExtraRewards;
			this.transExtraRewards = transExtraRewards;
			this.stageExtraRewards = stageExtraRewards;
			this.cumExtraRewards = cumExtraRewards;
		}
		
		/**
		 * State name, which is also the display name on Markov and overall summary rows.
		 */
		String state() {
			return this.state;
		}
		
	}
	
	/**
	 * Maps BasicCEItem fields to table columns, using the tree's numeric formats and the cost and
	 * effectiveness payoffs selected in the tree preferences.
	 */
	private static final class BasicCEItemColumnPropertyAccessor extends MarkovCohortReportColumnAccessor<BasicCEItem> {
		
		private BasicCEItemColumnPropertyAccessor(ReportHelper reportHelper) {
			super(reportHelper);
		}
		
		/**
		 * Builds the columns in span groups: 0 for state, stage and cohort, 1 for cost, 2 for
		 * effectiveness, then one group per extra payoff from 3 onward. In each value group, the
		 * state and transition columns show on any row that has the value, and the stage and
		 * cumulative columns show only on SUMMARY rows.
		 */
		@Override
		public List<MarkovCohortReportColumn<BasicCEItem>> columns() {
			TreePreferencesCache treePrefs = helper.getTreePreferences();
			NumericFormatting formattingHelper = treePrefs.getNumericFormattingHelper();
			Stream.Builder<MarkovCohortReportColumn<BasicCEItem>> cols = Stream.builder();
			int spanIndex = 0;
			cols.add(new MarkovCohortReportColumn<>("State", LEFT, spanIndex, item -> item.state));
			// Only the overall total rows appended after the last stage have a null stage, so they
			// read Summary here.
			cols.add(new MarkovCohortReportColumn<>("Stage", LEFT, spanIndex,
				item -> (item.stage == null) ? "Summary" : Integer.toString(item.stage)
			));
			cols.add(new MarkovCohortReportColumn<>(
				this.cohortColumnLabel, LEFT, spanIndex,
				item -> (item.cohort == null) ? "" : formattingHelper.format(item.cohort, probFormat)
			));
			spanIndex++;
			// discName chooses between two header templates for this payoff; the %s placeholders
			// in the headers are passed through unformatted here.
			int costPayoff = treePrefs.costPayoffCE();
			NumericFormatInfo costFmt = MarkovCohortReportCommon.getFormat(treePrefs, costPayoff);
			cols.add(new MarkovCohortReportColumn<>(
				discName(costPayoff, "%s\nState\nCohort Disc", "%s\nState\nCohort"),
				MarkovCohortReportCommon.ColumnGroup.COST, spanIndex,
				item -> (item.costStateCohortDisc == null) ? "" : formattingHelper.format(item.costStateCohortDisc, costFmt)
			));
			cols.add(new MarkovCohortReportColumn<>(
				discName(costPayoff, "%s\nTransition\nCohort Disc", "%s\nTransition\nCohort"),
				MarkovCohortReportCommon.ColumnGroup.COST, spanIndex,
				item -> (item.costTranCohortDisc == null) ? "" : formattingHelper.format(item.costTranCohortDisc, costFmt)
			));
			cols.add(new MarkovCohortReportColumn<>(
				"Stage\n%s", MarkovCohortReportCommon.ColumnGroup.COST, spanIndex,
				item -> (item.itemType == MarkovCohortReportItemType.SUMMARY && item.stageCost != null)
					? formattingHelper.format(item.stageCost, costFmt)
					: ""
			));
			cols.add(new MarkovCohortReportColumn<>(
				"Cum\n%s", MarkovCohortReportCommon.ColumnGroup.COST, spanIndex,
				item -> (item.itemType == MarkovCohortReportItemType.SUMMARY && item.cumCost != null)
					? formattingHelper.format(item.cumCost, costFmt)
					: ""
			));
			spanIndex++;
			int effectivenessPayoff = treePrefs.effectivenessPayoffCE();
			NumericFormatInfo effectivenessFmt = MarkovCohortReportCommon.getFormat(treePrefs, effectivenessPayoff);
			cols.add(new MarkovCohortReportColumn<>(
				discName(effectivenessPayoff, "%s\nState\nCohort Disc", "%s\nState\nCohort"),
				MarkovCohortReportCommon.ColumnGroup.EFF, spanIndex,
				item -> (item.effStateCohortDisc == null)
					? ""
					: formattingHelper.format(item.effStateCohortDisc, effectivenessFmt)
			));
			cols.add(new MarkovCohortReportColumn<>(
				discName(effectivenessPayoff, "%s\nTransition\nCohort Disc", "%s\nTransition\nCohort"),
				MarkovCohortReportCommon.ColumnGroup.EFF, spanIndex,
				item -> (item.effTranCohortDisc == null)
					? ""
					: formattingHelper.format(item.effTranCohortDisc, effectivenessFmt)
			));
			cols.add(new MarkovCohortReportColumn<>(
				"Stage\n%s", MarkovCohortReportCommon.ColumnGroup.EFF, spanIndex,
				item -> (item.itemType == MarkovCohortReportItemType.SUMMARY && item.stageEff != null)
					? formattingHelper.format(item.stageEff, effectivenessFmt)
					: ""
			));
			cols.add(new MarkovCohortReportColumn<>(
				"Cum\n%s", MarkovCohortReportCommon.ColumnGroup.EFF, spanIndex,
				item -> (item.itemType == MarkovCohortReportItemType.SUMMARY && item.cumEff != null)
					? formattingHelper.format(item.cumEff, effectivenessFmt)
					: ""
			));
			spanIndex++;
			List<Integer> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(treePrefs);
			for (int extraPayoff : extraPayoffs) {
				// Arrays start at zero and payoff numbers at one, so payoff 3 reads element 2.
				final int index = extraPayoff - 1;
				NumericFormatInfo extraFmt = MarkovCohortReportCommon.getFormat(treePrefs, extraPayoff);
				cols.add(new MarkovCohortReportExtraPayoffColumn<>(
					discName(extraPayoff, "%s\nState\nCohort Disc", "%s\nState\nCohort"),
					extraPayoff, spanIndex,
					item -> (item.stateExtraRewards == null)
						? ""
						: formattingHelper.format(item.stateExtraRewards[index], extraFmt)
				));
				cols.add(new MarkovCohortReportExtraPayoffColumn<>(
					discName(extraPayoff, "%s\nTransition\nCohort Disc", "%s\nTransition\nCohort"),
					extraPayoff, spanIndex,
					item -> (item.transExtraRewards == null)
						? ""
						: formattingHelper.format(item.transExtraRewards[index], extraFmt)
				));
				cols.add(new MarkovCohortReportExtraPayoffColumn<>(
					"Stage\n%s", extraPayoff, spanIndex,
					item -> (item.itemType == MarkovCohortReportItemType.SUMMARY && item.stageExtraRewards != null)
						? formattingHelper.format(item.stageExtraRewards[index], extraFmt)
						: ""
				));
				cols.add(new MarkovCohortReportExtraPayoffColumn<>(
					"Cum\n%s", extraPayoff, spanIndex,
					item -> (item.itemType == MarkovCohortReportItemType.SUMMARY && item.cumExtraRewards != null)
						? formattingHelper.format(item.cumExtraRewards[index], extraFmt)
						: ""
				));
				// Each extra payoff gets its own span group.
				spanIndex++;
			}
			return cols.build().toList();
		}
		
	}
	
	@Override
	protected ResultSet getResultSet(ReportHelper reportHelper) {
		try {
			// NULL NodeType rows need the explicit IS NULL test, because in SQL a comparison with
			// NULL is never true and the <> test alone would drop them.
			return getDatabaseManager(reportHelper).execute("SELECT * FROM Summary WHERE NodeType IS NULL OR NodeType <> 'EntryNode' "
			+ " ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex");
		} catch (SQLException e) {
			// SQL errors surface as unchecked exceptions because the overridden signature declares
			// none.
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public List<BasicCEItem> getDataAsync(ReportHelper reportHelper) {
		// The count of enabled extra payoffs sets the length of every extra payoff array built
		// from these rows.
		return fillItemsList(getResultSet(reportHelper), TreePreferencesUtils.getEnabledPayoffs(reportHelper.getTreePreferences()).size());
	}
	
	@Override
	public void fillDataAreaAsync(Composite parent, ReportHelper report, List<BasicCEItem> tableItems) {
		// FillLayout lets the single table fill the whole parent.
		parent.setLayout(new FillLayout());
		// Stored before the table is built, so the collapse action's supplier returns this list.
		this.tableItems = tableItems;
		// A new accessor on each call means headers and formats follow the preferences in effect
		// at that moment.
		MarkovCohortReportCommon.createTable(
			parent, tableItems, new BasicCEItemColumnPropertyAccessor(report),
			null, true, true, 2, ReportType.BASIC_REPORT, 2
		);
	}
	
	/**
	 * Reads one Summary row into a REGULAR item. getInt returns 0 for SQL NULL, so node ID, Markov
	 * index and stage are never null here. getObject keeps NULL for the state and tunnel indexes
	 * and the value columns, and the casts expect the driver to return Integer and Double objects
	 * for them.
	 */
	@Override
	BasicCEItem createItem(ResultSet resultSet, int numberOfExtraPayoffs) throws SQLException {
		int nodeID = resultSet.getInt("NODEID");
		int markovIndex = resultSet.getInt("MARKOVINDEX");
		String markovName = resultSet.getString("MARKOVNAME");
		double markovWeight = resultSet.getDouble("MARKOVWEIGHT");
		Integer stateIndex = (Integer)resultSet.getObject("STATEINDEX");
		Integer tunnelIndex = (Integer)resultSet.getObject("TUNNELINDEX");
		int stage = resultSet.getInt("STAGE");
		String state = resultSet.getString("STATE");
		Enumerator nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(resultSet);
		Double cohort = (Double)resultSet.getObject("PROBABILITY");
		Double costStateCohortDisc = (Double)resultSet.getObject("STATECOST");
		Double costTranCohortDisc = (Double)resultSet.getObject("TRANSCOST");
		Double stageCost = (Double)resultSet.getObject("STAGECOST");
		Double cumCost = (Double)resultSet.getObject("TOTALCOST");
		Double effStateCohortDisc = (Double)resultSet.getObject("STATEEFFECTIVENESS");
		Double effTranCohortDisc = (Double)resultSet.getObject("TRANSEFFECTIVENESS");
		Double stageEff = (Double)resultSet.getObject("STAGEEFFECTIVENESS");
		Double cumEff = (Double)resultSet.getObject("TOTALEFFECTIVENESS");
		// One array for each column prefix, with one entry per enabled extra payoff.
		double[] stateExtraRewards = getExtraPayoffs(
			resultSet, "ATTRIBUTE", numberOfExtraPayoffs
		);
		double[] transExtraRewards = getExtraPayoffs(
			resultSet, "TRANSATTRIBUTE", numberOfExtraPayoffs
		);
		double[] stageExtraRewards = getExtraPayoffs(
			resultSet, "STAGEATTRIBUTE", numberOfExtraPayoffs
		);
		double[] cumExtraRewards = getExtraPayoffs(
			resultSet, "TOTALATTRIBUTE", numberOfExtraPayoffs
		);
		return new BasicCEItem(
			MarkovCohortReportItemType.REGULAR, markovIndex, markovName, markovWeight, nodeID, stateIndex, tunnelIndex,
			stage, state, nodeType, cohort,
			costStateCohortDisc, costTranCohortDisc, stageCost, cumCost,
			effStateCohortDisc, effTranCohortDisc, stageEff, cumEff,
			stateExtraRewards, transExtraRewards, stageExtraRewards, cumExtraRewards
		);
	}
	
	/**
	 * Arranges the stage-grouped items and accumulates running totals in the maps below across all
	 * stages, then appends the overall totals block. For each stage it builds one Markov summary
	 * row per Markov node from that stage's rows, and sometimes an all-Markov Summary row ahead of
	 * them. The returned list is unmodifiable.
	 */
	private List<BasicCEItem> fillItemsList(ResultSet resultSet, int numberOfExtraPayoffs) {
		List<BasicCEItem> itemsList = new ArrayList<>();
		try {
			// Markov Index -> {Node ID -> Node Name}
			Map<Integer, Map<Integer, String>> nodeNames = new LinkedHashMap<>();
			// Node ID -> Node Type
			TIntObjectHashMap<Enumerator> nodeTypes = new TIntObjectHashMap<>();
			// Node ID -> Total State Cohort Cost
			TIntDoubleHashMap allNodesCostStateCohortDisc = new TIntDoubleHashMap();
			// Node ID -> Total Transition Cohort Cost
			TIntDoubleHashMap allNodesCostTranCohortDisc = new TIntDoubleHashMap();
			// Node ID -> Total State Cohort Effectiveness
			TIntDoubleHashMap allNodesEffectivenessStateCohortDisc = new TIntDoubleHashMap();
			// Node ID -> Total Transition Cohort Effectiveness
			TIntDoubleHashMap allNodesEffectivenessTranCohortDisc = new TIntDoubleHashMap();
			// Node ID -> Total State Extra Rewards
			TIntObjectHashMap<double[]> allNodesExtraRewardsState = new TIntObjectHashMap<>();
			// Node ID -> Total Transition Extra Rewards
			TIntObjectHashMap<double[]> allNodesExtraRewardsTran = new TIntObjectHashMap<>();
			// Markov Index -> Total State Cohort Cost
			TIntDoubleHashMap markovCostStateCohortWeighted = new TIntDoubleHashMap();
			// Markov Index -> Total Transition Cohort Cost
			TIntDoubleHashMap markovCostTranCohortWeighted = new TIntDoubleHashMap();
			// Markov Index -> Total State Cohort Effectiveness
			TIntDoubleHashMap markovEffectivenessStateCohortWeighted = new TIntDoubleHashMap();
			// Markov Index -> Total Transition Cohort Effectiveness
			TIntDoubleHashMap markovEffectivenessTranCohortWeighted = new TIntDoubleHashMap();
			// Markov Index -> Total State Extra Rewards
			Map<Integer, double[]> markovExtraRewardsStateWeighted = new HashMap<>();
			// Markov Index -> Total Transition Extra Rewards
			Map<Integer, double[]> markovExtraRewardsTranWeighted = new HashMap<>();
			// Each pair holds a stage and that stage's items. nodeNames is filled in first-seen
			// order and sets the order of Markov nodes in every block and of state nodes in the
			// final totals.
			for (Pair<Integer, List<BasicCEItem>> stageItem : getItemsFromResultSet(resultSet, numberOfExtraPayoffs)) {
				int stage = stageItem.left();
				// Groups this stage's rows by Markov index, keeping first-seen order across groups
				// and row order within each group.
				LinkedHashMap<Integer, ImmutableList<BasicCEItem>> markovItems = stageItem.right().stream().collect(
					Collectors.groupingBy(
						item -> item.markovIndex, LinkedHashMap::new, ImmutableList.toImmutableList()
					)
				);
				// This stage's Markov summary rows, keyed by Markov index.
				TIntObjectHashMap<BasicCEItem> existingMarkovWeightedItems = new TIntObjectHashMap<>();
				markovItems.forEach((markovIndex, regularItems) -> {
					String markovName = regularItems.get(0).markovName;
					BasicCEItem markovWeightedItem;
					Double markovWeight = regularItems.get(0).markovWeight;
					// The weight fills the cohort column only when this stage has more than one
					// Markov node.
					Double weight = markovItems.size() > 1 ? markovWeight : null;
					double markovCostStateCohort = 0;
					double markovCostTranCohort = 0;
					double markovEffectivenessStateCohort = 0;
					double markovEffectivenessTranCohort = 0;
					// New arrays on every pass, because they become fields of the summary row and
					// are also added into the running per-Markov maps.
					double[] markovExtraRewardsStateCohort = new double[numberOfExtraPayoffs];
					double[] markovExtraRewardsTranCohort = new double[numberOfExtraPayoffs];
					for (BasicCEItem item : regularItems) {
						// Adding a boxed Double unboxes it, so a null state or transition value
						// throws here. The catch below logs it and rethrows it unchecked.
						markovCostStateCohort += item.costStateCohortDisc;
						markovCostTranCohort += item.costTranCohortDisc;
						markovEffectivenessStateCohort += item.effStateCohortDisc;
						markovEffectivenessTranCohort += item.effTranCohortDisc;
						addDoubleArrays(markovExtraRewardsStateCohort, item.stateExtraRewards);
						addDoubleArrays(markovExtraRewardsTranCohort, item.transExtraRewards);
					}
					// Stage and cumulative values are copied from the group's first row, not
					// summed. The row carries the Markov name in the state column and MARKOV_NODE
					// as its type.
					markovWeightedItem = new BasicCEItem(
						MarkovCohortReportItemType.SUMMARY, markovIndex, markovName, markovWeight,
						null, null, null, stage, markovName, MARKOV_NODE, weight,
						markovCostStateCohort, markovCostTranCohort,
							regularItems.get(0).stageCost, regularItems.get(0).cumCost,
						markovEffectivenessStateCohort, markovEffectivenessTranCohort,
							regularItems.get(0).stageEff, regularItems.get(0).cumEff,
						markovExtraRewardsStateCohort, markovExtraRewardsTranCohort,
							regularItems.get(0).stageExtraRewards, regularItems.get(0).cumExtraRewards
					);
					// The regular rows sit under the Markov summary row and are also appended
					// right after it in the flat list below.
					markovWeightedItem.children = regularItems;
					existingMarkovWeightedItems.put(markovIndex, markovWeightedItem);
					// Per-node totals run across all stages; a missing key in these Trove maps
					// reads as 0, so a node's first stage needs no special case.
					for (BasicCEItem item : regularItems) {
						// A node seen again keeps its original position and takes the latest name.
						nodeNames.computeIfAbsent(markovIndex, i -> new LinkedHashMap<>()).put(item.nodeID,
								item.state);
						nodeTypes.put(item.nodeID, item.nodeType);
						allNodesCostStateCohortDisc.put(
							item.nodeID,
							allNodesCostStateCohortDisc.get(item.nodeID) + item.costStateCohortDisc
						);
						allNodesCostTranCohortDisc.put(
							item.nodeID,
							allNodesCostTranCohortDisc.get(item.nodeID) + item.costTranCohortDisc
						);
						allNodesEffectivenessStateCohortDisc.put(
							item.nodeID,
							allNodesEffectivenessStateCohortDisc.get(item.nodeID) + item.effStateCohortDisc
						);
						allNodesEffectivenessTranCohortDisc.put(
							item.nodeID,
							allNodesEffectivenessTranCohortDisc.get(item.nodeID) + item.effTranCohortDisc
						);
						// Each node's arrays are created the first time the node is seen, then
						// summed into.
						if (!allNodesExtraRewardsState.containsKey(item.nodeID)) {
							allNodesExtraRewardsState.put(item.nodeID, new double[numberOfExtraPayoffs]);
						}
						if (!allNodesExtraRewardsTran.containsKey(item.nodeID)) {
							allNodesExtraRewardsTran.put(item.nodeID, new double[numberOfExtraPayoffs]);
						}
						addDoubleArrays(allNodesExtraRewardsState.get(item.nodeID), item.stateExtraRewards);
						addDoubleArrays(allNodesExtraRewardsTran.get(item.nodeID), item.transExtraRewards);
					}
					// adjustOrPutValue adds this stage's total to the Markov node's running total,
					// or stores it if the node is new. For example, state costs of 10 in stage 1
					// and 4 in stage 2 leave 14.
					markovCostStateCohortWeighted.adjustOrPutValue(
						markovIndex, markovCostStateCohort, markovCostStateCohort
					);
					markovCostTranCohortWeighted.adjustOrPutValue(
						markovIndex, markovCostTranCohort, markovCostTranCohort
					);
					markovEffectivenessStateCohortWeighted.adjustOrPutValue(
						markovIndex, markovEffectivenessStateCohort, markovEffectivenessStateCohort
					);
					markovEffectivenessTranCohortWeighted.adjustOrPutValue(
						markovIndex, markovEffectivenessTranCohort, markovEffectivenessTranCohort
					);
					addDoubleArrays(
						markovExtraRewardsStateWeighted.computeIfAbsent(
							markovIndex, i -> new double[numberOfExtraPayoffs]
						),
						markovExtraRewardsStateCohort
					);
					addDoubleArrays(
						markovExtraRewardsTranWeighted.computeIfAbsent(
							markovIndex, i -> new double[numberOfExtraPayoffs]
						),
						markovExtraRewardsTranCohort
					);
				});
				// nodeNames counts every Markov node seen in this or any earlier stage, so once
				// two have appeared, every later stage gets an all-Markov Summary row, placed
				// before the Markov blocks.
				if (nodeNames.size() > 1) {
					addWeightedSummaryItem(
						itemsList, existingMarkovWeightedItems,
						stage, nodeNames,
						markovCostStateCohortWeighted, markovCostTranCohortWeighted,
						markovEffectivenessStateCohortWeighted, markovEffectivenessTranCohortWeighted,
						markovExtraRewardsStateWeighted, markovExtraRewardsTranWeighted,
						numberOfExtraPayoffs
					);
				}
				// Markov nodes seen only in earlier stages have no row in this stage and are
				// skipped.
				for (int markovIndex : nodeNames.keySet()) {
					BasicCEItem markovWeightedItem = existingMarkovWeightedItems.get(markovIndex);
					if (markovWeightedItem != null) {
						itemsList.add(markovWeightedItem);
						itemsList.addAll(markovWeightedItem.children);
					}
				}
			}
			// Runs once, after the last stage, with the finished running totals.
			fillSummaryItems(
				itemsList, nodeNames, nodeTypes, allNodesCostStateCohortDisc, allNodesCostTranCohortDisc,
				allNodesEffectivenessStateCohortDisc, allNodesEffectivenessTranCohortDisc,
				allNodesExtraRewardsState, allNodesExtraRewardsTran, markovCostStateCohortWeighted,
				markovCostTranCohortWeighted, markovEffectivenessStateCohortWeighted,
				markovEffectivenessTranCohortWeighted, markovExtraRewardsStateWeighted, markovExtraRewardsTranWeighted,
				numberOfExtraPayoffs
			);
		} catch (Exception e) {
			// Logs and rethrows unchecked, so callers never receive a partial list.
			LoggingUtil.getLog().error("", e);
			throw new RuntimeException(e);
		}
		return List.copyOf(itemsList);
	}
	
	/**
	 * Appends the overall totals block. Each Markov node seen gets a SUMMARY row with a null
	 * stage, whose state and transition values are its totals over all stages. Its children are
	 * NODE_SUMMARY rows, one per state node, holding that node's totals over all stages. With more
	 * than one Markov node, an all-Markov Summary row comes before them.
	 */
	private static void fillSummaryItems(
		List<BasicCEItem> itemsList, Map<Integer, Map<Integer, String>> nodeNames, TIntObjectMap<Enumerator> nodeTypes,
		TIntDoubleMap allNodesCostStateCohortDisc, TIntDoubleMap allNodesCostTranCohortDisc,
		TIntDoubleMap allNodesEffectivenessStateCohortDisc, TIntDoubleMap allNodesEffectivenessTranCohortDisc,
		TIntObjectMap<double[]> extraRewardsStateCohort, TIntObjectMap<double[]> extraRewardsTranCohort,
		TIntDoubleMap markovCostStateWeighted, TIntDoubleMap markovCostTranWeighted,
		TIntDoubleMap markovEffectivenessStateWeighted, TIntDoubleMap markovEffectivenessTranWeighted,
		Map<Integer, double[]> markovExtraRewardsStateWeighted, Map<Integer, double[]> markovExtraRewardsTranWeighted,
		int numberOfExtraPayoffs
	) {
		// With no stage rows there is nothing to total.
		if (itemsList.isEmpty()) {
			return;
		}
		// Groups the rows already listed by Markov index; the all-Markov Summary rows have none
		// and are left out. Because each stage block ends with a Markov node's child rows, each
		// group ends with a child row from the last stage in which that Markov node appears.
		Map<Integer, List<BasicCEItem>> regularNodesByMarkov = itemsList.stream().filter(item -> item.markovIndex != null).collect(
			Collectors.groupingBy(item -> item.markovIndex)
		);
		TIntObjectHashMap<BasicCEItem> summaryItemsByMarkov = new TIntObjectHashMap<>();
		for (var markovToNodes : nodeNames.entrySet()) {
			int markovIndex = markovToNodes.getKey();
			Map<Integer, String> nodes = markovToNodes.getValue();
			List<BasicCEItem> regularItems = regularNodesByMarkov.get(markovIndex);
			double markovCostStateCohort = markovCostStateWeighted.get(markovIndex);
			double markovCostTranCohort = markovCostTranWeighted.get(markovIndex);
			double markovEffectivenessStateCohort = markovEffectivenessStateWeighted.get(markovIndex);
			double markovEffectivenessTranCohort = markovEffectivenessTranWeighted.get(markovIndex);
			double[] markovExtraRewardsStateCohort = markovExtraRewardsStateWeighted.get(markovIndex);
			double[] markovExtraRewardsTranCohort = markovExtraRewardsTranWeighted.get(markovIndex);
			// That last row's cumulative values fill both the stage and the cumulative columns of
			// the total row.
			BasicCEItem lastRegularItem = regularItems.get(regularItems.size() - 1);
			String markovName = lastRegularItem.markovName;
			Double markovWeight = lastRegularItem.markovWeight;
			// The weight shows only when more than one Markov node has rows.
			Double weight = regularNodesByMarkov.size() > 1 ? markovWeight : null;
			BasicCEItem markovWeightedItem = new BasicCEItem(
				MarkovCohortReportItemType.SUMMARY, markovIndex, markovName, markovWeight, null, null, null,
				null, markovName, NodeType.MARKOV_NODE, weight,
				markovCostStateCohort, markovCostTranCohort, lastRegularItem.cumCost, lastRegularItem.cumCost,
				markovEffectivenessStateCohort, markovEffectivenessTranCohort,
				lastRegularItem.cumEff, lastRegularItem.cumEff,
				markovExtraRewardsStateCohort, markovExtraRewardsTranCohort,
				lastRegularItem.cumExtraRewards, lastRegularItem.cumExtraRewards
			);
			summaryItemsByMarkov.put(markovIndex, markovWeightedItem);
			var nodeItems = Stream.<BasicCEItem>builder();
			for (var node : nodes.entrySet()) {
				int nodeID = node.getKey();
				String nodeName = node.getValue();
				// Node rows follow nodeNames order, carry the type recorded for the node, and
				// leave stage and cumulative values empty.
				BasicCEItem nodeSummaryItem = new BasicCEItem(
					MarkovCohortReportItemType.NODE_SUMMARY, null, null, null, null, null, null, null, nodeName,
					nodeTypes.get(nodeID), null, allNodesCostStateCohortDisc.get(nodeID),
					allNodesCostTranCohortDisc.get(nodeID), null, null,
					allNodesEffectivenessStateCohortDisc.get(nodeID), allNodesEffectivenessTranCohortDisc.get(nodeID),
					null, null,
					extraRewardsStateCohort.get(nodeID), extraRewardsTranCohort.get(nodeID),
					null, null
				);
				// Depth 1 places node rows one level below their Markov row.
				nodeSummaryItem.depth = 1;
				nodeItems.add(nodeSummaryItem);
			}
			markovWeightedItem.children = nodeItems.build().toList();
		}
		if (regularNodesByMarkov.size() > 1) {
			// A null stage marks this all-Markov row as the overall total.
			addWeightedSummaryItem(
				itemsList, summaryItemsByMarkov, null,
				nodeNames,
				markovCostStateWeighted, markovCostTranWeighted,
				markovEffectivenessStateWeighted, markovEffectivenessTranWeighted,
				markovExtraRewardsStateWeighted, markovExtraRewardsTranWeighted,
				numberOfExtraPayoffs
			);
		}
		for (int markovIndex : nodeNames.keySet()) {
			BasicCEItem markovWeightedItem = summaryItemsByMarkov.get(markovIndex);
			if (markovWeightedItem != null) {
				itemsList.add(markovWeightedItem);
				itemsList.addAll(markovWeightedItem.children);
			}
		}
	}
	
	/**
	 * Builds an all-Markov Summary row for one stage, or for the overall totals when stage is
	 * null, and appends it. The state, transition and stage columns sum the Markov summary rows
	 * given. The cumulative column sums the running state plus transition totals of every Markov
	 * node seen so far. Example: with Markov A at state 10 and transition 2, and B at 5 and 1,
	 * after stage 1, the row shows 15, 3 and a cumulative 18.
	 */
	private static void addWeightedSummaryItem(
		List<BasicCEItem> itemsList, TIntObjectHashMap<BasicCEItem> summaryItems,
		Integer stage, Map<Integer, Map<Integer, String>> nodeNames,
		TIntDoubleMap costStateWeighted, TIntDoubleMap costTranWeighted,
		TIntDoubleMap effectivenessStateWeighted, TIntDoubleMap effectivenessTranWeighted,
		Map<Integer, double[]> extraRewardsStateWeighted, Map<Integer, double[]> extraRewardsTranWeighted,
		int numberOfExtraPayoffs
	) {
		double sumCostStateWeighted = 0, sumCostTranWeighted = 0,
			sumCostStageWeighted = 0, sumCostCumWeighted = 0,
			sumEffectivenessStateTranWeighted = 0, sumEffectivenessTranWeighted = 0,
			sumEffectivenessStageWeighted = 0, sumEffectivenessCumWeighted = 0;
		double[] sumExtraRewardStateWeighted = new double[numberOfExtraPayoffs],
			sumExtraRewardTranWeighted = new double[numberOfExtraPayoffs],
			sumExtraRewardStageWeighted = new double[numberOfExtraPayoffs],
			sumExtraRewardCumWeighted = new double[numberOfExtraPayoffs];
		var regularItems = Stream.<BasicCEItem>builder();
		// Markov nodes that have no summary row here still add to the cumulative sums.
		for (int markovIndex : nodeNames.keySet()) {
			sumCostCumWeighted += costStateWeighted.get(markovIndex) + costTranWeighted.get(markovIndex);
			sumEffectivenessCumWeighted += effectivenessStateWeighted.get(markovIndex) +
				effectivenessTranWeighted.get(markovIndex);
			addDoubleArrays(
				sumExtraRewardCumWeighted, extraRewardsStateWeighted.get(markovIndex)
			);
			addDoubleArrays(
				sumExtraRewardCumWeighted, extraRewardsTranWeighted.get(markovIndex)
			);
			BasicCEItem summaryItem = summaryItems.get(markovIndex);
			if (summaryItem != null) {
				sumCostStateWeighted += summaryItem.costStateCohortDisc;
				sumCostTranWeighted += summaryItem.costTranCohortDisc;
				sumCostStageWeighted += summaryItem.stageCost;
				sumEffectivenessStateTranWeighted += summaryItem.effStateCohortDisc;
				sumEffectivenessTranWeighted += summaryItem.effTranCohortDisc;
				sumEffectivenessStageWeighted += summaryItem.stageEff;
				addDoubleArrays(sumExtraRewardStateWeighted, summaryItem.stateExtraRewards);
				addDoubleArrays(sumExtraRewardTranWeighted, summaryItem.transExtraRewards);
				addDoubleArrays(sumExtraRewardStageWeighted, summaryItem.stageExtraRewards);
				regularItems.add(summaryItem);
			}
		}
		BasicCEItem summaryWeightedItem = new BasicCEItem(
			MarkovCohortReportItemType.SUMMARY, null, null, null, null, null,
			null, stage, "Summary", null, null,
			sumCostStateWeighted, sumCostTranWeighted, sumCostStageWeighted, sumCostCumWeighted,
			sumEffectivenessStateTranWeighted, sumEffectivenessTranWeighted, sumEffectivenessStageWeighted,
			sumEffectivenessCumWeighted,
			sumExtraRewardStateWeighted, sumExtraRewardTranWeighted, sumExtraRewardStageWeighted,
			sumExtraRewardCumWeighted
		);
		summaryWeightedItem.children = regularItems.build().toList();
		// The Markov rows become children one level deeper; the caller still appends them
		// separately after this row.
		MarkovCohortReportCommon.increaseDepth(summaryWeightedItem.children);
		itemsList.add(summaryWeightedItem);
	}
	
}
