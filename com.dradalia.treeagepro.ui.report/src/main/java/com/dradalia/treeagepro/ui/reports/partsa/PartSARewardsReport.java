/*
 * Builds the PartSA rewards chart from a stored query. The SQL text, the payoff names and the
 * Y-axis format all come from the report design parameters, keyed by "partSAQuery" and the
 * constants below. extractDBData turns each result row into one point of a single series, and
 * setUpChartConfig labels the axes for the JavaScript chart.
 */
package com.dradalia.treeagepro.ui.reports.partsa;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public final class PartSARewardsReport extends XYChartReportViewer {

    /**
     * The payoff name without the time units in parentheses.
     */
    public static final String PAYOFF_NAME = "payoffName";
    /**
     * The payoff name with the time units in parentheses.
     */
    public static final String PAYOFF_NAME_WITH_UNITS = "payoffNameWithUnits";
    /**
     * The numeric format for the Y axis scale.
     */
    public static final String NUMERIC_FORMAT = "numericFormat";

    @Override
    protected List<XYChartSeries> extractData(final ReportHelper reportHelper) {
        return extractDBData(reportHelper);
    }

    /**
     * Each row's EndTime becomes x and its Cost column becomes y, in result order, forming one
     * series named by the payoff name without units. An SQLException is logged and yields null
     * instead of a list.
     */
    public static List<XYChartSeries> extractDBData(final ReportHelper reportHelper) {
        final ReportParameters reportParameters = getReportParameters(reportHelper);
        final String query = (String) reportParameters.getReportDesignParameters().get("partSAQuery");
        try {
            final DatabaseManager dm = reportHelper.getDatabaseManager();
            final List<DoublePoint> dataSeries = JDBCUtil
                    .resultSetToList(() -> dm.execute(query),
                            (ResultSet rs) -> {
                                final double x = rs.getDouble("EndTime");
                                final double y = rs.getDouble("Cost");
                                return new DoublePoint(x, y);
                            });
            final String name = getPayoffName(reportParameters, false);
            return List.of(new XYChartSeries(name, dataSeries));
        } catch (final SQLException e) {
            LoggingUtil.getLog().error("", e);
            return null;
        }
    }

    /**
     * Both names are read from the design parameters, so a missing key gives null.
     */
    public static String getPayoffName(final ReportParameters reportParameters, final boolean withTimeUnits) {
        return (String) reportParameters.getReportDesignParameters()
                .get(withTimeUnits ? PAYOFF_NAME_WITH_UNITS : PAYOFF_NAME);
    }

    private static NumericFormatInfo getNumericFormat(final ReportParameters reportParameters) {
        return (NumericFormatInfo) reportParameters.getReportDesignParameters().get(NUMERIC_FORMAT);
    }

    @Override
    protected void setUpChartConfig(final ReportHelper reportHelper, final boolean javaScript) {
        super.setUpChartConfig(reportHelper, javaScript);
        // Axis titles, the Y format and markers are set only for the JavaScript chart; otherwise
        // the superclass setup is used unchanged.
        if (javaScript) {
            final ReportParameters reportParameters = getReportParameters(reportHelper);
            getChartConfig().setAxesTitles(new Pair<>("time", getPayoffName(reportParameters, true)));
            getChartConfig().setNumericFormatY(getNumericFormat(reportParameters));
            getChartConfig().setShowMarkers(false);
        }
    }
}
