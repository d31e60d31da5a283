/*
 * Groups scatterplot rows into series by runs of equal names in column 0, and plots column 2
 * against column 3 for each run. No value bounds are given, and the title is set when calculate
 * sees row 3, column 1.
 */
package com.dradalia.treeagepro.ui.report.excel.montecarlo;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

public class MonteCEScatterExcelChartConfig extends AbstractExcelChartConfig {

	private int lastRow = 0;

	private final List<Integer> seriesFirstRange = new ArrayList<Integer>();
	private String lastSeriesName;

	@Override
	public void calculate(final String sheetName, final int row, final int col, final Object result) {
		// Compares with the previous name only, so a name that returns after another starts a
		// fresh series. For example, names A, B, A at rows 3, 5 and 7 give three series.
		if (col == 0 && row > 2 && !result.equals(lastSeriesName)) {
			lastSeriesName = (String) result;
			seriesFirstRange.add(row);
		}

		if (row == 3 && col == 1) {
			chartTitle = Messages.dlg_MonteCEScatterExcelChartConfig_CostEffectivenessScatterplot;
		}

		lastRow = row;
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
		return -4169;
	}

	@Override
	public String getSeriesRange() {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < seriesFirstRange.size(); i++) {
			final int start = seriesFirstRange.get(i);
			// The last run ends at the row of the latest calculate call.
			final int end = i == seriesFirstRange.size() - 1 ? lastRow : seriesFirstRange.get(i + 1) - 1;
			if (i > 0) {
				sb.append("|"); //$NON-NLS-1$
			}
			sb.append(getRange(0, start, 0, start) +
					"," + getRange(2, start, 2, end) + //$NON-NLS-1$
					"," + getRange(3, start, 3, end) //$NON-NLS-1$
			);
		}
		return sb.toString();
	}

	@Override
	public String getXAxisLabel() {
		return "Effectiveness"; //$NON-NLS-1$
	}

	@Override
	public String getYAxisLabel() {
		return "Cost"; //$NON-NLS-1$
	}

}
