/*
 * Exports Monte Carlo summary statistics using the query string stored in the report parameters
 * under "mcSummaryQuery".
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloStatsReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

public final class MonteCarloStatsReportCSVWriter extends BaseJDBCCSVWriter {
    public MonteCarloStatsReportCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getSQLQuery(final ReportHelper reportHelper) {
        return (String) reportHelper.getParameters().get("mcSummaryQuery");
    }

    @Override
    protected ReportWriter getWriter() {
        // The writer receives getResultSet as a callback, so the query runs only when the writer
        // asks for it.
        return new MonteCarloStatsReportWriter(reportHelper, this::getResultSet);
    }
}
