/*
 * Three-way variant of the sensitivity text report. The query comes from getThreeWayQuery.
 * getItemsAndVariablesNames runs that query and passes the result to getThreeWayReportItems
 * together with the tree preferences.
 */
package com.dradalia.treeagepro.report.util.csv;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.sensitivity.SensitivityTextReportUtil;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;

public final class SensitivityThreeWayTextReportCSVWriter extends SensitivityTextReportCSVWriter {
    public SensitivityThreeWayTextReportCSVWriter(final ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getSQLQuery(final ReportHelper reportHelper) {
        return SensitivityTextReportUtil.getThreeWayQuery(reportHelper);
    }

    @Override
    protected Pair<List<SensitivityTextReportUtil.SensitivityTextReportItem>, String[]> getItemsAndVariablesNames(final TreePreferencesCache treePreferences) {
        // The query runs on every call; SensitivityTextReportCSVWriter.getRows makes this call
        // once per export.
        return SensitivityTextReportUtil.getThreeWayReportItems(reportHelper, treePreferences, getResultSet());
    }
}
