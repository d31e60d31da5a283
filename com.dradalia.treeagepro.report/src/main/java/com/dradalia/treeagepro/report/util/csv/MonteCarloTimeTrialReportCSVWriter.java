/*
 * Exports Monte Carlo time trial rows using the query string stored in the report parameters under
 * "timeReportQuery". JDBCCSVWriter builds the header and rows.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.report.util.ReportHelper;

public class MonteCarloTimeTrialReportCSVWriter extends JDBCCSVWriter {

    public MonteCarloTimeTrialReportCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getSQLQuery(final ReportHelper reportHelper) {
        return reportHelper.getDataContextInput().getReportParameters().getStringParam("timeReportQuery");
    }
}
