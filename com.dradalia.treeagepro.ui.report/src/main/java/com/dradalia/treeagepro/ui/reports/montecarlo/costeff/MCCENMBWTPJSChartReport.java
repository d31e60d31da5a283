/*
 * Plots the net monetary benefit of every strategy over a range of willingness-to-pay values, with
 * one series per strategy name. getQuery joins the 'all' rows of CEDECISIONINFO with generated WTP
 * values and computes NMB in SQL. extractDBData runs that query and turns each row into a point
 * (WTP, NMB), grouped by StrategyName. Axis titles and number formats are applied only when the
 * style is reset. The format area adds strategy format controls before those of the superclass.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.SQLException;
import java.util.List;

/**
 * Chart report extracting NMB data for willingness-to-pay chart.
 *
 */
public final class MCCENMBWTPJSChartReport extends XYChartReportViewer {

    @Override
    protected List<XYChartSeries> extractData(
            final ReportHelper reportHelper) {
        return extractDBData(reportHelper);
    }

    public static List<XYChartSeries> extractDBData(
            final ReportHelper reportHelper) {
        final ReportParameters parameters = getReportParameters(reportHelper);
        final DatabaseManager dbManager;
        try {
            dbManager = reportHelper.getDatabaseManager();
        } catch (SQLException e) {
            LoggingUtil.getLog().error("", e);
            // If the database manager cannot be obtained, the error is logged and null is returned
            // instead of a list.
            return null;
        }
        // The query text is built inside the supplier from the parameters read above, and each row
        // is passed on as the ResultSet itself.
        return JDBCUtil.resultSetToStream(() -> {
            return dbManager.execute(getQuery(parameters));
        }, rs -> rs).collect(XYChartSeries.collector(
                rs -> rs.getString("StrategyName"), r -> {
                    final double wtp = r.getDouble("WTP");
                    final double nmb = r.getDouble("NMB");

                    // The NMB value has already been computed in SQL, so each point only pairs it
                    // with the WTP of that row.
                    return new DoublePoint(wtp, nmb);
                }));
    }

    @Override
    protected void createPlotFormatArea(final ChartControlsPanel.TPSection formatViewparams) {
        // The format section is expanded, and the strategy controls are added before the
        // superclass contributes its own.
        formatViewparams.setExpanded(true);
        new StrategyFormatContributor<>(formatViewparams, //
                this::getChartConfig, //
                this::getJSRenderer) //
                .fill(this::getChartConfig);
        super.createPlotFormatArea(formatViewparams);
    }

    @Override
    protected void setUpChartConfig(final ReportHelper reportHelper,
            final boolean resetStyle) {
        // The superclass setup comes first; a call without resetStyle keeps the existing titles
        // and formats.
        super.setUpChartConfig(reportHelper, resetStyle);
        if (resetStyle) {
            getChartConfig().setAxesTitles(new Pair<>("Willingness-to-Pay",
                    reportHelper.getTreePreferences().getNMBName(true)));
            getChartConfig().setNumericFormatX(
                    reportHelper.getTreePreferences().getCostEffectivenessNF());
            getChartConfig().setNumericFormatY(
                    reportHelper.getTreePreferences().getCostNF());
        }
    }

    @Override
    public String getChartTitle(final ReportHelper reportHelper) {
        return "NMB vs. Willingness-to-Pay";
    }

    private static String getQuery(final ReportParameters parameters) {
        final Integer numberOfIntervals = (Integer) parameters
                .getReportDesignParameters().get("willingnessToPayIntervals");
        final Double wtpLow = (Double) parameters.getReportDesignParameters()
                .get("willingnessToPayLow");
        final Double wtpHigh = (Double) parameters.getReportDesignParameters()
                .get("willingnessToPayHigh");
        final boolean reversed = parameters.getBooleanParam("invertIncrementalEff");

        // Only the sign of the effectiveness term changes. Example: EFF 2, WTP 50000 and COST
        // 30000 give 70000 normally and -130000 when reversed.
        final String nmbExpression = reversed ? "(-EFF * WTP - COST)" : "(EFF * WTP - COST)";
        final StringBuilder sb = new StringBuilder();

        // SELECT * returns all CEDECISIONINFO columns plus X and WTP from the joined subquery, and
        // NMB is added as an extra column.
        sb.append("SELECT *, ").append(nmbExpression).append(" as NMB from CEDECISIONINFO as CE ");

        // Example: a range from 0 to 100000 with 4 intervals gives a step of 25000, so WTP takes
        // the values 0, 25000, 50000, 75000 and 100000.
        final double intervalLenght = (wtpHigh - wtpLow) / numberOfIntervals;
        sb.append(" CROSS JOIN (SELECT X, X * ").append(intervalLenght).append(" + ").append(wtpLow)
                .append(" as WTP FROM ");

        // H2's SYSTEM_RANGE includes both ends, so every strategy gets numberOfIntervals + 1 WTP
        // rows.
        sb.append(" SYSTEM_RANGE(0, ").append(numberOfIntervals).append(")");
        sb.append(" as RNG) WHERE");
        sb.append(" CE.SUBSET = 'all' AND");
        // The rows named 'undominated' and 'dominated' are excluded, so only real strategies
        // become series.
        sb.append(" CE.STRATEGYNAME <> 'undominated' AND CE.STRATEGYNAME <> 'dominated'");
        // Rows come back sorted by ORIGORDER, and the SQL text ends with a semicolon.
        sb.append(" order by ORIGORDER;");

        return sb.toString();
    }
}
