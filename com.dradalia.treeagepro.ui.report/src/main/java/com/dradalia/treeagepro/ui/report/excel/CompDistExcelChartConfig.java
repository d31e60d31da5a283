/*
 * Builds the Excel chart series for comparative probability distributions from cells reported one
 * at a time through calculate. Strategy names in column 0 below the header rows split the data
 * into consecutive runs, and getSeriesRange turns each run into a name cell plus probability and
 * value ranges.
 */
package com.dradalia.treeagepro.ui.report.excel;

import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

public final class CompDistExcelChartConfig extends AbstractExcelChartConfig {

	// Name of the strategy whose series is currently being collected; a new series starts when it changes.
	private String lastSeriesName;
	private int lastRow;

	private final List<Integer> seriesFirstRange = new ArrayList<>();

	public CompDistExcelChartConfig() {
		chartTitle = Messages.CompDistExcelChartConfig_comparativeProbabilityDistributions;
	}

	@Override
	public void calculate(final String strategyName, final int row, final int column, final Object value) {
		// Rows up to 2 are skipped as headers; a name that comes back after a different name
		// starts a new series, because only the previous name is compared.
		if (column == getStrategyColumn() && row > 2) {
			if (!value.equals(lastSeriesName)) {
				lastSeriesName = (String) value;
				seriesFirstRange.add(row);
			}
		}
		// Updated for every cell, so after the last call it marks the end row of the final series.
		lastRow = row;
	}

	private static int getProbColumn() {
		return 4;
	}

	private static int getValueColumn() {
		return 3;
	}

	private static int getStrategyColumn() {
		return 0;
	}

	@Override
	public Double getMaximum() {
		return 1.0;
	}

	@Override
	public Double getMinimum() {
		return 0.0;
	}

	@Override
	public String getSeriesRange() {
		final var sb = new StringBuilder();
		// Example: start rows [3, 7] with lastRow 10 give rows 3–6 and 7–10, two entries joined by
		// "|", each made of the name cell, the column 4 range and the column 3 range.
		for (int i = 0; i < seriesFirstRange.size(); i++) {
			final var startRow = seriesFirstRange.get(i);
			final var endRow = i == seriesFirstRange.size() - 1
					? lastRow
					: seriesFirstRange.get(i + 1) - 1;
			if (i > 0) {
				sb.append("|");
			}
			final var strategyName = getRange(getStrategyColumn(), startRow, getStrategyColumn(), startRow);
			final var probRange = getRange(getProbColumn(), startRow, getProbColumn(), endRow);
			final var valueRange = getRange(getValueColumn(), startRow, getValueColumn(), endRow);
			sb.append(strategyName + "," + probRange + "," + valueRange);
		}
		return sb.toString();
	}

	@Override
	public String getXAxisLabel() {
		return Messages.CompDistExcelChartConfig_value;
	}

	@Override
	public String getYAxisLabel() {
		return Messages.CompDistExcelChartConfig_prob;
	}

}
