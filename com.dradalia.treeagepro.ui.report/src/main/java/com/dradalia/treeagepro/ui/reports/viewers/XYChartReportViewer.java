/*
 * Supplies the standard XY chart variant of the JS chart report viewer, turning a list of
 * XYChartSeries into JSON for the page. It narrows the chart config type to StandardXYChartConfig
 * and keeps the config's series names in step with the data.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.List;

public abstract class XYChartReportViewer extends JSChartReportViewer<List<XYChartSeries>> {

	@Override
	protected String createData(List<XYChartSeries> data) {
		// A null series list yields null data and leaves the config untouched.
		if (data == null)
			return null;

		// sync data presentations and data series
		getChartConfig().setSeriesNames(data.stream().map(XYChartSeries::name).toList());

		return JSChartConfig.seriesToJSON(data);
	}

	@Override
	protected String getReportID() {
		return "standard-xy";
	}

	@Override
	protected StandardXYChartConfig createChartConfig(String rootId, ReportHelper helper) {
		// The helper argument is not used; only the root id is passed on.
		return new StandardXYChartConfig(rootId);
	}

	@Override
	protected StandardXYChartConfig createChartConfig(JSChartConfig chartConfig) {
		// The cast throws ClassCastException if the given config is not a StandardXYChartConfig.
		return new StandardXYChartConfig((StandardXYChartConfig) chartConfig);
	}

	@Override
	protected StandardXYChartConfig getChartConfig() {
		return (StandardXYChartConfig) super.getChartConfig();
	}

}
