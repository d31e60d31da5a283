/*
 * Builds a line-with-markers chart from cells of the sheet named "data", ignoring case. Column 1
 * holds series names and column 2 numeric values; calculate records the row where each new name
 * first appears and the smallest and largest values, and getSeriesRange cuts the rows into series
 * at those first rows.
 */
package com.dradalia.treeagepro.ui.report.excel;

import java.util.ArrayList;
import java.util.List;

public class TableExcelChartConfig extends AbstractExcelChartConfig {

	/**
	 * These start values mean that, if no value cell is reported, getMaximum returns
	 * -Double.MAX_VALUE and getMinimum returns Double.MAX_VALUE.
	 */
	private double max = -Double.MAX_VALUE;
	private double min = Double.MAX_VALUE;

	private final String curSeries = "";
	private int lastRow = 0;

	private final List<Integer> seriesFirstRange = new ArrayList<>();
	private final ArrayList<String> seriesNames = new ArrayList<>();
	
	@Override
	public void calculate(String sheetName, int row, int column, Object value) {
		// Only cells from the "data" sheet count, including when lastRow is updated below.
		if (!sheetName.equalsIgnoreCase("data")) {
			return;
		}
		
		if (row > 0 && column == getSeriesColumn()) {
			// A name is compared against every name seen so far, so a series is assumed to sit in
			// one block of consecutive rows.
			if (!seriesNames.contains(value)) {
				seriesNames.add((String) value);
				seriesFirstRange.add(row);
			}
		}
		lastRow = row;

		if (row > 0 && column == getValueColumn()) {
			// The cast expects every value cell in column 2 to hold a Double.
			double d = (Double)value;
			if (d > max) {
				max = d;
			}
			if (d < min) {
				min = d;
			}
		}
	}

	protected int getValueColumn() {
		return 2;
	}

	protected int getSeriesColumn() {
		return 1;
	}

	protected int getIndexColumn() {
		return 0;
	}

	@Override
	public int getChartType() {
		// Excel line chart with markers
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
	public String getXAxisLabel() {
		return "Index";
	}

	@Override
	public String getYAxisLabel() {
		return "Value";
	}

	@Override
	public String getChartTitle() {
		return "Table Graph";
	}

	@Override
	public String getSeriesRange() {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < seriesFirstRange.size(); i++) {
			int startRow = seriesFirstRange.get(i);
			// Example: first rows [1, 4] with lastRow 9 give rows 1–3 and 4–9; each entry is the
			// name cell, then the column 2 value range, then the column 0 index range.
			int endRow = (i == seriesFirstRange.size() - 1) ? lastRow : (seriesFirstRange.get(i + 1) - 1);
			if (i > 0) {
				sb.append("|"); 
			}
			String curSeries = getRange(getSeriesColumn(), startRow, getSeriesColumn(), startRow);
			String valueRange = getRange(getValueColumn(), startRow, getValueColumn(), endRow);
			String indexRange = getRange(getIndexColumn(), startRow, getIndexColumn(), endRow);
			sb.append(curSeries + "," + valueRange + "," + indexRange); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return sb.toString();
	}

}
