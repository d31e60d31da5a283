/*
 * Tracks only the last row passed to calculate and returns columns 0 and 1, from row 3 down to
 * that row, as the series under a fixed title.
 */
package com.dradalia.treeagepro.ui.report.excel.montecarlo;

import com.dradalia.treeagepro.ui.report.excel.ProbDistExcelChartConfig;

public final class MonteProbDistExcelChartConfig extends ProbDistExcelChartConfig {

	private int lastRow;

	@Override
	public void calculate(final String sheetName, final int row, final int col, final Object result) {
		lastRow = row;
	}

	@Override
	public String getSeriesRange() {
		return getRange(0, 3, 1, lastRow);
	}

	@Override
	public String getChartTitle() {
		return "MC Probability Distribution"; //$NON-NLS-1$
	}
}
