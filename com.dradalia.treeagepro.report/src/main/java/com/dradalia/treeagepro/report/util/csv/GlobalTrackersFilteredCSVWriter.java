/*
 * Exports every column of FilteredGlobalTrackers, leaving JDBCCSVWriter to build the header and
 * rows from the result set.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.report.util.ReportHelper;

public class GlobalTrackersFilteredCSVWriter extends JDBCCSVWriter {

    public GlobalTrackersFilteredCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getSQLQuery(final ReportHelper reportHelper) {
        return "SELECT * FROM FilteredGlobalTrackers;";
    }
}
