/*
 * Builds the extended cost-effectiveness Markov cohort report. getDataAsync reads every row of the
 * Details table in EventID order, and createItem turns each row into a REGULAR ExtendedCEItem.
 * fillItemsList then walks the rows stage by stage, putting a SUMMARY row before each stage's
 * rows, and appends a grand-total row and one NODE_SUMMARY row per node. Per-node cost,
 * effectiveness and extra payoff sums build up in maps during that walk, so fillSummaryItems can
 * only run once every stage group has been processed. fillDataAreaAsync shows the finished list in
 * a table whose columns come from ExtendedCEItemColumnPropertyAccessor.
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The list returned by getDataAsync is the result that fillDataAreaAsync later receives.
 */
public class MarkovExtendedReportCE extends MarkovCohortReport<MarkovExtendedReportCE.ExtendedCEItem>
		implements AsyncReportViewer<List<MarkovExtendedReportCE.ExtendedCEItem>> {

	/**
	 * One report row. Boxed fields stay null where a row kind has no value: stage SUMMARY rows set
	 * only the stage and cumulative values, NODE_SUMMARY rows set only the stage values, and the
	 * Entry and cohort fields are set only on REGULAR rows.
	 */
	static final class ExtendedCEItem extends MarkovCohortReportCommon.MarkovCohortExtendedReportItem<ExtendedCEItem> {

		final String node;
		final Double cohort;
		final Double costFormulaUndisc, costFormulaDisc;
		/**
		 * On REGULAR rows these come from the COST, STAGECOST and TOTALCOST columns; the
		 * effectiveness and extra reward fields below follow the same pattern.
		 */
		final Double cost, stageCost, cumCost;
		final Double effFormulaUndisc, effFormulaDisc;
		final Double eff, stageEff, cumEff;
		final double[] extraFormulaUndisc, extraFormulaDisc;
		final double[] extraRewards, stageExtraRewards, cumExtraRewards;

		ExtendedCEItem(MarkovCohortReportItemType itemType, String markovName, Integer nodeID, Integer parentNodeID,
				Integer stateIndex, Integer stage, String node, Enumerator nodeType, Double cohort,
				Double costFormulaUndisc, Double costFormulaDisc, Double cost, Double stageCost, Double cumCost, Double effFormulaUndisc,
				Double effFormulaDisc, Double eff, Double stageEff, Double cumEff, double[] extraFormulaUndisc,
				double[] extraFormulaDisc, double[] extraRewards, double[] stageExtraRewards,
				double[] cumExtraRewards) {
			super(itemType, markovName, nodeID, parentNodeID, stateIndex, nodeType, stage);
			this.node = node;
			this.cohort = cohort;
			this.costFormulaUndisc = costFormulaUndisc;
			this.costFormulaDisc = costFormulaDisc;
			this.cost = cost;
			this.stageCost = stageCost;
			this.cumCost = cumCost;
			this.effFormulaUndisc = effFormulaUndisc;
			this.effFormulaDisc = effFormulaDisc;
			this.eff = eff;
			this.stageEff = stageEff;
			this.cumEff = cumEff;
			this.extraFormulaUndisc = extraFormulaUndisc;
			this.extraFormulaDisc = extraFormulaDisc;
			this.extraRewards = extraRewards;
			this.stageExtraRewards = stageExtraRewards;
			this.cumExtraRewards = cumExtraRewards;
		}
	}

	/**
	 * Builds the report columns in groups. State, stage and cohort share group 0, cost uses 1,
	 * effectiveness uses 2, and each extra payoff takes the next index in turn.
	 */
	static final class ExtendedCEItemColumnPropertyAccessor
			extends MarkovCohortReportCommon.MarkovCohortReportColumnAccessor<ExtendedCEItem> {

		ExtendedCEItemColumnPropertyAccessor(ReportHelper reportHelper) {
			super(reportHelper);
		}

		@Override
		public List<MarkovCohortReportCommon.MarkovCohortReportColumn<ExtendedCEItem>> columns() {
			TreePreferencesCache treePreferences = helper.getTreePreferences();
			NumericFormatting formattingHelper = treePreferences.getNumericFormattingHelper();
			var builder = Stream.<MarkovCohortReportCommon.MarkovCohortReportColumn<ExtendedCEItem>> builder();
			// col advances once per group, so with two extra payoffs the group indexes run 0, 1,
			// 2, 3, 4.
			int col = 0;
			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("State/Transition",
					MarkovCohortReportCommon.ColumnGroup.LEFT, col, item -> item.node));
			// Rows with no stage, which are the grand-total and node-summary rows, show Summary
			// here.
			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("Stage",
					MarkovCohortReportCommon.ColumnGroup.LEFT, col,
					item -> item.stage == null ? "Summary" : Integer.toString(item.stage)));
			// Summary rows have a null cohort, so this cell is blank for them.
			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(cohortColumnLabel,
					MarkovCohortReportCommon.ColumnGroup.LEFT, col,
					item -> item.cohort == null ? "" : formattingHelper.format(item.cohort.doubleValue(), probFormat)));
			col++;
			// cost
			int costPayoffCE = treePreferences.costPayoffCE();
			NumericFormatInfo costFormat = MarkovCohortReportCommon.getFormat(treePreferences, costPayoffCE);
			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("%s\nEntry",
					MarkovCohortReportCommon.ColumnGroup.COST, col,
					item -> item.costFormulaUndisc == null ? "" : formattingHelper.format(item.costFormulaUndisc.doubleValue(), costFormat)));
			// The discounted Entry column exists only for payoffs listed in
			// payoffsWithDiscountingRates, so the cost group has three or four columns.
			if (payoffsWithDiscountingRates.contains(costPayoffCE)) {
				builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("%s\nEntry\nDisc",
						MarkovCohortReportCommon.ColumnGroup.COST, col,
						item -> item.costFormulaDisc == null ? "" : formattingHelper.format(item.costFormulaDisc.doubleValue(), costFormat)));
			}
			// REGULAR rows show their own cost. Every other row shows stageCost, which on a node
			// summary holds that node's cost summed over all stages.
			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(discName(costPayoffCE, "%s\nDisc", "%s"),
					MarkovCohortReportCommon.ColumnGroup.COST, col, item ->
					formattingHelper.format(item.itemType == MarkovCohortReportItemType.REGULAR ? item.cost : item.stageCost, costFormat)));
			// Only SUMMARY rows fill the Cum column; node summaries leave it blank and their null
			// cumCost is never read.
			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("Cum\n%s",
					MarkovCohortReportCommon.ColumnGroup.COST, col, item ->
					item.itemType == MarkovCohortReportItemType.SUMMARY ? formattingHelper.format(item.cumCost.doubleValue(), costFormat) : ""));
			col++;
			// eff
			int effPayoffCE = treePreferences.effectivenessPayoffCE();
			NumericFormatInfo effFormat = MarkovCohortReportCommon.getFormat(treePreferences, effPayoffCE);
			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("%s\nEntry",
					MarkovCohortReportCommon.ColumnGroup.EFF, col,
							item -> item.effFormulaUndisc == null ? "" : formattingHelper.format(item.effFormulaUndisc.doubleValue(), effFormat)));
			// This uses the same layout and rules as the cost group, driven by the effectiveness
			// payoff.
			if (payoffsWithDiscountingRates.contains(effPayoffCE)) {
				builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("%s\nEntry\nDisc",
						MarkovCohortReportCommon.ColumnGroup.EFF, col, item ->
						item.effFormulaDisc == null ? "" : formattingHelper.format(item.effFormulaDisc.doubleValue(), effFormat)));
			}
			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>(discName(effPayoffCE, "%s\nDisc", "%s"),
					MarkovCohortReportCommon.ColumnGroup.EFF, col, item ->
					formattingHelper.format(item.itemType == MarkovCohortReportItemType.REGULAR ? item.eff : item.stageEff, effFormat)));
			builder.add(new MarkovCohortReportCommon.MarkovCohortReportColumn<>("Cum\n%s",
					MarkovCohortReportCommon.ColumnGroup.EFF, col, item ->
					item.itemType == MarkovCohortReportItemType.SUMMARY ? formattingHelper.format(item.cumEff.doubleValue(), effFormat) : ""));
			col++;
			// extra payoffs
			List<Integer> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(treePreferences);
			// i - 1 maps payoff number i to its array slot, so payoff 3 reads slot 2.
			for (int i : extraPayoffs) {
				NumericFormatInfo extPayoffFormat = MarkovCohortReportCommon.getFormat(treePreferences, i);
				builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>("%s\nEntry", i, col,
								item -> item.extraFormulaUndisc == null ? "" : formattingHelper.format(item.extraFormulaUndisc[i - 1],
										extPayoffFormat)));
				if (payoffsWithDiscountingRates.contains(i)) {
					builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>("%s\nEntry\nDisc", i, col,
							item -> item.extraFormulaDisc == null ? "" : formattingHelper.format(item.extraFormulaDisc[i - 1],
									extPayoffFormat)));
				}
				// Unlike the Entry columns there is no null check here, so REGULAR rows need
				// extraRewards and other rows need stageExtraRewards.
				builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>(discName(i, "%s\nDisc", "%s"), i, col, item ->
						formattingHelper.format((item.itemType == MarkovCohortReportItemType.REGULAR ? item.extraRewards : item.stageExtraRewards)[i - 1],
								extPayoffFormat)));
				builder.add(new MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn<>("Cum\n%s", i, col, item ->
						item.itemType == MarkovCohortReportItemType.SUMMARY ? formattingHelper.format(item.cumExtraRewards[i - 1], extPayoffFormat) : ""));
				col++;
			}
			return builder.build().toList();
		}
	}

	@Override
	protected ResultSet getResultSet(ReportHelper reportHelper) {
		try {
			// Rows come back in EventID order, and that is the order in which the rows are
			// grouped. A SQLException is rethrown unchecked.
			return getDatabaseManager(reportHelper).execute("SELECT * FROM Details ORDER BY EventID");
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<ExtendedCEItem> getDataAsync(ReportHelper reportHelper) {
		ResultSet resultSet = getResultSet(reportHelper);
		// The enabled payoff count is passed on as extraPayoffsNumber, which is also the length of
		// each per-node extra reward array.
		return fillItemsList(resultSet, TreePreferencesUtils.getEnabledPayoffs(reportHelper.getTreePreferences()).size());
	}

	@Override
	public void fillDataAreaAsync(Composite dataArea, ReportHelper reportHelper, List<ExtendedCEItem> result) {
		// FillLayout makes the single table fill the whole data area.
		dataArea.setLayout(new FillLayout());
		MarkovCohortReportCommon.createTable(dataArea, result, new ExtendedCEItemColumnPropertyAccessor(reportHelper),
				MarkovCohortReportCommon.ReportType.EXTENDED_REPORT);
	}

	@Override
	ExtendedCEItem createItem(ResultSet resultSet, int extraPayoffsNumber) throws SQLException {
		String markovName = resultSet.getString("MARKOVNAME");
		int nodeID = resultSet.getInt("NODEID");
		Integer parentNodeID = (Integer)resultSet.getObject("PARENTNODEID");
		Integer stateIndex = (Integer)resultSet.getObject("STATEINDEX");
		int stage =  resultSet.getInt("STAGE");
		String node = resultSet.getString("NODENAME");
		Enumerator nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(resultSet);
		double cohort = resultSet.getDouble("PROBABILITY");
		Double costFormulaUndisc = (Double)resultSet.getObject("COSTUNDISC");
		Double costFormulaDisc = (Double)resultSet.getObject("COSTDISC");
		Double cost = (Double)resultSet.getObject("COST");
		Double stageCost = (Double)resultSet.getObject("STAGECOST");
		Double totalCost = (Double)resultSet.getObject("TOTALCOST");
		Double effFormulaUndisc = (Double)resultSet.getObject("EFFECTIVENESSUNDISC");
		Double effFormulaDisc = (Double)resultSet.getObject("EFFECTIVENESSDISC");
		Double eff = (Double)resultSet.getObject("EFFECTIVENESS");
		Double stageEff = (Double)resultSet.getObject("STAGEEFFECTIVENESS");
		Double totalEff = (Double)resultSet.getObject("TOTALEFFECTIVENESS");
		// Each extra payoff group is read through getExtraPayoffs using a column-name prefix and
		// the payoff count.
		double[] extraPayoffsFormulaUndisc = getExtraPayoffs(resultSet, "ATTRIBUTEUNDISC", extraPayoffsNumber);
		double[] extraPayoffsFormulaDisc = getExtraPayoffs(resultSet, "ATTRIBUTEDISC", extraPayoffsNumber);
		double[] extraPayoffs = getExtraPayoffs(resultSet, "ATTRIBUTE", extraPayoffsNumber);
		double[] stageExtraPayoffs = getExtraPayoffs(resultSet, "STAGEATTRIBUTE", extraPayoffsNumber);
		double[] totalExtraPayoffs = getExtraPayoffs(resultSet, "TOTALATTRIBUTE", extraPayoffsNumber);
		return new ExtendedCEItem(MarkovCohortReportItemType.REGULAR, markovName, nodeID, parentNodeID, stateIndex, stage, node, nodeType, cohort,
				costFormulaUndisc, costFormulaDisc, cost, stageCost, totalCost, effFormulaUndisc, effFormulaDisc, eff, stageEff,
				totalEff, extraPayoffsFormulaUndisc, extraPayoffsFormulaDisc, extraPayoffs, stageExtraPayoffs,
				totalExtraPayoffs);
	}

	/**
	 * Each stage group is emitted as a SUMMARY row followed by that stage's rows. Per-node totals
	 * add up across all stages at the same time. Any exception is logged and rethrown unchecked.
	 */
	private List<ExtendedCEItem> fillItemsList(ResultSet resultSet, int extraPayoffsNumber) {
		List<ExtendedCEItem> reportItems = new ArrayList<>();
		try {
			// LinkedHashMap keeps nodes in the order they are first met, which fixes the order of
			// the NODE_SUMMARY rows.
			Map<Integer, String> nodeIDNodeNameMap = new LinkedHashMap<>();
			TIntObjectMap<Enumerator> nodeIDNodeTypeMap = new TIntObjectHashMap<>();
			// Trove's get returns 0 for a missing key, so a node's first addition starts from
			// zero. For example, node 5 costing 10 in stage 0 and 12 in stage 1 ends at 22.
			TIntDoubleMap cumCostsMap = new TIntDoubleHashMap();
			TIntDoubleMap cumEffectivenessMap = new TIntDoubleHashMap();
			TIntObjectMap<double[]> cumExtraRewardsMap = new TIntObjectHashMap<>();
			TIntObjectMap<Integer> nodeIDParentNodeIDMap = new TIntObjectHashMap<>();
			List<Pair<Integer, List<ExtendedCEItem>>> itemsFromResultSet = getItemsFromResultSet(resultSet,
					extraPayoffsNumber);
			for (Pair<Integer, List<ExtendedCEItem>> p : itemsFromResultSet) {
				int stage = p.left();
				List<ExtendedCEItem> list = MarkovCohortReportCommon.fillChildren(p.right());
				// The stage summary copies the stage and cumulative values of the first row that
				// fillChildren returns. Its children are the rows that getRoots picks from that
				// list.
				ExtendedCEItem summaryItem = new ExtendedCEItem(MarkovCohortReportItemType.SUMMARY, list.getFirst().markovName, null, null, null, stage, list.getFirst().markovName,
						NodeType.MARKOV_NODE, null, null, null, null, list.getFirst().stageCost,
						list.getFirst().cumCost, null, null, null,
						list.getFirst().stageEff, list.getFirst().cumEff,
						null, null, null, list.getFirst().stageExtraRewards, list.getFirst().cumExtraRewards);
				summaryItem.children = MarkovCohortReportCommon.getRoots(list);
				reportItems.add(summaryItem);
				reportItems.addAll(list);
				for (ExtendedCEItem item : list) {
					nodeIDNodeNameMap.put(item.nodeID, item.node);
					nodeIDNodeTypeMap.put(item.nodeID, item.nodeType);
					cumCostsMap.put(item.nodeID, cumCostsMap.get(item.nodeID) + item.cost);
					cumEffectivenessMap.put(item.nodeID, cumEffectivenessMap.get(item.nodeID) + item.eff);
					// Each node's array is allocated on first sight with one slot per payoff, then
					// passed to MathUtils.addDoubleArrays together with the row's rewards.
					if (!cumExtraRewardsMap.containsKey(item.nodeID)) {
						cumExtraRewardsMap.put(item.nodeID, new double[extraPayoffsNumber]);
					}
					MathUtils.addDoubleArrays(cumExtraRewardsMap.get(item.nodeID), item.extraRewards);
					// A node that appears in several stages keeps the parent of its last
					// occurrence.
					nodeIDParentNodeIDMap.put(item.nodeID, item.parentNodeID);
				}
			}
			fillSummaryItems(reportItems, cumCostsMap, cumEffectivenessMap, cumExtraRewardsMap, nodeIDNodeNameMap,
					nodeIDNodeTypeMap, nodeIDParentNodeIDMap);
		} catch (Exception ex) {
			LoggingUtil.getLog().error("", ex);
			throw new RuntimeException(ex);
		}
		return reportItems;
	}

	/**
	 * Appends the grand-total SUMMARY row and then the per-node NODE_SUMMARY rows after all stage
	 * groups. When there are no rows at all, nothing is added.
	 */
	private static void fillSummaryItems(List<ExtendedCEItem> reportItems, TIntDoubleMap cumCostsMap,
			TIntDoubleMap cumEffectivenessMap, TIntObjectMap<double[]> cumExtraRewardsMap, Map<Integer, String> nodeIDNodeNameMap,
			TIntObjectMap<Enumerator> nodeIDNodeTypeMap, TIntObjectMap<Integer> nodeIDParentNodeIDMap) {
		if (reportItems.isEmpty())
			return;
		// The last row of the final stage holds the run's cumulative totals. Those values fill
		// both the stage and cumulative slots of the total row, so its value and Cum columns show
		// the same number, and its null stage makes the Stage column read Summary.
		ExtendedCEItem lastItem = reportItems.getLast();
		ExtendedCEItem totalItem = new ExtendedCEItem(MarkovCohortReportItemType.SUMMARY, lastItem.markovName, null, null, null, null, lastItem.markovName,
				NodeType.MARKOV_NODE, null, null, null, null, lastItem.cumCost,
				lastItem.cumCost, null, null, null, lastItem.cumEff,
				lastItem.cumEff, null, null, null, lastItem.cumExtraRewards,
				lastItem.cumExtraRewards);
		reportItems.add(totalItem);
		var stream = Stream.<ExtendedCEItem>builder();
		for (var nodeEntry : nodeIDNodeNameMap.entrySet()) {
			int nodeID = nodeEntry.getKey();
			Integer parentNodeID = nodeIDParentNodeIDMap.get(nodeID);
			String node = nodeEntry.getValue();
			// The summed node totals go into the stage slots, the ones the value column reads for
			// non-REGULAR rows.
			ExtendedCEItem sItem = new ExtendedCEItem(MarkovCohortReportItemType.NODE_SUMMARY, null, nodeID, parentNodeID, null, null, node,
					nodeIDNodeTypeMap.get(nodeID), null, null, null, null, cumCostsMap.get(nodeID), null,
					null, null, null, cumEffectivenessMap.get(nodeID), null, null, null, null,
					cumExtraRewardsMap.get(nodeID), null);
			sItem.depth = 1;
			stream.add(sItem);
		}
		List<ExtendedCEItem> items = MarkovCohortReportCommon.fillChildren(stream.build().toList());
		// The node summaries become children of the total row through getRoots and are then listed
		// after it.
		totalItem.children = MarkovCohortReportCommon.getRoots(items);
		reportItems.addAll(items);
	}
}
