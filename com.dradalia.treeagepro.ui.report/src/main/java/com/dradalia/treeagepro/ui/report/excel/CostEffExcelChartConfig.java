/*
 * Gives a fixed cost-effectiveness chart setup: an XY scatter chart whose series range, axis
 * labels and title all come from localized messages, with no bounds set. calculate ignores every
 * cell, so the reported data has no effect on the configuration.
 */
package com.dradalia.treeagepro.ui.report.excel;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

public class CostEffExcelChartConfig extends AbstractExcelChartConfig {

	@Override
	public void calculate(String strategyName, int row, int column, Object value) {

	}

	@Override
	public Double getMaximum() {
		return null;
	}

	@Override
	public Double getMinimum() {
		return null;
	}

	@Override
	public int getChartType() {
		// Excel XY scatter chart
		return -4169;
	}

	@Override
	public String getSeriesRange() {
		return Messages.CostEffExcelChartConfig_seriesRange;
	}

	@Override
	public String getXAxisLabel() {
		return Messages.CostEffExcelChartConfig_eff;
	}

	@Override
	public String getYAxisLabel() {
		return Messages.CostEffExcelChartConfig_cost;
	}

	@Override
	public String getChartTitle() {
		return Messages.CostEffExcelChartConfig_ceAnalysis;
	}
}
