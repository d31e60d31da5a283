/*
 * Exports all Monte Carlo data using the query string stored in the report parameters under
 * "mcAllDataQuery".
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloAllReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

public final class MonteCarloAllReportCSVWriter extends BaseJDBCCSVWriter {
    public MonteCarloAllReportCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getSQLQuery(final ReportHelper reportHelper) {
        return (String) reportHelper.getParameters().get("mcAllDataQuery");
    }

    @Override
    protected ReportWriter getWriter() {
        // A new writer is built per call and is given getResultSet as a callback rather than a
        // result, so the writer decides when the query runs.
        return new MonteCarloAllReportWriter(reportHelper, this::getResultSet);
    }
}
