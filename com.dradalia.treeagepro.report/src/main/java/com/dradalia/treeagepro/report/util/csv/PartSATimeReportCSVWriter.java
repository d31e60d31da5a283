/*
 * Exports the PartSA time report. PartSATimeReportWriter reads the Time table through the
 * getResultSet callback, and BaseJDBCCSVWriter turns its output into rows.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.partsa.PartSATimeReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

public final class PartSATimeReportCSVWriter extends BaseJDBCCSVWriter {
    public PartSATimeReportCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getSQLQuery(final ReportHelper reportHelper) {
        return "SELECT * FROM Time";
    }

    @Override
    protected ReportWriter getWriter() {
        // A new writer is made for each getRows call.
        return new PartSATimeReportWriter(reportHelper, this::getResultSet);
    }
}
