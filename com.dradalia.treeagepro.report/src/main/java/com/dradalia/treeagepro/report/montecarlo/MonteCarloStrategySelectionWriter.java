/*
 * Lists how often each strategy was selected, using a fixed query on StrategySelectionFreq. Rows
 * are sorted by descending frequency, and ties are sorted by StrategyIndex with nulls last. Column
 * names are matched without regard to case and given fixed labels.
 */
package com.dradalia.treeagepro.report.montecarlo;

import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

public final class MonteCarloStrategySelectionWriter extends JDBCReportWriter {

    public MonteCarloStrategySelectionWriter(ReportHelper reportHelper) {
        super(reportHelper);
    }

    @Override
    protected String getQuery(ReportHelper reportHelper) {
        return "SELECT Strategy, Frequency FROM StrategySelectionFreq ORDER BY Frequency DESC, StrategyIndex NULLS LAST";
    }

    @Override
    protected String getColName(String colName) {
        return switch (colName.toLowerCase()) {
            case "strategy" -> "Strategy";
            case "frequency" -> "Frequency";
            // Any column other than strategy or frequency keeps its name as returned.
            default -> colName;
        };
    }

    @Override
    public String getSheetName() {
        return "MC Strategy Selection Frequency";
    }
}
