/*
 * Reads every row of the Details table, groups the rows by stage into trees under per-stage
 * summary rows, and appends a final summary block that totals rewards per node across all stages.
 * getDataAsync runs the query and builds the full item list. fillDataAreaAsync then lays out the
 * composite and renders that list through the columns defined by
 * ExtendedWCCItemColumnPropertyAccessor. createItem turns one row into a REGULAR item and is
 * reached through the inherited getItemsFromResultSet. Nullable Double fields and null arrays flow
 * through to empty cells, so in most columns a missing value stays distinct from zero.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import static com.dradalia.model.tree.NodeType.MARKOV_NODE;
import static com.dradalia.treeagepro.core.util.LoggingUtil.getLog;
import static com.dradalia.treeagepro.preferences.TreePreferencesUtils.getEnabledPayoffs;
import static com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType.NODE_SUMMARY;
import static com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType.REGULAR;
import static com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType.SUMMARY;
import static com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.ColumnGroup.LEFT;
import static com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.ColumnGroup.MAIN;
import static com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.createTable;
import static com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.fillChildren;
import static com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.getActiveFormat;
import static com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.getActivePayoff;
import static com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.getFormat;
import static com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.getRoots;
import static com.dradalia.treeagepro.util.math.MathUtils.addDoubleArrays;
import static java.util.Objects.requireNonNullElse;

import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortExtendedReportItem;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.stream.Stream;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The report base class and AsyncReportViewer are both typed on ExtendedWCCItem, so the list
 * getDataAsync returns has the type fillDataAreaAsync takes.
 */
public class MarkovExtendedReportWCC extends MarkovCohortReport<MarkovExtendedReportWCC.ExtendedWCCItem> implements AsyncReportViewer<List<MarkovExtendedReportWCC.ExtendedWCCItem>>
{

	/**
	 * One table row, which is a regular Details row, a per-stage summary, the overall summary or a
	 * per-node summary, told apart by itemType; any null field or array renders as an empty cell.
	 */
	static final class ExtendedWCCItem extends MarkovCohortExtendedReportItem<ExtendedWCCItem>
	{
		final String node;
		/**
		 * cohort is null on every summary row, while regular rows read it with getDouble, which
		 * turns SQL NULL into 0.0, so a regular row never has a null cohort.
		 */
		final Double cohort;
		final Double rwdCycleFormulaUndisc;
		final Double rwdCycleFormulaDisc;
		final Double rwdCycleBeforeWCC;
		final Double rwdCycleAfterWCC;
		final Double rwdStartup;
		final Double rwdEventFormulaUndisc;
		final Double rwdEventFormulaDisc;
		final Double rwdEvent;
		final Double stageRwd;
		final Double cumRwd;

		/**
		 * Each extra-payoff array holds m values, one per enabled payoff, and the column for
		 * payoff number i reads index i - 1; a null array leaves all of that row's extra cells
		 * blank.
		 */
		final double[] cycleExtraFormulaUndisc;
		final double[] cycleExtraFormulaDisc;
		final double[] cycleExtraBeforeWCC;
		final double[] cycleExtraAfterWCC;
		final double[] startupExtraRewards;
		final double[] eventExtraFormulaUndisc;
		final double[] eventExtraFormulaDisc;
		final double[] eventExtraRewards;
		final double[] stageExtraRewards;
		final double[] cumExtraRewards;

