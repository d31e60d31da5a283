/*
 * Configures a probability-distribution chart whose series is one block of cells ending at the
 * last row reported through calculate, with bounds 0 to 1. It also supplies the distribution's
 * minimum, maximum and interval size from the report's data-provider parameters.
 */
package com.dradalia.treeagepro.ui.report.excel;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.l10n.Messages;

import java.util.Map;

public class ProbDistExcelChartConfig extends AbstractExcelChartConfig {

	private int lastRow;

	@Override
	public void calculate(final String strategyName, final int row, final int column, final Object value) {
		// Only the row matters here, so after all cells are reported this holds the last data row.
		lastRow = row;
	}

	@Override
	public Double getMaximum() {
		return 1.0;
	}

	@Override
	public Double getMinimum()  {
		return 0.0;
	}

	@Override
	public String getSeriesRange() {
		// Covers columns 2 and 3 from row 3 down to the last reported row, as one series.
		return getRange(2, 3, 3, lastRow);
	}

	@Override
	public String getXAxisLabel() {
		return Messages.CompDistExcelChartConfig_value;
	}

	@Override
	public String getYAxisLabel() {
		return Messages.CompDistExcelChartConfig_prob;
	}

	@Override
	public ImmutableMap<Integer, Double> getAdditionalValues(final ReportParameters rp) {
		// An empty map is returned when the parameters are null or when any of the three values is
		// absent, so either all three entries are supplied or none is.
		final Map<String, Object> params = rp.getDataProviderParameters();
		if (params == null) {
			return ImmutableMap.of();
		}
		final Double min = (Double) params.get("PROB_DIST_MIN");
		final Double max = (Double) params.get("PROB_DIST_MAX");
		final Double interval = (Double) params.get("PARAM_PROB_DIST_INTERVAL_SIZE");
		if (min == null || max == null || interval == null) {
			return ImmutableMap.of();
		}
		return ImmutableMap.of(
				11, min,
				12, max,
				13, interval
		);
	}
}
