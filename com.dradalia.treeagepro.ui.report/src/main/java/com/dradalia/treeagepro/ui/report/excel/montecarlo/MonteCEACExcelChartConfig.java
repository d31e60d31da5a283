/*
 * Builds an acceptability-curve chart from the cells passed to calculate. Names in column 2 give
 * the series starts, column 3 gives the value bounds, and column 0 supplies the WTP range. The
 * title is set only once the cell at row 3, column 1 is seen, so it stays unset if that cell is
 * never passed.
 */
package com.dradalia.treeagepro.ui.report.excel.montecarlo;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

public class MonteCEACExcelChartConfig extends AbstractExcelChartConfig {

	private final ArrayList<String> seriesNames = new ArrayList<String>();
	private int lastRow = 0;

	private final List<Integer> seriesFirstRange = new ArrayList<Integer>();
	private double max = -Double.MAX_VALUE;
	private double min = Double.MAX_VALUE;


	@Override
	public void calculate(final String sheetName, final int row, final int col, final Object result) {
		if (col == 2 && row > 2 && !seriesNames.contains(result)) {
			seriesNames.add((String) result);
			seriesFirstRange.add(row);
		}

		if (row == 3 && col == 1) {
			chartTitle = Messages.dlg_MonteCEACExcelChartConfig_CE_AcceptabilityCurve;
		}

		// Every column-3 cell, header rows included, is unboxed as a Double, so that column must
		// hold numbers.
		if (col == valueColumn()) {
			final double da = (Double) result;
			if (da > max) {
				max = da;
			}
			if (da < min) {
				min = da;
			}
		}
		lastRow = row;
	}

	protected int valueColumn() {
		return 3;
	}


	@Override
	public int getChartType() {
		return 65;
	}

	@Override
	public Double getMaximum() {
		return max;
	}

	@Override
	public Double getMinimum() {
		return min;
	}

	@Override
	public String getSeriesRange() {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < seriesFirstRange.size(); i++) {
			final int start = seriesFirstRange.get(i);
			// For example, series starting at rows 3 and 6 with lastRow 9 cover rows 3–5 and 6–9.
			final int end = i == seriesFirstRange.size() - 1 ? lastRow : seriesFirstRange.get(i + 1) - 1;
			if (i > 0) {
				sb.append("|"); //$NON-NLS-1$
			}
			// Each series is the name cell alone, then the values and the WTP over the same rows;
			// series are separated by "|".
			sb.append(getRange(2, start, 2, start) +
					"," + getRange(valueColumn(), start, valueColumn(), end) + //$NON-NLS-1$
					"," + getRange(0, start, 0, end) //$NON-NLS-1$
			);
		}
		return sb.toString();
	}

	@Override
	public String getXAxisLabel() {
		return "Weight on Effect. (WTP)"; //$NON-NLS-1$
	}

	@Override
	public String getYAxisLabel() {
		return "% Cost-Effective"; //$NON-NLS-1$
	}
}
