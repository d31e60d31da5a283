/*
 * Shows the results of the cost-effectiveness EVPI summary query: the WTP weight, the EVPI as
 * incremental NMB, the average incremental cost and effectiveness with perfect information, and
 * the optimal strategy. getResultSet runs the summary query from MonteCarloReportCommon, and
 * getColumns binds query positions 0 through 4 to columns in list order. Cost values use the cost
 * format, effectiveness values the effectiveness format, and the weight uses the
 * cost-effectiveness format. Toolbar and menu contributions come from the parent report.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.report.ReportColumn;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.ui.reports.montecarlo.MCEVPIReport;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.DBTextReportViewer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Summary EVPI report listing the EVPI and the average incremental cost and
 * effectiveness with perfect information.
 */
public final class MCCostEffEVPISummaryReport extends MCEVPIReport {

    @Override
    protected ResultSet getResultSet(ReportHelper reportHelper)
            throws SQLException {
        // Errors from opening the connection or running the query are passed to the caller as
        // SQLException.
        return reportHelper.getDatabaseManager().execute(MonteCarloReportCommon.getEVPISummaryQueryCE());
    }

    @Override
    protected List<ReportColumn<DBTextReportViewer.SimpleReportItem>> getColumns(
            ReportHelper reportHelper, ResultSet rs) {
        final Map<Integer, NodeInfo> stratMap = getStrategiesMap(reportHelper);
        final NumericFormatInfo costEff = reportHelper.getTreePreferences()
                .getCostEffectivenessNF();
        final NumericFormatInfo cost = reportHelper.getTreePreferences()
                .getCostNF();
        final NumericFormatInfo eff = reportHelper.getTreePreferences()
                .getEffectivenessNF();
        // The positions follow the list order, 0 through 4, so the column list must match the
        // select order of the summary query.
        int index = 0;
        return List
                .of(getNumberColumn(reportHelper, "Weight on Eff. (WTP)",
                        index++, costEff),
                        getNumberColumn(reportHelper, "EVPI (Incr. NMB)",
                                index++, cost),
                        getNumberColumn(reportHelper,
                                "Avg. Incr. Cost with Perfect Info", index++,
                                cost),
                        getNumberColumn(reportHelper,
                                "Avg. Incr. Eff with Perfect Info", index++,
                                eff),
                        getStrategyColumn("Optimal Strategy", index++,
                                stratMap));
    }
}
