/*
 * Produces the state/event cohort detail report from the TimeDataCohort table as a table of nested
 * items. getDataAsync gathers the filtered payoffs, trackers and the "des" flag, then reads the
 * rows, which come ordered by stage (nulls last) and node index. Rows are grouped by stage, and
 * each group is emitted as a synthetic SUMMARY stage item followed by its regular items.
 * fillDataAreaAsync recomputes the same payoff and tracker lists for the column accessor. The
 * reward and tracker arrays in each item are indexed by position in those lists, so both methods
 * must derive them identically.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.base.Equivalence;
import com.dradalia.model.tree.NodeSubtype;
import com.dradalia.model.tree.NodeType;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon;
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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public final class MonteCarloTimeCohortExtendedReport extends DBTextReportViewer implements
        AsyncReportViewer<List<TimeCohortExtendedReportItem>> {

    public MonteCarloTimeCohortExtendedReport() {
    }

    @Override
    public void fillDataArea(Composite pageArea, ReportHelper rptHelper) {
        // Not used
    }

    /**
     * Builds the items from the same preference and Monte Carlo output filters that
     * fillDataAreaAsync later applies to the columns.
     */
    @Override
    public List<TimeCohortExtendedReportItem> getDataAsync(final ReportHelper rptHelper) {
        final TreePreferencesCache treePreferencesCache = rptHelper.getTreePreferences();
        final List<Integer> payoffs = TimeReportsUtil.getFilteredPayoffs(treePreferencesCache);

        final var reportParameters = rptHelper.getDataContextInput().getReportParameters();
        final var monteCarloOutput = MonteCarloOutput.getFromReportParameters(reportParameters);

        final List<String> trackers = TimeReportsUtil.getFilteredTrackers(treePreferencesCache,
                monteCarloOutput, false);
        // The "des" flag decides whether the synthetic stage rows are typed as DES nodes or Markov
        // nodes.
        final boolean timing = reportParameters.getBooleanParam("des");
        return fillItemsList(rptHelper, payoffs, trackers, timing);
    }

    @Override
    public void fillDataAreaAsync(final Composite mainComposite, final ReportHelper rptHelper,
                                  final List<TimeCohortExtendedReportItem> fillItemsList) {
        mainComposite.setLayout(new FillLayout());
        final TreePreferencesCache treePreferencesCache = rptHelper.getTreePreferences();
        final List<Integer> payoffs = TimeReportsUtil.getFilteredPayoffs(treePreferencesCache);
        final var reportParameters = rptHelper.getDataContextInput().getReportParameters();
        final var monteCarloOutput = MonteCarloOutput.getFromReportParameters(reportParameters);
        final List<String> trackers = TimeReportsUtil.getFilteredTrackers(treePreferencesCache,
                monteCarloOutput, false);
        // The sum-trial-sets setting is both stored as the design parameter "useSumForCohort" and
        // passed to the column accessor. This writes into the shared report parameters before the
        // table is created.
        final boolean sumTrialSets = monteCarloOutput.getBasicParams().isSumTrialSets();
        final boolean timing = reportParameters.getBooleanParam("des");
        reportParameters.putReportDesignParameter("useSumForCohort", sumTrialSets);
        MarkovCohortReportCommon.createTable(mainComposite, fillItemsList,
                new TimeCohortExtendedReportColumnAccessor(rptHelper, payoffs, trackers, timing,
                        sumTrialSets), MarkovCohortReportCommon.ReportType.EXTENDED_REPORT);
    }

    /**
     * For each stage group, fillChildren returns the regular items, and the first of them supplies
     * the stage, name, stage and total rewards and tracker values. These are copied onto a new
     * SUMMARY item whose node indices, probability and rewards are null. That item's children are
     * the roots of the group. For example, groups for stages 0 and 1 produce S0, its rows, S1, its
     * rows, in that order.
     */
    private List<TimeCohortExtendedReportItem> fillItemsList(final ReportHelper rptHelper,
                                                                    final List<Integer> payoffs,
                                                                    final List<String> trackers,
                                                                    final boolean des) {
        List<TimeCohortExtendedReportItem> items = new ArrayList<>();
        try {
            final ResultSet resultSet = getResultSet(rptHelper);
            for (List<TimeCohortExtendedReportItem> itemGroup: getItemsFromResultSet(resultSet, payoffs, trackers)) {
                final List<TimeCohortExtendedReportItem> regularItems = MarkovCohortReportCommon
                        .fillChildren(itemGroup);
                // getFirst throws NoSuchElementException if fillChildren returns an empty list, so
                // each group must yield at least one item.
                final TimeCohortExtendedReportItem summaryItem = regularItems.getFirst();
                final var stageItem = new TimeCohortExtendedReportItem(MarkovCohortReportItemType.SUMMARY,
                        summaryItem.markovName, null, null, summaryItem.stage, summaryItem.markovName,
                        des ? NodeSubtype.DES_NODE : NodeType.MARKOV_NODE, null, null,
                        summaryItem.stageRewards, summaryItem.totalRewards, summaryItem.trackers);
                stageItem.children = MarkovCohortReportCommon.getRoots(regularItems);
                items.add(stageItem);
                items.addAll(regularItems);
            }
            return items;
        } catch (final SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every row starts at depth 1 before fillChildren arranges them. The query's ORDER BY keeps
     * rows with equal stage adjacent.
     */
    private static Iterable<List<TimeCohortExtendedReportItem>> getItemsFromResultSet(final ResultSet resultSet,
                                                                                      List<Integer> payoffs,
                                                                                      List<String> trackers)
            throws SQLException {
        final List<TimeCohortExtendedReportItem> items = new ArrayList<>();
        while (resultSet.next()) {
            final var item = createItem(resultSet, payoffs, trackers);
            item.depth = 1;
            items.add(item);
        }
        // Wrapping the stage in Optional lets rows with a null stage compare equal to each other
        // without a NullPointerException.
        return IterableUtil.group(items, Equivalence.equals().onResultOf(item ->
                Optional.ofNullable(item.stage)));
    }

    /**
     * Stage, ParentNodeIndex and Probability are read through getObject so that SQL NULL stays
     * null. NodeIndex uses getInt, which yields 0 for NULL. Payoff columns are named by prefix
     * plus payoff number: payoff 3 reads Payoff3, StagePayoff3 and TotalPayoff3 into slot i of
     * each array. Tracker values come from the column named exactly as the tracker, and getDouble
     * gives 0.0 for NULL.
     */
    private static TimeCohortExtendedReportItem createItem(ResultSet resultSet, List<Integer> payoffs,
                                                           List<String> trackers) throws SQLException {
        // The casts require the driver to return Integer and Double objects for these columns; any
        // other type throws ClassCastException.
        final Integer stage = (Integer) resultSet.getObject("Stage");
        final String markovName = (String) resultSet.getObject("MarkovName");
        final int nodeIndex = resultSet.getInt("NodeIndex");
        final Integer parentNodeIndex = (Integer) resultSet.getObject("ParentNodeIndex");
        final String nodeName = resultSet.getString("NodeName");
        final Enumerator nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(resultSet);
        final Double probability = (Double) resultSet.getObject("Probability");

        final double[] rewards = new double[payoffs.size()];
        final double[] stageRewards = new double[payoffs.size()];
        final double[] totalRewards = new double[payoffs.size()];
        for (int i = 0; i < payoffs.size(); i++) {
            rewards[i] = resultSet.getDouble("Payoff" + payoffs.get(i));
            stageRewards[i] = resultSet.getDouble("StagePayoff" + payoffs.get(i));
            totalRewards[i] = resultSet.getDouble("TotalPayoff" + payoffs.get(i));
        }
        final double[] trackersData = new double[trackers.size()];
        for (int i=0;i<trackers.size();i++) {
            trackersData[i] = resultSet.getDouble(trackers.get(i));
        }
        return new TimeCohortExtendedReportItem(MarkovCohortReportItemType.REGULAR, markovName, nodeIndex,
                parentNodeIndex, stage, nodeName, nodeType, probability, rewards,
                stageRewards, totalRewards, trackersData);
    }

    @Override
    protected ResultSet getResultSet(ReportHelper rptHelper) throws SQLException {
        final var databaseManager = getDatabaseManager(rptHelper);
        // NULLS LAST puts rows without a stage after all numbered stages, so their group comes
        // last.
        return databaseManager.execute("SELECT * FROM TimeDataCohort ORDER BY Stage NULLS LAST, NodeIndex");
    }
}