		ExtendedWCCItem(
				MarkovCohortReportItemType itemType,
				String markovName, Integer nodeID,
				Integer parentNodeID, Integer stateIndex, Integer stage,
				String node, Enumerator nodeType, Double cohort,
				Double rwdCycleFormulaUndisc, Double rwdCycleFormulaDisc, Double rwdCycleBeforeWCC, Double rwdCycleAfterWCC,
				Double rwdStartup,
				Double rwdEventFormulaUndisc, Double rwdEventFormulaDisc, Double rwdEvent,
				Double stageRwd, Double cumRwd,
				double[] cycleExtraFormulaUndisc, double[] cycleExtraFormulaDisc, double[] cycleExtraBeforeWCC, double[] cycleExtraAfterWCC, double[] startupExtraRewards,
				double[] eventExtraFormulaUndisc, double[] eventExtraFormulaDisc, double[] eventExtraRewards,
				double[] stageExtraRewards, double[] cumExtraRewards)
		{
			// A null stage is what the Stage column shows as "Summary".
			super(itemType, markovName, nodeID, parentNodeID, stateIndex, nodeType, stage);

			this.node = node;
			this.cohort = cohort;
			this.rwdCycleFormulaUndisc = rwdCycleFormulaUndisc;
			this.rwdCycleFormulaDisc = rwdCycleFormulaDisc;
			this.rwdCycleBeforeWCC = rwdCycleBeforeWCC;
			this.rwdCycleAfterWCC = rwdCycleAfterWCC;
			this.rwdStartup = rwdStartup;
			this.rwdEventFormulaUndisc = rwdEventFormulaUndisc;
			this.rwdEventFormulaDisc = rwdEventFormulaDisc;
			this.rwdEvent = rwdEvent;
			this.stageRwd = stageRwd;
			this.cumRwd = cumRwd;
			this.cycleExtraFormulaUndisc = cycleExtraFormulaUndisc;
			this.cycleExtraFormulaDisc = cycleExtraFormulaDisc;
			this.cycleExtraBeforeWCC = cycleExtraBeforeWCC;
			this.cycleExtraAfterWCC = cycleExtraAfterWCC;
			this.startupExtraRewards = startupExtraRewards;
			this.eventExtraFormulaUndisc = eventExtraFormulaUndisc;
			this.eventExtraFormulaDisc = eventExtraFormulaDisc;
			this.eventExtraRewards = eventExtraRewards;
			this.stageExtraRewards = stageExtraRewards;
			this.cumExtraRewards = cumExtraRewards;
		}

	}

	/**
	 * Supplies the report's columns; the inherited helper gives access to the tree preferences,
	 * which provide the number formats and the payoff lists.
	 */
	static final class ExtendedWCCItemColumnPropertyAccessor extends MarkovCohortReportColumnAccessor<ExtendedWCCItem>
	{


		ExtendedWCCItemColumnPropertyAccessor(ReportHelper helper)
		{
			super(helper);
		}

