/*
 * Exports the Monte Carlo time cohort summary. The constructor runs the shared time query once and
 * passes its result and the tree preferences to a MonteCarloTimeCohortSummaryReportWriter.
 * getWriter returns that same writer on every call.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.report.markov.MarkovCohortBaseSummaryReportWriter;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloTimeCohortSummaryReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

public final class MonteCarloTimeCohortSummaryReportCSVWriter extends BaseJDBCCSVWriter {
    private final MonteCarloTimeCohortSummaryReportWriter writer;

    public MonteCarloTimeCohortSummaryReportCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
        // getResultSet works inside the constructor because super has already stored reportHelper.
        this.writer = new MonteCarloTimeCohortSummaryReportWriter(reportHelper,
                reportHelper.getDataContextInput().getTreePreferences(),
                getResultSet());
    }

    @Override
    protected String getSQLQuery(final ReportHelper reportHelper) {
        return MarkovCohortSummaryReportCommon.getTimeQuery();
    }

    @Override
    MarkovCohortBaseSummaryReportWriter getWriter() {
        return writer;
    }
}
