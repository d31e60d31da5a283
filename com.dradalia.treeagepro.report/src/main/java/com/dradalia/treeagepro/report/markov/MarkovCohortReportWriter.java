/*
 * Returns the SQL text for the helper's report configuration: basic reports read the Summary table
 * and extended reports read the Details table. Any other id is rejected, and the sheet name is the
 * same for every report.
 */
package com.dradalia.treeagepro.report.markov;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

public final class MarkovCohortReportWriter extends JDBCReportWriter {

    public MarkovCohortReportWriter(ReportHelper helper) {
        super(helper);
    }

    @Override
    protected String getQuery(ReportHelper helper) {
        switch (helper.getConfig().getId()) {
            case "markov-cohort-basic":
            case "markov-cohort-basic-CE":
            case "markov-cohort-basic-WCC":
            case "markov-cohort-basic-CE-WCC":
                // Keeps rows whose NodeType is NULL, because in SQL NULL <> 'EntryNode' is not
                // true and those rows would otherwise be dropped; ordering runs stage first.
                return "SELECT * FROM Summary WHERE NodeType IS NULL OR NodeType <> 'EntryNode' " +
                        " ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex";
            case "markov-cohort-extended":
            case "markov-cohort-extended-CE":
            case "markov-cohort-extended-WCC":
            case "markov-cohort-extended-CE-WCC":
                return "SELECT * FROM Details ORDER BY EventID";
            default:
                // An unknown id fails at once instead of running an empty query.
                throw new UnsupportedOperationException("Unsupported report ID: " + helper.getConfig().getId());
        }
    }

    @Override
    public String getSheetName() {
        return "Markov State Graph";
    }

}