		/**
		 * Builds the column list fresh on each call from the current preferences: three LEFT
		 * columns, the MAIN group for the active payoff, then one group per extra payoff numbered
		 * from 2. For example, with extra payoffs numbered 4 and 7, groups 2 and 3 hold their
		 * columns. Disc entry columns are added only for payoffs in payoffsWithDiscountingRates,
		 * so the column count depends on preferences.
		 */
		@Override
		public List<MarkovCohortReportColumn<ExtendedWCCItem>> columns()
		{
			TreePreferencesCache treePreferencesCache = helper.getTreePreferences();
			NumericFormatting numericFormatting = treePreferencesCache.getNumericFormattingHelper();

			// The builder keeps insertion order, which is the on-screen column order, and toList
			// at the end returns an unmodifiable list.
			Stream.Builder<MarkovCohortReportColumn<ExtendedWCCItem>> columnsBuilder = Stream.builder();
			// left columns
			columnsBuilder.add(new MarkovCohortReportColumn<>("State/Transition", LEFT, 0, item -> item.node));
			// Regular and per-stage summary rows carry a stage number, while the overall and node
			// summary rows have a null stage and show "Summary".
			columnsBuilder.add(new MarkovCohortReportColumn<>("Stage", LEFT, 0, item -> item.stage == null ? "Summary" : Integer.toString(item.stage)));
			// All summary kinds have a null cohort, so this cell is empty for them.
			columnsBuilder.add(new MarkovCohortReportColumn<>(cohortColumnLabel, LEFT, 0, item -> item.cohort == null ? "" : numericFormatting.format(item.cohort, probFormat)));

			// main columns
			OptionalInt activePayoff = getActivePayoff(helper);
			// rewardFmt is shared by every MAIN column, while each extra payoff gets its own
			// format inside the loop below.
			NumericFormatInfo rewardFmt = getActiveFormat(helper);
			columnsBuilder.add(new MarkovCohortReportColumn<>("%s\nCycle\nEntry", MAIN, 1, item -> item.rwdCycleFormulaUndisc == null ? "" : numericFormatting.format(item.rwdCycleFormulaUndisc, rewardFmt)));
			// The undiscounted entry column is always present; its discounted twin is added only
			// when an active payoff exists and has a discounting rate, so an empty OptionalInt
			// drops it.
			if (activePayoff.isPresent() && payoffsWithDiscountingRates.contains(activePayoff.getAsInt()))
				columnsBuilder.add(new MarkovCohortReportColumn<>("%s\nCycle\nEntry\nDisc", MAIN, 1, item -> item.rwdCycleFormulaDisc == null ? "" : numericFormatting.format(item.rwdCycleFormulaDisc, rewardFmt)));
			// discName picks one of the two labels, but the cell always reads rwdCycleBeforeWCC
			// whichever label is chosen.
			columnsBuilder.add(new MarkovCohortReportColumn<>(discName(activePayoff, "%s\nCycle\nCohort Disc\nbefore WCC", "%s\nCycle\nCohort\nbefore WCC"), MAIN, 1, item -> item.rwdCycleBeforeWCC == null ? "" : numericFormatting.format(item.rwdCycleBeforeWCC, rewardFmt)));
			columnsBuilder.add(new MarkovCohortReportColumn<>(discName(activePayoff, "%s\nCycle\nCohort Disc\nafter WCC", "%s\nCycle\nCohort\nafter WCC"), MAIN, 1, item -> item.rwdCycleAfterWCC == null ? "" : numericFormatting.format(item.rwdCycleAfterWCC, rewardFmt)));
			columnsBuilder.add(new MarkovCohortReportColumn<>("%s\nStartup\nCohort", MAIN, 1, item -> item.rwdStartup == null ? "" : numericFormatting.format(item.rwdStartup, rewardFmt)));
			columnsBuilder.add(new MarkovCohortReportColumn<>("%s\nEvent\nEntry", MAIN, 1, item -> item.rwdEventFormulaUndisc == null ? "" : numericFormatting.format(item.rwdEventFormulaUndisc, rewardFmt)));
			if (activePayoff.isPresent() && payoffsWithDiscountingRates.contains(activePayoff.getAsInt()))
				columnsBuilder.add(new MarkovCohortReportColumn<>("%s\nEvent\nEntry\nDisc", MAIN, 1, item -> item.rwdEventFormulaDisc == null ? "" : numericFormatting.format(item.rwdEventFormulaDisc, rewardFmt)));
			columnsBuilder.add(new MarkovCohortReportColumn<>(discName(activePayoff, "%s\nEvent\nCohort\nDisc", "%s\nEvent\nCohort"), MAIN, 1, item -> item.rwdEvent == null ? "" : numericFormatting.format(item.rwdEvent, rewardFmt)));
			// Stage and Cum values appear only on SUMMARY rows; regular rows carry these values
			// from the database but leave these cells blank, and NODE_SUMMARY rows have them null
			// anyway.
			columnsBuilder.add(new MarkovCohortReportColumn<>("Stage\n%s", MAIN, 1, item -> item.itemType == MarkovCohortReportItemType.SUMMARY && item.stageRwd != null ? numericFormatting.format(item.stageRwd, rewardFmt) : ""));
			columnsBuilder.add(new MarkovCohortReportColumn<>("Cum\n%s", MAIN, 1, item -> item.itemType == MarkovCohortReportItemType.SUMMARY && item.cumRwd != null ? numericFormatting.format(item.cumRwd, rewardFmt) : ""));

			// extra payoffs columns, one column group per payoff
			int columnGroup = 2;
			// Each lambda captures this iteration's i and numericFormatInfo, so every column reads
			// its own array slot with its own payoff's format.
			for (int i : TreePreferencesUtils.getExtraPayoffs(treePreferencesCache))
			{
				NumericFormatInfo numericFormatInfo = getFormat(treePreferencesCache, i);
				// Payoff number i maps to index i - 1, so i must lie in 1..m for the row's arrays,
				// or the lambda throws ArrayIndexOutOfBoundsException when the cell is drawn.
				columnsBuilder.add(new MarkovCohortReportExtraPayoffColumn<>("%s\nCycle\nEntry", i, columnGroup, item -> item.cycleExtraFormulaUndisc == null ? "" : numericFormatting.format(item.cycleExtraFormulaUndisc[i - 1], numericFormatInfo)));
				if (payoffsWithDiscountingRates.contains(i))
					columnsBuilder.add(new MarkovCohortReportExtraPayoffColumn<>("%s\nCycle\nEntry\nDisc", i, columnGroup, item -> item.cycleExtraFormulaDisc == null ? "" : numericFormatting.format(item.cycleExtraFormulaDisc[i - 1], numericFormatInfo)));
				columnsBuilder.add(new MarkovCohortReportExtraPayoffColumn<>(discName(i, "%s\nCycle\nCohort Disc\nbefore WCC", "%s\nCycle\nCohort\nbefore WCC"), i, columnGroup, item -> item.cycleExtraBeforeWCC == null ? "" : numericFormatting.format(item.cycleExtraBeforeWCC[i - 1], numericFormatInfo)));
				columnsBuilder.add(new MarkovCohortReportExtraPayoffColumn<>(discName(i, "%s\nCycle\nCohort Disc\nafter WCC", "%s\nCycle\nCohort\nafter WCC"), i, columnGroup, item -> item.cycleExtraAfterWCC == null ? "" : numericFormatting.format(item.cycleExtraAfterWCC[i - 1], numericFormatInfo)));
				columnsBuilder.add(new MarkovCohortReportExtraPayoffColumn<>("%s\nStartup\nCohort", i, columnGroup, item -> item.startupExtraRewards == null ? "" : numericFormatting.format(item.startupExtraRewards[i - 1], numericFormatInfo)));
				columnsBuilder.add(new MarkovCohortReportExtraPayoffColumn<>("%s\nEvent\nEntry", i, columnGroup, item -> item.eventExtraFormulaUndisc == null ? "" : numericFormatting.format(item.eventExtraFormulaUndisc[i - 1], numericFormatInfo)));
				if (payoffsWithDiscountingRates.contains(i))
					columnsBuilder.add(new MarkovCohortReportExtraPayoffColumn<>("%s\nEvent\nEntry\nDisc", i, columnGroup, item -> item.eventExtraFormulaDisc == null ? "" : numericFormatting.format(item.eventExtraFormulaDisc[i - 1], numericFormatInfo)));
				columnsBuilder.add(new MarkovCohortReportExtraPayoffColumn<>(discName(i, "%s\nEvent\nCohort\nDisc", "%s\nEvent\nCohort"), i, columnGroup, item -> item.eventExtraRewards == null ? "" : numericFormatting.format(item.eventExtraRewards[i - 1], numericFormatInfo)));
				columnsBuilder.add(new MarkovCohortReportExtraPayoffColumn<>("Stage\n%s", i, columnGroup, item -> item.itemType == MarkovCohortReportItemType.SUMMARY && item.stageExtraRewards != null ? numericFormatting.format(item.stageExtraRewards[i - 1], numericFormatInfo) : ""));
				columnsBuilder.add(new MarkovCohortReportExtraPayoffColumn<>("Cum\n%s", i, columnGroup, item -> item.itemType == MarkovCohortReportItemType.SUMMARY && item.cumExtraRewards != null ? numericFormatting.format(item.cumExtraRewards[i - 1], numericFormatInfo) : ""));
				// Advances once per extra payoff even when that payoff's Disc columns were
				// skipped, so group numbers stay consecutive.
				columnGroup++;
			}

			return columnsBuilder.build().toList();
		}
	}

