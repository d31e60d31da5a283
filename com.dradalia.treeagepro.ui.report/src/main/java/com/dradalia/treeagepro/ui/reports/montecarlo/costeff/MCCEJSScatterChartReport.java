/*
 * Plots each row of the shared cost-effectiveness scatter query as a point, with effectiveness on
 * x and cost on y, in one series per strategy. extractDBData maps each row to a pair of the
 * strategy index as text and its point. The series collector groups these pairs, and each series
 * is then renamed using the strategiesMap data-provider parameter. The report's single action
 * opens the matching text report. setUpChartConfig sets the axis titles and number formats from
 * the tree preferences only when the style is reset.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.report.montecarlo.MonteCarloReportCommon;
import com.dradalia.treeagepro.ui.reports.AnalysisDatabaseReportAction;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;

/**
 * Scatter chart report for Cost/Eff plane.
 *
 */
public final class MCCEJSScatterChartReport extends MCScatterChartReport {

    @Override
    protected List<IAction> getReportActions(ReportHelper reportHelper,
            boolean forToolbar) {
        // A single action opens the report with the id "montecarlo-CE-scatter-text" in the active
        // workbench page. getActiveWorkbenchWindow returns null outside the UI thread, so this
        // must be called on that thread.
        return List.of(AnalysisDatabaseReportAction.createAction(
                Messages.cmd_MCCEScatterChartReport_TextReport,
                "montecarlo-CE-scatter-text",
                PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                        .getActivePage(),
                reportHelper));

    }

    @Override
    protected List<XYChartSeries> extractData(
            final ReportHelper reportHelper) {
        return extractDBData(reportHelper);
    }

    @SuppressWarnings("unchecked")
    public static List<XYChartSeries> extractDBData(
            final ReportHelper reportHelper) {
        try {
            // An unchecked cast to a map from strategy index to node info; the indexes come from
            // the Strategy column of the query.
            Map<Integer, NodeInfo> strategiesMap = (Map<Integer, NodeInfo>) getParameters(reportHelper)
                    .getDataProviderParameters().get("strategiesMap");

            final DatabaseManager dbManager = reportHelper.getDatabaseManager();

            final List<XYChartSeries> stratRecords = JDBCUtil
                    .resultSetToStream(
                            () -> dbManager
                                    .execute(MonteCarloReportCommon
                                            .getCEScatterQuery()),
                            rs -> {
                                final double cost = rs.getDouble("Cost");
                                final double eff = rs.getDouble("Eff");
                                final int strategy = rs.getInt("Strategy");
                                // The index is turned into a string only so that it can serve as
                                // the series name until the mapping step below. The point is
                                // (effectiveness, cost).
                                return new Pair<>(Integer.toString(strategy),
                                        new DoublePoint(eff, cost));
                            })
                    .collect(XYChartSeries.collector(Pair::left,
                            Pair::right));

            // series are keyed by strategy index; replace with strategy names
            return stratRecords.stream().map(
                    r -> new XYChartSeries(
                            strategiesMap.get(Integer.parseInt(r.name()))
                                    .getName(),
                            r.points()))
                    .toList();
        } catch (SQLException e) {
            LoggingUtil.getLog().error("", e);
            // SQL failures in both the connection and the query are logged and give null, not an
            // empty list.
            return null;
        }
    }

    @Override
    protected void setUpChartConfig(final ReportHelper reportHelper,
            final boolean resetStyle) {
        // The superclass config is set first; the axis titles and formats are replaced only on a
        // style reset.
        super.setUpChartConfig(reportHelper, resetStyle);
        if (resetStyle) {
            getChartConfig().setAxesTitles(new Pair<>(
                    reportHelper.getTreePreferences().getEffName(true),
                    reportHelper.getTreePreferences().getCostName(true)));
            getChartConfig().setNumericFormatX(
                    reportHelper.getTreePreferences().getEffectivenessNF());
            getChartConfig().setNumericFormatY(
                    reportHelper.getTreePreferences().getCostNF());
        }
    }

    @Override
    protected String getReportID() {
        // This id identifies the chart report itself; the text report is opened through a
        // different id.
        return "montecarlo-CE-scatter-chart";
    }

    @Override
    public String getChartTitle(final ReportHelper reportHelper) {
        return "Cost-Effectiveness Scatterplot";
    }

}
