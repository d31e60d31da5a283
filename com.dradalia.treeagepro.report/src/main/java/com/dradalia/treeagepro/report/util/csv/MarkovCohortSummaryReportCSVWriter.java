/*
 * Exports the Markov cohort summary. The constructor runs SUMMARY_QUERY once and hands the result,
 * with the tree preferences, to a MarkovCohortSummaryReportWriter that getWriter then returns each
 * time.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

public final class MarkovCohortSummaryReportCSVWriter extends BaseJDBCCSVWriter {
    private final MarkovCohortSummaryReportWriter writer;

    public MarkovCohortSummaryReportCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
        // getResultSet can run here because super has already set reportHelper and SUMMARY_QUERY
        // is a constant.
        this.writer = new MarkovCohortSummaryReportWriter(reportHelper,
                reportHelper.getDataContextInput().getTreePreferences(),
                getResultSet());
    }

    @Override
    protected String getSQLQuery(final ReportHelper reportHelper) {
        return SUMMARY_QUERY;
    }

    /**
     * "NodeType IS NULL" keeps rows with no node type, which the <> test alone would drop.
     */
    private static final String SUMMARY_QUERY = "SELECT * FROM Summary WHERE NodeType IS NULL OR NodeType <> 'EntryNode'  ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex";

    @Override
    protected ReportWriter getWriter() {
        return writer;
    }
}
