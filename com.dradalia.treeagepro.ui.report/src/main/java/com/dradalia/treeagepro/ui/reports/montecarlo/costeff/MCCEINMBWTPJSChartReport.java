/*
 * Draws the incremental net monetary benefit of one comparator strategy against one baseline
 * strategy over a range of willingness-to-pay values. extractDBData gets a database manager from
 * the report helper and runs the SQL text built by getQuery. That query pairs two CEDECISIONINFO
 * rows with every interval index from a generated range. Each result row becomes a point whose x
 * is the WTP and whose y is incremental effectiveness times WTP minus incremental cost, collected
 * under the name "comparator vs. baseline". setUpChartConfig first lets the superclass set up the
 * chart, then applies axis titles and number formats only when the style is reset.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.preferences.PrefConst;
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
 * Chart report extracting INMB data for willingness-to-pay chart.
 *
 */
public final class MCCEINMBWTPJSChartReport extends XYChartReportViewer {

    @Override
    protected List<XYChartSeries> extractData(
            final ReportHelper reportHelper) {
        // Delegates to the public static extractor, which needs no viewer instance because it
        // reads everything from the report helper.
        return extractDBData(reportHelper);
    }

    public static List<XYChartSeries> extractDBData(
            final ReportHelper reportHelper) {
        // The parameters are read before the connection is opened; getQuery uses them later,
        // inside the stream supplier.
        final ReportParameters parameters = getReportParameters(reportHelper);
        final DatabaseManager dbManager;
        try {
            dbManager = reportHelper.getDatabaseManager();
        } catch (SQLException e) {
            LoggingUtil.getLog().error("", e);
            // A failure to obtain the database manager is logged and yields null, not an empty
            // list, so callers of this method must handle null.
            return null;
        }
        // The row mapper hands on the ResultSet unchanged, so the collector's name and point
        // functions read the columns of the current row directly.
        return JDBCUtil
                .resultSetToStream(
                        () -> dbManager
                                .execute(getQuery(parameters)),
                        rs -> rs)
                .collect(XYChartSeries.collector(
                        rs -> rs.getString("NameComparator") + " vs. "
                                + rs.getString("NameBaseline"),
                        r -> {
                            double effComparator = r.getDouble("EffComparator");
                            double effBaseline = r.getDouble("EffBaseline");
                            double costComparator = r
                                    .getDouble("CostComparator");
                            double costBaseline = r.getDouble("CostBaseline");
                            double wtp = r.getDouble("WTP");

                            // Example: EffComparator 2.0, EffBaseline 1.5, CostComparator 30000,
                            // CostBaseline 20000 and WTP 50000 give y = 0.5 * 50000 - 10000 =
                            // 15000.
                            return new DoublePoint(wtp,
                                    (effComparator - effBaseline) * wtp
                                            - (costComparator - costBaseline));
                        }));
    }

    @Override
    protected void createPlotFormatArea(final ChartControlsPanel.TPSection formatViewparams) {
        // The section is expanded, and the strategy format controls are added before the
        // superclass adds its own. The config and the renderer are passed as method references, so
        // they are fetched when needed rather than at construction.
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
        // The superclass runs first so its base style exists. Titles and formats are assigned only
        // when resetStyle is true, so a call without a reset leaves the current ones in place.
        super.setUpChartConfig(reportHelper, resetStyle);
        if (resetStyle) {
            // The y-axis label is the tree's configured payoff name for the INMB attribute; the
            // x-axis title is the fixed text below.
            final String yAxisLabel = reportHelper.getTreePreferences()
                    .getPayoffName(PrefConst.Attributes.INMB, true);
            getChartConfig()
                    .setAxesTitles(new Pair<>("Willingness-to-Pay", yAxisLabel));
            getChartConfig().setNumericFormatX(
                    reportHelper.getTreePreferences().getCostEffectivenessNF());
            getChartConfig().setNumericFormatY(
                    reportHelper.getTreePreferences().getCostNF());
        }
    }

