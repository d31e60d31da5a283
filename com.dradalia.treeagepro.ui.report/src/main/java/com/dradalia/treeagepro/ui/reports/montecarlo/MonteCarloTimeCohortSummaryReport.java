/*
 * Shows the time cohort summary table. It reads the time query's result set, and
 * MarkovCohortSummaryReportCommon turns it into a pair of report items and state numbers. The
 * table is then built with a summary column accessor that receives the filtered payoffs and
 * trackers, the dynamic-trials, CE and "des" flags, and those state numbers.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.google.common.primitives.ImmutableIntArray;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.montecarlo.TimeReportsUtil;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortBaseSummaryReport;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

public final class MonteCarloTimeCohortSummaryReport extends MarkovCohortBaseSummaryReport {
    @Override
    public void fillDataArea(Composite pageArea, ReportHelper rptHelper) {
        pageArea.setLayout(new FillLayout());
        final TreePreferencesCache treePreferencesCache = rptHelper.getTreePreferences();
        // The payoff list is copied into an ImmutableIntArray because the shared summary helpers
        // take that type.
        final ImmutableIntArray payoffNumbers = ImmutableIntArray.copyOf(TimeReportsUtil
                .getFilteredPayoffs(treePreferencesCache));

        final var reportParameters = rptHelper.getDataContextInput().getReportParameters();
        final var monteCarloOutput = MonteCarloOutput.getFromReportParameters(reportParameters);

        final List<String> trackers = TimeReportsUtil.getFilteredTrackers(treePreferencesCache,
                monteCarloOutput, false);

        final Pair itemsListWithStates = MarkovCohortSummaryReportCommon.fillItemsAndStatesList(getResultSet(rptHelper),
                List.of(), payoffNumbers, trackers, rptHelper.isCE(), rptHelper.isWCC(), true);

        // Pair is used raw, so the items (left) and state numbers (right) need unchecked casts to
        // List.
        final List itemsList = (List) itemsListWithStates.left();
        final List stateNumbers = (List) itemsListWithStates.right();

        // The "des" flag is passed as the accessor's final argument.
        final boolean timing = reportParameters.getBooleanParam("des");
        MarkovCohortReportCommon.createTable(pageArea,
                itemsList,
                new MarkovCohortSummaryReportColumnAccessor(rptHelper, stateNumbers,
                        List.of(), payoffNumbers, trackers,
                        monteCarloOutput.getBasicParams().isDoDynamicTrials(), rptHelper.isCE(),
                        true, timing),
                null, true, true, 0,
                MarkovCohortReportCommon.ReportType.SUMMARY_REPORT);
    }

    @Override
    protected ResultSet getResultSet(ReportHelper rptHelper) {
        try {
            return getDatabaseManager(rptHelper).execute(MarkovCohortSummaryReportCommon.getTimeQuery());
        } catch(SQLException e) {
            throw new RuntimeException(e);
        }
    }

}
