/*
 * Config for the JavaScript CE scatter chart: it names the chart class, defaults the axes to
 * Effectiveness and Cost, and builds script calls that render a batch or a single series over a
 * range of bounds.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo.costeff;

import com.dradalia.treeagepro.util.Pair;

public class MCCEChartConfig extends StandardXYChartConfig {
    private static final String RENDER_DATA_BATCH_TEMPLATE = "chartObject.renderDataBatched([%d, %d]);";
    private static final String RENDER_SERIES_TEMPLATE = "chartObject.renderSeries(%d, [%d, %d]);";

    public MCCEChartConfig(MCCEChartConfig original) {
        super(original);
    }

    public MCCEChartConfig(String title) {
        super(title);
        setAxesTitles(new Pair<>("Effectiveness", "Cost"));
    }

    @Override
    protected String getChartClassName() {
        return "CEScatterChart";
    }

    /**
     * Only the first two elements of seriesBounds are used, and an array shorter than two throws
     * ArrayIndexOutOfBoundsException; bounds {0, 500} fill both placeholders of the batch call.
     */
    public String getRenderDataBatchScript(int[] seriesBounds) {
        return format(RENDER_DATA_BATCH_TEMPLATE, seriesBounds[0], seriesBounds[1]);
    }

    public String getRenderSeriesScript(int seriesNum, int[] seriesBounds) {
        return format(RENDER_SERIES_TEMPLATE, seriesNum, seriesBounds[0], seriesBounds[1]);
    }
}
