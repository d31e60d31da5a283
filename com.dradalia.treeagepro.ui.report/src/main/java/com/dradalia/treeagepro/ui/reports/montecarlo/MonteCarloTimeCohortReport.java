/*
 * Builds a Monte Carlo time cohort table from the TimeDataCohort rows and adds its menu actions.
 * getDataAsync takes the payoff and tracker filters from the tree preferences and the run's Monte
 * Carlo output, then fillItemsList reads every row, splits the rows into runs of equal stage and
 * puts a summary item ahead of each run. fillDataAreaAsync works out the same filters again and
 * hands the items to a shared table builder through TimeCohortReportColumnAccessor. The columns
 * read item arrays by position, so both calls must get the same filter lists. makeContributions
 * adds a summary text report, state and survival charts, and payoff and tracker charts to the
 * analysis menu.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.base.Equivalence;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.ImmutableReportAction;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovDashboard;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovPartSASurvivalAction;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovSurvivalAction;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovValueChartAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.AsyncReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;
import com.dradalia.treeagepro.util.IterableUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public final class MonteCarloTimeCohortReport extends DBTextReportViewer implements
		AsyncReportViewer<List<TimeCohortReportItem>> {

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ResultSet getResultSet(ReportHelper helper) throws SQLException {
		// NULLS LAST puts every row without a Stage after all staged rows, and NodeIndex orders
		// the rows inside a stage. getItemsFromResultSet groups only consecutive rows, so this
		// order is what keeps each stage in a single group.
		return getDatabaseManager(helper).execute("SELECT * FROM TimeDataCohort ORDER BY Stage NULLS LAST, NodeIndex");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fillDataArea(Composite parent, ReportHelper helper) {
		// do nothing
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TimeCohortReportItem> getDataAsync(ReportHelper helper) {
		TreePreferencesCache prefs = helper.getTreePreferences();
		List<Integer> filteredPayoffs = TimeReportsUtil.getFilteredPayoffs(prefs);
		// The tracker list is filtered against this run's Monte Carlo output. addTrackerActions
		// and fillDataAreaAsync make the same call, so the menu, the item arrays and the columns
		// all list the same trackers.
		List<String> filteredTrackers = TimeReportsUtil.
			getFilteredTrackers(prefs, MonteCarloOutput.getFromReportParameters(
					helper.getDataContextInput().getReportParameters()), false);
		return fillItemsList(helper, filteredPayoffs, filteredTrackers);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void fillDataAreaAsync(Composite parent,
			ReportHelper helper, List<TimeCohortReportItem> forData) {
		// FillLayout lets the single table built below take the whole parent area.
		parent.setLayout(new FillLayout());

		TreePreferencesCache prefs = helper.getTreePreferences();
		List<Integer> filteredPayoffs = TimeReportsUtil.getFilteredPayoffs(prefs);
		ReportParameters reportParameters = helper.getDataContextInput().getReportParameters();
		MonteCarloOutput mcOutput = MonteCarloOutput.getFromReportParameters(reportParameters);
		List<String> filteredTrackers = TimeReportsUtil.
			getFilteredTrackers(prefs, mcOutput, false);
		// The sum-trial-sets setting is written into the report parameters as useSumForCohort
		// before the table is built. It is also given to the column accessor.
		boolean sumTrialSets = mcOutput.getBasicParams().isSumTrialSets();

		// When the des flag is set, the accessor labels the stage column "Time" instead of
		// "Stage".
		boolean des = reportParameters.getBooleanParam("des");
		reportParameters.putReportDesignParameter("useSumForCohort", sumTrialSets);
		MarkovCohortReportCommon.createTable(parent, forData,
				new TimeCohortReportColumnAccessor(helper, filteredPayoffs,
						filteredTrackers, des, sumTrialSets),
						MarkovCohortReportCommon.ReportType.EXTENDED_REPORT);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void makeContributions(IToolBarManager toolBarManager,
			IContributionManager analysisMenuManager, Composite parent,
			ReportHelper helper, boolean createActions) {
		// The summary text report is opened on the active workbench page. It uses the
		// montecarlo-time-cohort-summary report id.
		MarkovCohortReportCommon.addTextReportAction(analysisMenuManager,
				AnalysisDatabaseReportAction.createAction(
						"Summary Report",
						"montecarlo-time-cohort-summary",
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(),
						helper));
		// Menu entries are added in this order: state and survival charts, then the two charts for
		// each payoff, then the tracker charts.
		addChartActions(analysisMenuManager, helper);
		addPayoffChartActions(analysisMenuManager, helper);
	}

	/**
	 * Adds the state probability chart, the survival chart and, when it is enabled, the PartSA
	 * survival chart. Each one is placed through MarkovCohortReportCommon.addChartAction.
	 */
	private static void addChartActions(IContributionManager analysisMenuManager, final ReportHelper helper) {
		final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		MarkovCohortReportCommon.addChartAction(analysisMenuManager,
				new ImmutableReportAction(
						Messages.MarkovReport_rptStateProbability,
						"markov-graph-state-probability",
						helper) {
					// This override gives the state probability chart the
					// MarkovValueChartIsTimeReport flag, which marks this as a time report.
					@Override
					protected ImmutableMap<String, Object> getReportParameters() {
						return ImmutableMap.<String, Object>of(
								"MarkovValueChartIsTimeReport", Boolean.TRUE);
					}
				});
		MarkovCohortReportCommon.addChartAction(analysisMenuManager, new MarkovSurvivalAction(activePage, helper));
		MarkovPartSASurvivalAction partSAAction = new MarkovPartSASurvivalAction(activePage,
				"markov-partsa-survival", "Markov PartSA", helper.getDataContextInput());
		// The PartSA action is built first and added only when isEnabled reports true for this
		// data context. Otherwise no PartSA entry appears.
		if (partSAAction.isEnabled()) {
			MarkovCohortReportCommon.addChartAction(analysisMenuManager, partSAAction);
		}
	}

	private static void addPayoffChartActions(IContributionManager analysisMenuManager, ReportHelper helper) {
		final TreePreferencesCache prefs = helper.getTreePreferences();
		// Each filtered payoff gets a STAGE chart and a CUMULATIVE chart. "Payoff " plus the id is
		// passed as the default name, so payoff 3 yields "Payoff 3".
		for (Integer payoffID : TimeReportsUtil.getFilteredPayoffs(prefs)) {
			final String payoffName = prefs.getPayoffName(payoffID, "Payoff " + payoffID);
			MarkovDashboard.addPayoffChartAction(analysisMenuManager,
					PrefConst.Attributes.ATTRIBUTE,
					MarkovCohortSummaryReportCommon.MarkovValueChartType.STAGE, payoffID, payoffName, true, helper);
			MarkovDashboard.addPayoffChartAction(analysisMenuManager,
					PrefConst.Attributes.ATTRIBUTE,
					MarkovCohortSummaryReportCommon.MarkovValueChartType.CUMULATIVE, payoffID, payoffName, true, helper);
		}
		addTrackerActions(analysisMenuManager, helper);
	}

	private static void addTrackerActions(IContributionManager analysisMenuManager, final ReportHelper helper) {
		final TreePreferencesCache prefs = helper.getTreePreferences();
		final List<String> trackerNames = TimeReportsUtil.getFilteredTrackers(prefs,
				MonteCarloOutput.getFromReportParameters(helper.getDataContextInput().getReportParameters()), false);
		for (String trackerName : trackerNames) {
			final MarkovValueChartAction chartAction =
				new MarkovValueChartAction(
						trackerName, PrefConst.Attributes.TRACKER,
						null, trackerName, null, true, helper);
			MarkovCohortReportCommon.addChartAction(analysisMenuManager, chartAction, "Trackers");
		}
	}

	/**
	 * Builds a flat list of items. For each stage group it adds one SUMMARY item followed by the
	 * group's items as returned by fillChildren. A SQLException is rethrown unchecked as a
	 * RuntimeException.
	 */
	private List<TimeCohortReportItem> fillItemsList(ReportHelper helper,
			List<Integer> filteredPayoffs,
			List<String> filteredTrackers) {
		final List<TimeCohortReportItem> result = new ArrayList<>();
		try {
			final Iterable<List<TimeCohortReportItem>> items;
			// The result set closes right after getItemsFromResultSet returns. That method has
			// already copied every row into a list, so iterating items later does not read from
			// the closed set.
			try (ResultSet resultSet = getResultSet(helper)) {
				items = getItemsFromResultSet(resultSet, filteredPayoffs, filteredTrackers);
			}
			for (final List<TimeCohortReportItem> list : items) {
				final List<TimeCohortReportItem> fullItemsList = MarkovCohortReportCommon.fillChildren(list);
				// All rows in a group share a stage. The first item supplies the stage and the
				// stage, total and tracker arrays for the summary. The summary's own rewards and
				// cohort stay null, and the accessor shows stageRewards for any non-REGULAR row.
				final TimeCohortReportItem referenceItem = fullItemsList.get(0);
				final TimeCohortReportItem summaryItem = new TimeCohortReportItem(
						MarkovCohortReportItemType.SUMMARY, null, null,
						referenceItem.stage, "Summary",
						null, null, null, referenceItem.stageRewards,
						referenceItem.totalRewards, referenceItem.trackers);
				// The summary's children are the group's root items. The same items also follow
				// the summary in the flat result.
				summaryItem.children = MarkovCohortReportCommon.getRoots(fullItemsList);
				result.add(summaryItem);
				result.addAll(fullItemsList);
			}
			return result;
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads all rows at depth 1, then groups consecutive items whose stages are equal.
	 * Optional.ofNullable makes null stages compare equal, so stages 0,0,1,null,null give the
	 * groups [0,0], [1] and [null,null].
	 */
	private static Iterable<List<TimeCohortReportItem>> getItemsFromResultSet(
			ResultSet resultSet, List<Integer> payoffs, List<String> trackerNames) throws SQLException {
		final List<TimeCohortReportItem> result = new ArrayList<TimeCohortReportItem>();
		while (resultSet.next()) {
			final TimeCohortReportItem item = createItem(resultSet, payoffs, trackerNames);
			item.depth = 1;
			result.add(item);
		}
		// group consecutive items by stage
		return IterableUtil.group(result, Equivalence.equals().onResultOf(
				new Function<TimeCohortReportItem, Optional<Integer>>() {
					@Override
					public Optional<Integer> apply(TimeCohortReportItem from) {
						return Optional.ofNullable(from.stage);
					}
				}));
	}

	/**
	 * Maps one row to a REGULAR item. Stage, ParentNodeIndex and Probability are read with
	 * getObject so that SQL NULL stays null instead of becoming 0.
	 */
	private static TimeCohortReportItem createItem(ResultSet resultSet,
			List<Integer> payoffs, List<String> trackerNames) throws SQLException {
		final Integer stage = (Integer) resultSet.getObject("Stage");
		final int nodeIndex = resultSet.getInt("NodeIndex");
		final Integer parentIndex = (Integer) resultSet.getObject("ParentNodeIndex");
		final String node = resultSet.getString("NodeName");
		final Enumerator type = MarkovCohortReportCommon.getNodeTypeFromResultSet(resultSet);
		final Double cohort = (Double) resultSet.getObject("Probability");
		final double[] payoffValues = new double[payoffs.size()];
		final double[] stagePayoffValues = new double[payoffs.size()];
		final double[] totalPayoffValues = new double[payoffs.size()];
		// let us group the payoffs
		for (int pIndex = 0; pIndex < payoffs.size(); pIndex++) {
			payoffValues[pIndex] = resultSet.getDouble(
					"Payoff" + String.valueOf(payoffs.get(pIndex)));
			stagePayoffValues[pIndex] = resultSet.getDouble(
					"StagePayoff" + String.valueOf(payoffs.get(pIndex)));
			totalPayoffValues[pIndex] = resultSet.getDouble(
					"TotalPayoff" + String.valueOf(payoffs.get(pIndex)));
		}
		// and now let us also group the trackers
		final double[] trackers = new double[trackerNames.size()];
		// Each tracker value is read from the column that has exactly the tracker's name.
		for (int pIndex = 0; pIndex < trackerNames.size(); pIndex++) {
			trackers[pIndex] = resultSet.getDouble(trackerNames.get(pIndex));
		}
		return new TimeCohortReportItem(
				MarkovCohortReportItemType.REGULAR, nodeIndex, parentIndex,
				stage, node, type, cohort, payoffValues,
				stagePayoffValues, totalPayoffValues, trackers);
	}
}
