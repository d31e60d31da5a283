/*
 * Supplies only a chart type for a Markov value chart; the series range and both axis labels are
 * returned as null.
 */
package com.dradalia.treeagepro.ui.report.excel.markov;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;

public final class MarkovValueChartExcelConfig extends AbstractExcelChartConfig {

	@Override
	public String getSeriesRange() {
		return null;
	}

	@Override
	public String getXAxisLabel() {
		return null;
	}

	@Override
	public String getYAxisLabel() {
		return null;
	}

	@Override
	public int getChartType() {
		return 65;
	}

}