	@Override
	protected ResultSet getResultSet(ReportHelper helper)
	{
		try
		{
			// Rows come back ordered by EventID, which is the order in which getItemsFromResultSet
			// receives them.
			return getDatabaseManager(helper).execute("SELECT * FROM Details ORDER BY EventID");
		}
		catch (SQLException e)
		{
			// SQLException is checked, so it is wrapped in an unchecked exception to fit the
			// overridden signature, and the caller gets no result set.
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<ExtendedWCCItem> getDataAsync(ReportHelper helper)
	{
		// A query failure surfaces here as a RuntimeException, before any parsing or summing
		// starts.
		ResultSet resultSet = getResultSet(helper);
		// m, the count of enabled payoffs, sizes every extra-payoff array built in createItem and
		// fillItemsList.
		int m = getEnabledPayoffs(helper.getTreePreferences()).size();

		return fillItemsList(resultSet, m);
	}

	@Override
	public void fillDataAreaAsync(Composite parent, ReportHelper helper, List<ExtendedWCCItem> resultList)
	{
		// FillLayout lets the single table fill the whole parent composite.
		parent.setLayout(new FillLayout());
		// A new accessor is built on each call, so the columns reflect the preferences in force at
		// render time.
		createTable(parent, resultList, new ExtendedWCCItemColumnPropertyAccessor(helper), ReportType.EXTENDED_REPORT);
	}

	@Override
	ExtendedWCCItem createItem(ResultSet rs, int m) throws SQLException
	{
		// getInt and getDouble return 0 for SQL NULL, so nodeID, stage and cohort are never null
		// on regular rows, while the getObject reads keep NULL as a null reference.
		String markovName = rs.getString("MARKOVNAME");
		int nodeID = rs.getInt("NODEID");
		// A null stateIndex marks a non-state item, which fillItemsList leaves out of the cycle
		// and startup totals but not the event totals.
		Integer parentNodeID = (Integer) rs.getObject("PARENTNODEID");
		Integer stateIndex = (Integer) rs.getObject("STATEINDEX");
		int stage = rs.getInt("STAGE");
		String node = rs.getString("NODENAME");
		Enumerator nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(rs);
		double cohort = rs.getDouble("PROBABILITY");
		// Each cast needs the driver to return a Double for this column; a SQL NULL becomes null
		// here and later an empty cell.
		Double rwdCycleFormulaUndisc = (Double) rs.getObject("CYCLEREWARDSUNDISC");
		Double rwdCycleFormulaDisc = (Double) rs.getObject("CYCLEREWARDSDISC");
		Double rwdCycleBeforeWCC = (Double) rs.getObject("CYCLEREWARDSBEFOREWCC");
		Double rwdCycleAfterWCC = (Double) rs.getObject("CYCLEREWARDSAFTERWCC");
		Double rwdStartup = (Double) rs.getObject("STARTUPREWARDS");
		Double rwdEventFormulaUndisc = (Double) rs.getObject("EVENTREWARDSUNDISC");
		Double rwdEventFormulaDisc = (Double) rs.getObject("EVENTREWARDSDISC");
		Double rwdEvent = (Double) rs.getObject("EVENTREWARDS");
		Double stageRwd = (Double) rs.getObject("STAGEREWARDS");
		Double cumRwd = (Double) rs.getObject("TOTALREWARDS");

		// and for each extra payoffs
		double[] cycleExtraFormulaUndisc = getExtraPayoffs(rs, "CYCLEATTRIBUTEUNDISC", m);
		// Each column prefix is read as m values through the inherited getExtraPayoffs.
		double[] cycleExtraFormulaDisc = getExtraPayoffs(rs, "CYCLEATTRIBUTEDISC", m);
		double[] cycleExtraBeforeWCC = getExtraPayoffs(rs, "CYCLEATTRIBUTEBEFOREWCC", m);
		double[] cycleExtraAfterWCC = getExtraPayoffs(rs, "CYCLEATTRIBUTEAFTERWCC", m);
		double[] startupExtraRewards = getExtraPayoffs(rs, "STARTUPATTRIBUTE", m);
		double[] eventExtraFormulaUndisc = getExtraPayoffs(rs, "EVENTATTRIBUTEUNDISC", m);
		double[] eventExtraFormulaDisc = getExtraPayoffs(rs, "EVENTATTRIBUTEDISC", m);
		double[] eventExtraRewards = getExtraPayoffs(rs, "EVENTATTRIBUTE", m);
		double[] stageExtraRewards = getExtraPayoffs(rs, "STAGEATTRIBUTE", m);
		double[] cumExtraRewards = getExtraPayoffs(rs, "TOTALATTRIBUTE", m);

		// Items built here are always REGULAR; the summary kinds are created only in fillItemsList
		// and fillSummaryItems.
		return new ExtendedWCCItem(REGULAR, markovName, nodeID, parentNodeID, stateIndex, stage, node, nodeType, cohort,
				rwdCycleFormulaUndisc, rwdCycleFormulaDisc, rwdCycleBeforeWCC, rwdCycleAfterWCC, rwdStartup,
				rwdEventFormulaUndisc, rwdEventFormulaDisc,
				rwdEvent, stageRwd, cumRwd, cycleExtraFormulaUndisc, cycleExtraFormulaDisc, cycleExtraBeforeWCC, cycleExtraAfterWCC,
				startupExtraRewards, eventExtraFormulaUndisc, eventExtraFormulaDisc, eventExtraRewards,
				stageExtraRewards, cumExtraRewards);
	}

	/**
	 * Walks the result set one stage at a time. For each stage it totals that stage's rows, builds
	 * a SUMMARY row whose children come from getRoots, and appends that row followed by the
	 * stage's items. Along the way it builds per-node sums across all stages and grand totals,
	 * which fillSummaryItems turns into the final block. Any exception is logged and the items
	 * built so far are returned.
	 */
	private List<ExtendedWCCItem> fillItemsList(ResultSet rs, int m)
	{
		List<ExtendedWCCItem> allItems = new ArrayList<>();
		try
		{
			// LinkedHashMap keeps node IDs in first-seen order, which becomes the order of the
			// node summary rows; later stages overwrite a node's name but keep its position.
			Map<Integer, String> nodeNames = new LinkedHashMap<>();
			TIntObjectMap<Enumerator> nodeTypes = new TIntObjectHashMap<>();
			// Object maps return null for unseen nodes, so a node with no cycle or startup values
			// gets an empty cell in its summary row.
			TIntObjectMap<Double> rwdCycleAfterWCCbyNode = new TIntObjectHashMap<>();
			TIntObjectMap<Double> rwdStartupByNode = new TIntObjectHashMap<>();
			// This primitive map returns its no-entry value for an unseen key, which is 0.0 for a
			// default-constructed Trove map, so the later get-then-add works on a node's first
			// value.
			TIntDoubleMap rwdEventByNode = new TIntDoubleHashMap();
			TIntObjectMap<double[]> cycleExtraAfterWCCByNode = new TIntObjectHashMap<>();
			TIntObjectMap<double[]> startupExtraByNode = new TIntObjectHashMap<>();
			TIntObjectMap<double[]> eventExtraByNode = new TIntObjectHashMap<>();

			// Grand totals across all stages start at 0.0, unlike the per-stage locals, so the
			// overall summary shows 0 rather than blank when no stage has values.
			double rwdSummaryCycleAfterWCC = 0.0;
			double rwdSummaryStartup = 0.0;
			double rwdSummaryEvent = 0.0;
			double rwdCumulative = 0.0;
			// Sized m, so each per-stage array of the same length can be added element by element.
			double[] cycleExtraSummaryAfterWCC = new double[m];
			double[] startupExtraSummary = new double[m];
			double[] eventExtraSummary = new double[m];
			double[] cumExtra = new double[m];
			TIntObjectMap<Integer> parentIDs = new TIntObjectHashMap<>();

			// Each pair holds a stage number on the left and that stage's items on the right.
			for (Pair<Integer, List<ExtendedWCCItem>> localTree : getItemsFromResultSet(rs, m))
			{
				int stage = localTree.left();
				// The list fillChildren returns is used from here on, both for the summary's
				// children and as the rows appended to the result.
				List<ExtendedWCCItem> currentTree = fillChildren(localTree.right());
				// These locals start null, so a stage with no values leaves its summary cell blank
				// instead of showing 0; for example, if no state item has rwdStartup,
				// rwdLocalStartup stays null.
				Double rwdLocalAfterWCC = null;
				Double rwdLocalStartup = null;
				Double rwdLocalEvent = null;
				double[] cycleExtraLocalAfterWCC = null;
				double[] startupExtraLocal = null;
				double[] eventExtraLocal = null;
				// Only items with a non-null stateIndex add to the cycle and startup totals.
				for (ExtendedWCCItem item : currentTree)
				{
					// stage-level totals of the state items
					if (item.stateIndex != null)
					{
						if (item.rwdCycleAfterWCC != null)
						{
							// The first non-null value switches the total from null to 0.0 before
							// adding, so values 1.5 and 2.0 give 3.5, and no values leave null.
							if (rwdLocalAfterWCC == null) rwdLocalAfterWCC = 0.0;
							rwdLocalAfterWCC += item.rwdCycleAfterWCC;
						}
						if (item.rwdStartup != null)
						{
							if (rwdLocalStartup == null) rwdLocalStartup = 0.0;
							rwdLocalStartup += item.rwdStartup;
						}
						if (item.cycleExtraAfterWCC != null)
						{
							// Allocated lazily at length m, then summed element by element in
							// place.
							if (cycleExtraLocalAfterWCC == null)
								cycleExtraLocalAfterWCC = new double[m];
							addDoubleArrays(cycleExtraLocalAfterWCC, item.cycleExtraAfterWCC);
						}
						if (item.startupExtraRewards != null)
						{
							if (startupExtraLocal == null)
								startupExtraLocal = new double[m];
							addDoubleArrays(startupExtraLocal, item.startupExtraRewards);
						}
					}

					// event rewards are summed for every item, with or without stateIndex
					if (item.rwdEvent != null)
					{
						// The event total also includes transition rows that have no stateIndex.
						if (rwdLocalEvent == null) rwdLocalEvent = 0.0;
						rwdLocalEvent += item.rwdEvent;
					}

					if (item.eventExtraRewards != null)
					{
						if (eventExtraLocal == null)
							eventExtraLocal = new double[m];
						addDoubleArrays(eventExtraLocal, item.eventExtraRewards);
					}
				}

				// cumulative rewards are taken from the first item
				if (currentTree.getFirst().cumRwd != null)
					rwdCumulative = currentTree.getFirst().cumRwd;

				// also for extra payoffs
				if (currentTree.getFirst().cumExtraRewards != null)
					cumExtra = currentTree.getFirst().cumExtraRewards;

				// stage-level summary
				ExtendedWCCItem summaryItem = new ExtendedWCCItem(
						SUMMARY, currentTree.getFirst().markovName, null, null, null, stage, currentTree.getFirst().markovName, MARKOV_NODE, null,
						null, null, null, rwdLocalAfterWCC, rwdLocalStartup, null, null, rwdLocalEvent, currentTree.getFirst().stageRwd, currentTree.getFirst().cumRwd,
						null, null, null, cycleExtraLocalAfterWCC, startupExtraLocal, null, null, eventExtraLocal, currentTree.getFirst().stageExtraRewards,
						currentTree.getFirst().cumExtraRewards
				);
				// The stage summary's children are whatever getRoots picks from this stage's
				// items.
				summaryItem.children = getRoots(currentTree);
				allItems.add(summaryItem);

				// The flat list holds each stage's summary row followed by that stage's items.
				allItems.addAll(currentTree);

				// A second pass over the same items fills the cross-stage per-node maps, using the
				// same stateIndex and null rules as the stage totals above.
				for (ExtendedWCCItem reportItem : currentTree)
				{
					nodeNames.put(reportItem.nodeID, reportItem.node);
					nodeTypes.put(reportItem.nodeID, reportItem.nodeType);

					// only state items contribute cycle and startup rewards
					if (reportItem.stateIndex != null)
					{
						// requireNonNullElse turns a missing entry into 0.0 before adding, so 2.0
						// in stage 1 and 3.0 in stage 2 give 5.0 for that node.
						if (reportItem.rwdCycleAfterWCC != null)
							rwdCycleAfterWCCbyNode.put(reportItem.nodeID, requireNonNullElse(rwdCycleAfterWCCbyNode.get(reportItem.nodeID), 0.0)
									+ reportItem.rwdCycleAfterWCC);
						if (reportItem.rwdStartup != null)
							rwdStartupByNode.put(reportItem.nodeID, requireNonNullElse(rwdStartupByNode.get(reportItem.nodeID), 0.0)
									+ reportItem.rwdStartup);
						if (reportItem.cycleExtraAfterWCC != null)
						{
							// Allocated once per node; the stored array is then added to in place.
							if (!cycleExtraAfterWCCByNode.containsKey(reportItem.nodeID))
								cycleExtraAfterWCCByNode.put(reportItem.nodeID, new double[m]);
							addDoubleArrays(cycleExtraAfterWCCByNode.get(reportItem.nodeID), reportItem.cycleExtraAfterWCC);
						}
						if (reportItem.startupExtraRewards != null)
						{
							if (!startupExtraByNode.containsKey(reportItem.nodeID))
								startupExtraByNode.put(reportItem.nodeID, new double[m]);
							addDoubleArrays(startupExtraByNode.get(reportItem.nodeID), reportItem.startupExtraRewards);
						}
					}
					// get returns the no-entry value for a new node, so no containsKey check is
					// needed before adding.
					if (reportItem.rwdEvent != null)
						rwdEventByNode.put(reportItem.nodeID, rwdEventByNode.get(reportItem.nodeID) + reportItem.rwdEvent);

					if (reportItem.eventExtraRewards != null)
					{
						if (!eventExtraByNode.containsKey(reportItem.nodeID))
							eventExtraByNode.put(reportItem.nodeID, new double[m]);
						addDoubleArrays(eventExtraByNode.get(reportItem.nodeID), reportItem.eventExtraRewards);
					}

					// Overwritten for each stage, so the value from the last stage that holds the
					// node is kept.
					parentIDs.put(reportItem.nodeID, reportItem.parentNodeID);
				}
				// A null stage total adds nothing to the grand totals.
				rwdSummaryCycleAfterWCC += requireNonNullElse(rwdLocalAfterWCC, 0.0);
				rwdSummaryStartup += requireNonNullElse(rwdLocalStartup, 0.0);
				rwdSummaryEvent += requireNonNullElse(rwdLocalEvent, 0.0);

				// Only non-null stage arrays are added into the length-m grand totals.
				if (cycleExtraLocalAfterWCC != null)
					addDoubleArrays(cycleExtraSummaryAfterWCC, cycleExtraLocalAfterWCC);
				if (startupExtraLocal != null)
					addDoubleArrays(startupExtraSummary, startupExtraLocal);
				if (eventExtraLocal != null)
					addDoubleArrays(eventExtraSummary, eventExtraLocal);
			}

			// Called once, after all stages, so the overall summary and the node rows come after
			// every stage block.
			fillSummaryItems(allItems, nodeNames, nodeTypes, rwdCycleAfterWCCbyNode, rwdStartupByNode, rwdEventByNode, rwdSummaryCycleAfterWCC,
					rwdSummaryStartup, rwdSummaryEvent, rwdCumulative, cycleExtraAfterWCCByNode, startupExtraByNode, eventExtraByNode,
					cycleExtraSummaryAfterWCC, startupExtraSummary, eventExtraSummary, cumExtra, parentIDs);
		}
		catch (Exception e)
		{
			// Any failure, including a RuntimeException from the helpers, is logged with an empty
			// message, and the caller still gets the list, which may be partial or empty.
			getLog().error("", e);
		}
		// The list is returned even after a logged failure, so the table may show a partial
		// report.
		return allItems;
	}

	/**
	 * Appends the overall SUMMARY row, then one NODE_SUMMARY row per node in first-seen order, and
	 * makes the roots among those node rows children of the overall summary. The overall row shows
	 * the cumulative total in both the Stage and Cum columns, and its node text reuses the markov
	 * name of the last item in the list. With no rows at all, getLast throws on the empty list and
	 * the caller's catch logs it.
	 */
	private static void fillSummaryItems(List<ExtendedWCCItem> resultList, Map<Integer, String> nodeNames,
			TIntObjectMap<Enumerator> nodeTypes, TIntObjectMap<Double> rwdCycleAfterWCCbyNode,
			TIntObjectMap<Double> rwdStartupByNode, TIntDoubleMap rwdEventByNode, double rwdSummaryCycleAfterWCC, double rwdSummaryStartup,
			double rwdSummaryEvent, double rwdCumulative, TIntObjectMap<double[]> cycleExtraAfterWCCByNode,
			TIntObjectMap<double[]> startupExtraByNode, TIntObjectMap<double[]> eventExtraByNode,
			double[] cycleExtraSummaryAfterWCC, double[] startupExtraSummary, double[] eventExtraSummary, double[] cumExtra,
			TIntObjectMap<Integer> parentIDs
	)
	{
		// add the item for root "Summary" row
		ExtendedWCCItem summaryItem = new ExtendedWCCItem(
				SUMMARY, null, null, null, null,
				null, resultList.getLast().markovName, MARKOV_NODE, null,
				null, null, null, rwdSummaryCycleAfterWCC, rwdSummaryStartup, null,
				null, rwdSummaryEvent, rwdCumulative, rwdCumulative,
				null, null, null, cycleExtraSummaryAfterWCC, startupExtraSummary, null,
				null, eventExtraSummary, cumExtra, cumExtra
		);
		// The overall row is added after every stage block and before the node rows.
		resultList.add(summaryItem);

		// grouping report items by node
		Stream.Builder<ExtendedWCCItem> summaryByNodeBuilder = Stream.builder();
		for (Map.Entry<Integer, String> entry : nodeNames.entrySet())
		{
			int nodeID = entry.getKey();
			// Null for a node whose last seen parentNodeID was null.
			Integer parentID = parentIDs.get(nodeID);
			String nodeName = entry.getValue();
			// Node rows carry only the summed cycle-after-WCC, startup and event values, and their
			// entry, before-WCC, stage and cumulative fields stay null. rwdEventByNode.get gives
			// 0.0 for a node with no event rewards, so that cell shows 0 rather than blank.
			ExtendedWCCItem reportItem = new ExtendedWCCItem(NODE_SUMMARY, null, nodeID, parentID, null, null, nodeName,
					nodeTypes.get(nodeID), null, null, null, null, rwdCycleAfterWCCbyNode.get(nodeID),
					rwdStartupByNode.get(nodeID), null, null, rwdEventByNode.get(nodeID),
					null, null, null, null, null,
					cycleExtraAfterWCCByNode.get(nodeID), startupExtraByNode.get(nodeID), null, null,
					eventExtraByNode.get(nodeID), null, null
			);
			reportItem.depth = 1;
			summaryByNodeBuilder.add(reportItem);
		}
		// The list fillChildren returns is both the source of roots for the overall summary and
		// the rows appended to the result.
		List<ExtendedWCCItem> summaryByNode = fillChildren(summaryByNodeBuilder.build().toList());

		// The overall summary's children are the roots of the node rows, just as each stage
		// summary takes the roots of its stage's items.
		summaryItem.children = getRoots(summaryByNode);
		resultList.addAll(summaryByNode);
	}
}
