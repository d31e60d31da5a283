/*
 * Shared base for net-benefit charts plotted against willingness to pay. calculate splits the rows
 * into one series per strategy name and tracks the smallest and largest NMB value, and
 * getSeriesRange turns those boundaries into range strings. Subclasses set the title and Y-axis
 * label, and the three column methods can be overridden to move the data.
 */
package com.dradalia.treeagepro.ui.report.excel.montecarlo;

import com.dradalia.treeagepro.ui.report.excel.AbstractExcelChartConfig;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMonteCENMBWTPChartConfig extends AbstractExcelChartConfig {

	private final ArrayList<String> seriesNames = new ArrayList<String>();
	private int lastRow = 0;

	private final List<Integer> seriesFirstRange = new ArrayList<Integer>();
	private double max = -Double.MAX_VALUE;
	private double min = Double.MAX_VALUE;

	@Override
	public void calculate(final String sheetName, final int row, final int col, final Object result) {
		// Header rows 0–2 are ignored, and a strategy name already seen does not start another
		// series.
		if (col == strategyColumn() && row > 2 && !seriesNames.contains(result)) {
			seriesNames.add((String) result);
			seriesFirstRange.add(row);
		}

		// Non-Double cells in the NMB column are left out of the bounds.
		if (col == nmbColumn() && result instanceof Double) {
			final double da = (double) result;
			if (da > max) {
				max = da;
			}
			if (da < min) {
				min = da;
			}
		}
		lastRow = row;
	}

	protected int strategyColumn() {
		return 2;
	}

	protected int nmbColumn() {
		return 0;
	}

	protected int wtpColumn() {
		return 1;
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
			// The last series ends at the row of the latest calculate call, and the others end one
			// row before the next start. For example, starts [3, 8] with lastRow 12 give rows 3–7
			// and 8–12.
			final int end = i == seriesFirstRange.size() - 1 ? lastRow : seriesFirstRange.get(i + 1) - 1;
			if (i > 0) {
				sb.append("|"); //$NON-NLS-1$
			}
			sb.append(getRange(strategyColumn(), start, strategyColumn(), start) +
					"," + getRange(nmbColumn(), start, nmbColumn(), end) + //$NON-NLS-1$
					"," + getRange(wtpColumn(), start, wtpColumn(), end) //$NON-NLS-1$
			);
		}
		return sb.toString();
	}

	@Override
	public String getXAxisLabel() {
		return Messages.MonteCENMBWTPChartConfig_wtp;
	}
}
