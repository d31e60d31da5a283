/*
 * Exports each row of the cost-effectiveness scatter query as a sheet, with the strategy number
 * replaced by its name and the cost and effectiveness headers taken from tree preferences.
 */
package com.dradalia.treeagepro.report.montecarlo.ce;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.List;
import java.util.stream.Stream;

public class MonteCarloCEScatterReportWriter extends JDBCReportWriter {
    public MonteCarloCEScatterReportWriter(ReportHelper helper) {
        super(helper);
    }

    @Override
    protected String getQuery(ReportHelper treeData) {
        return MonteCarloReportCommon.getCEScatterQuery();
    }

    @Override
    public String[] getColNames() {
        var treePrefs = reportHelper.getTreePreferences();
        return new String[]{
                "Strategy",
                "Iteration",
                treePrefs.getCostName(false),
                treePrefs.getEffName(false),
        };
    }

    @Override
    public Stream<List<Object>> getRows() {
        var strategyMap = getStrategiesMap();
        return super.getRows().map(row -> {
            // Column 0 must arrive as an Integer. A number missing from the map has no fallback
            // and fails at getName, and List.of rejects null in the other columns.
            var strategyNumber = (Integer)row.get(0);
            var strategy = strategyMap.get(strategyNumber);
            return List.of(strategy.getName(), row.get(1), row.get(2), row.get(3));
        });
    }

    @Override
    public String getSheetName() {
        return "Monte Carlo CE Scatterplot";
    }
}
