/*
 * Exports the Markov cohort report by wrapping a new MarkovCohortReportWriter on each getRows
 * call.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.markov.MarkovCohortReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

public final class MarkovCohortReportCSVWriter extends BaseJDBCCSVWriter {
    public MarkovCohortReportCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    ReportWriter getWriter() {
        return new MarkovCohortReportWriter(reportHelper);

    }

    /**
     * Nothing here calls getResultSet; if anything did, this query lookup would throw
     * AssertionError.
     */
    @Override
    protected String getSQLQuery(final ReportHelper reportHelper) {
        throw new AssertionError();
    }
}