    @Override
    public String getChartTitle(final ReportHelper reportHelper) {
        return "INMB vs. Willingness-to-Pay";
    }

    /**
     * The design parameters are cast without checks. A value of another type throws
     * ClassCastException, and a missing interval count, bound, comparator or baseline throws
     * NullPointerException when it is unboxed.
     */
    private static String getQuery(final ReportParameters parameters) {
        final Integer numberOfIntervals = (Integer) parameters
                .getReportDesignParameters().get("willingnessToPayIntervals");
        final Double wtpLow = (Double) parameters.getReportDesignParameters()
                .get("willingnessToPayLow");
        final Double wtpHigh = (Double) parameters.getReportDesignParameters()
                .get("willingnessToPayHigh");
        final Integer comparator = (Integer) parameters
                .getReportDesignParameters().get("comparator");
        final Integer baseline = (Integer) parameters
                .getReportDesignParameters().get("baseline");
        final boolean reversed = parameters.getBooleanParam("invertIncrementalEff");

        // only the effectiveness columns are swapped when inverted
        String comparatorTag = "S1";
        String baselineTag = "S2";
        // When reversed, EFFCOMPARATOR reads S2's effectiveness and EFFBASELINE reads S1's. This
        // flips the sign of incremental effectiveness in the y formula, while the cost columns
        // keep their order.
        if (reversed) {
            comparatorTag = "S2";
            baselineTag = "S1";
        }

        // ORIGORDER is zero-based and the comparator and baseline parameters are one-based, so
        // comparator 1 selects the row with ORIGORDER 0.
        final Integer comparatorIndex = comparator - 1;
        final Integer baselineIndex = baseline - 1;

        final StringBuilder sb = new StringBuilder();

        sb.append("SELECT X,");

        // Example: a low bound of 0, a high bound of 100000 and 10 intervals give a step of 10000.
        // The WTP column is then X * 10000 + 0.
        final double intervalLenght = (wtpHigh - wtpLow) / numberOfIntervals;
        // The step and the low bound are written into the SQL as Java's text form of the doubles,
        // so WTP is computed by the database for each X.
        sb.append(" X * ").append(intervalLenght).append(" + ").append(wtpLow)
                .append(" as WTP, ");

        sb.append(" S1.COST AS COSTCOMPARATOR, ").
                append(comparatorTag).append(".EFF AS EFFCOMPARATOR,  S1.ORIGORDER AS COMPARATOR, ")
                .append("S1.SUBSET AS SUBSET1,  S1.STRATEGYNAME AS NAMECOMPARATOR, ");

        sb.append(
                " S2.COST AS COSTBASELINE, ").append(baselineTag).append(".EFF AS EFFBASELINE,  S2.ORIGORDER AS BASELINE, ")
                .append("S2.SUBSET AS SUBSET2,  S2.STRATEGYNAME AS NAMEBASELINE ");

        sb.append(" FROM CEDECISIONINFO as S1  ");
        // The FROM clause forms the cross product of both strategy rows with the range. H2's
        // SYSTEM_RANGE(0, n) includes both ends, so n intervals yield n + 1 WTP points.
        sb.append(",  CEDECISIONINFO AS S2,  SYSTEM_RANGE(0, ").append(numberOfIntervals).append(") as RNG ");

        // The filters keep only the 'all' subset, drop the rows whose strategy name is
        // 'undominated' or 'dominated', and pin S1 and S2 to a single strategy each. The result is
        // one series with one row per X.
        sb.append(" WHERE S1.SUBSET = S2.SUBSET ");
        sb.append(" AND S1.SUBSET = 'all' ");
        sb.append(
                " AND S1.STRATEGYNAME <> 'undominated' AND S2.STRATEGYNAME <> 'undominated' AND S1.STRATEGYNAME <> 'dominated' AND S2.STRATEGYNAME <> 'dominated' ");
        sb.append("AND S1.ORIGORDER = ")
                .append(comparatorIndex).append(" AND S2.ORIGORDER = ")
                .append(baselineIndex);

        return sb.toString();
    }

}
