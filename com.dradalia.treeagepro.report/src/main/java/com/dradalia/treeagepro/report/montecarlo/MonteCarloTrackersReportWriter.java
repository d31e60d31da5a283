/*
 * Builds the sheet of Monte Carlo tracker values. The query comes from MonteCarloReportCommon. The
 * headers are an Iteration column followed by one column for each tracker and strategy pair. When
 * no Monte Carlo output is stored in the report parameters, the base writer's column names are
 * used instead.
 */
package com.dradalia.treeagepro.report.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class MonteCarloTrackersReportWriter extends JDBCReportWriter {
    public MonteCarloTrackersReportWriter(ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getQuery(ReportHelper reportHelper) {
        return MonteCarloReportCommon.getTrackersQuery(reportHelper);
    }

    @Override
    public String getSheetName() {
        return "Monte Carlo Trackers";
    }

    @Override
    public String[] getColNames() {
        MonteCarloOutput mcData = MonteCarloOutput.getFromReportParameters(reportHelper.getDataContextInput()
                .getReportParameters());
        if (mcData == null) {
            return super.getColNames();
        }
        // Headers come from the stored tracker list and strategies map rather than from the raw
        // query columns.
        return getColumnNames(mcData.getMonteLists(), getStrategiesMap(), false).toArray(String[]::new);
    }

    /**
     * Returns one plus trackers times strategies names, e.g. 2 trackers and 3 strategies give 7
     * headers. Within each tracker, strategies follow the key order of strategiesMap.
     */
    public static List<String> getColumnNames(MonteCarloLists monteLists, Map<Integer, NodeInfo> strategiesMap, boolean isCohortReport) {
        var columns = new ArrayList<String>();
        columns.add("Iteration");
        // One column per tracker and strategy, in tracker order
        for (var trackerName : monteLists.getTrackerNamesDisplay()) {
            for (int decision : strategiesMap.keySet()) {
                columns.add(MonteCarloReportCommon.getHeader(trackerName, decision, strategiesMap, isCohortReport));
            }
        }
        return columns;
    }
}
