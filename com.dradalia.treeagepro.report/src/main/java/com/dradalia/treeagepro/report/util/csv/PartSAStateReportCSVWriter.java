/*
 * Exports the PartSA state report. PartSAStateReportWriter reads the States table through the
 * getResultSet callback, and BaseJDBCCSVWriter turns its output into rows.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.partsa.PartSAStateReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

public final class PartSAStateReportCSVWriter extends BaseJDBCCSVWriter {
    public PartSAStateReportCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getSQLQuery(final ReportHelper reportHelper) {
        return "SELECT * FROM States";
    }

    @Override
    protected ReportWriter getWriter() {
        // A new writer is made for each getRows call.
        return new PartSAStateReportWriter(reportHelper, this::getResultSet);
    }
}
