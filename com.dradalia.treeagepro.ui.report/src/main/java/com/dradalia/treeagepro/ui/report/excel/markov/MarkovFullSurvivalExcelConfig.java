/*
 * Collects series boundaries and a value range from the spreadsheet cells passed to calculate,
 * then builds the chart's series ranges from them. Each new name in the survival column below the
 * header rows starts a series. The probability column sets the minimum and maximum, and the stage
 * column supplies the category range for each series.
 */
package com.dradalia.treeagepro.ui.report.excel.markov;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

public class MarkovFullSurvivalExcelConfig extends AbstractExcelChartConfig {

	private final ArrayList<String> seriesNames = new ArrayList<String>();
	private int lastRow = 0;

	private final List<Integer> seriesFirstRange = new ArrayList<Integer>();
	/**
	 * These stay at their extremes if no Double reaches the probability column, so getMaximum
	 * would then return -Double.MAX_VALUE.
	 */
	private double max = -Double.MAX_VALUE;
	private double min = Double.MAX_VALUE;

	public MarkovFullSurvivalExcelConfig() {
		chartTitle = Messages.MarkovFullSurvivalExcelConfig_survivalCurve;
	}

	@Override
	public void calculate(final String sheetName, final int row, final int col, final Object result) {
		// Rows 0 to 2 are skipped, and a name already seen never starts a second series, even if
		// it reappears later.
		if (col == survivalColumn() && row > 2 && !seriesNames.contains(result)) {
			seriesNames.add((String) result);
			seriesFirstRange.add(row);
		}

		if (col == probColumn() && result instanceof Double) {
			final double da = (double) result;
			if (da > max) {
				max = da;
			}
			if (da < min) {
				min = da;
			}
		}
		// The row of the most recent call closes the final series in getSeriesRange.
		lastRow = row;
	}

	protected int survivalColumn() {
		return 4;
	}

	protected int probColumn() {
		return 3;
	}


	protected int stageColumn() {
		return 0;
	}

	@Override
	public String getXAxisLabel() {
		return Messages.MarkovFullSurvivalExcelConfig_stage;
	}

	@Override
	public String getYAxisLabel() {
		return Messages.MarkovFullSurvivalExcelConfig_surviving;
	}

	@Override
	public String getSeriesRange() {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < seriesFirstRange.size(); i++) {
			final int start = seriesFirstRange.get(i);
			// Each series runs up to the row before the next one starts. For example, starts [3,
			// 7] with lastRow 10 give rows 3–6 and 7–10.
			final int end = i == seriesFirstRange.size() - 1 ? lastRow : seriesFirstRange.get(i + 1) - 1;
			if (i > 0) {
				sb.append("|"); //$NON-NLS-1$
			}
			// Each series is the name cell, then the probability values, then the stage values,
			// joined by commas; series are joined by "|".
			sb.append(getRange(survivalColumn(), start, survivalColumn(), start) +
					"," + getRange(probColumn(), start, probColumn(), end) + //$NON-NLS-1$
					"," + getRange(stageColumn(), start, stageColumn(), end) //$NON-NLS-1$
			);
		}
		return sb.toString();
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
	public int getChartType() {
		return 65;
	}

}
