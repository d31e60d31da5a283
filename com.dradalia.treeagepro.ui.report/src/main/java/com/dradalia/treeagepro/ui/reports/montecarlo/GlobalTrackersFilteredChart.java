/*
 * Turns the filtered global tracker table into chart series, one point per row, with stage on the
 * x axis and the tracker value on the y axis. Rows are read in stage then tracker order and
 * gathered into series keyed by tracker name. A new chart gets fixed axis titles and no point
 * markers.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.XYChartReportViewer;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.DoublePoint;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public final class GlobalTrackersFilteredChart extends XYChartReportViewer
{
    @Override
    protected List<XYChartSeries> extractData(final ReportHelper helper)
    {
        return extractDBData(helper);
    }

    /**
     * Maps each row to a pair of tracker name and point (Stage, Val), and the collector builds
     * series from the pair's left and right parts. On an SQLException the error is logged and null
     * is returned, so callers must handle a null list.
     */
    public static List<XYChartSeries> extractDBData(final ReportHelper helper)
    {
        try
        {
            DatabaseManager db = helper.getDatabaseManager();
            String sql = "SELECT * FROM FilteredGlobalTrackersFixedCol ORDER BY Stage, Tracker";
            return JDBCUtil.resultSetToStream(() -> db.execute(sql), rs ->
            {
                String name = rs.getString("Tracker");
                int x = rs.getInt("Stage");
                double y = rs.getDouble("Val");
                return new Pair<>(name, new DoublePoint(x, y));
            }).collect(XYChartSeries.collector(Pair::left, Pair::right));
        } catch (SQLException e)
        {
            LoggingUtil.getLog().error("", e);
        }
        return null;
    }

    /**
     * The chart settings apply only when a new chart is built, and after super so they sit on top
     * of the base configuration.
     */
    @Override
    protected void setUpChartConfig(final ReportHelper helper, final boolean bNewChart)
    {
        super.setUpChartConfig(helper, bNewChart);
        if (bNewChart)
        {
            getChartConfig().setAxesTitles(new Pair<>("Stage", "Value"));
            getChartConfig().setShowMarkers(false);
        }
    }
}
