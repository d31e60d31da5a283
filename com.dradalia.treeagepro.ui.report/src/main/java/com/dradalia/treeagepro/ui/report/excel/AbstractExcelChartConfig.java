package com.dradalia.treeagepro.ui.report.excel;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.reports.viewers.IReportExcelChartConfigProvider;

import java.util.Map;

import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Base of the chart configurations that the spreadsheet writer fills while it writes a report's
 * rows: it keeps the report's data provider parameters and the chart title, and writes cell
 * ranges in A1 notation.
 */
public abstract class AbstractExcelChartConfig implements IReportExcelChartConfigProvider {

	protected String chartTitle = ""; //$NON-NLS-1$

	private Map<String, Object> parameters = Map.of();

	@Override
	public void setParameters(final Map<String, Object> parameters) {
		this.parameters = parameters == null ? Map.of() : parameters;
	}

	protected Map<String, Object> getParameters() {
		return parameters;
	}

	@Override
	public String getChartTitle() {
		return chartTitle;
	}

	/**
	 * A line chart with markers, the type most configurations use.
	 */
	@Override
	public int getChartType() {
		return LINE_CHART_WITH_MARKERS;
	}

	/**
	 * Collects nothing: a configuration whose series range does not depend on the written rows
	 * leaves this as it is.
	 */
	@Override
	public void calculate(final String sheetName, final int colStart, final int numRows, final Object data) {
	}

	/**
	 * No fixed value axis bounds: the spreadsheet scales the axis itself.
	 */
	@Override
	public Double getMinimum() {
		return null;
	}

	@Override
	public Double getMaximum() {
		return null;
	}

	@Override
	public String getXAxisLabel() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getYAxisLabel() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public ImmutableMap<Integer, Double> getAdditionalValues(final ReportParameters parameters) {
		return ImmutableMap.of();
	}

	/**
	 * The cells from (firstColumn, firstRow) to (lastColumn, lastRow), given as 0-based sheet
	 * indices as the writer passes them to calculate, e.g. (0, 3, 0, 9) gives "A4:A10" and a
	 * single cell gives "A4".
	 */
	protected static String getRange(final int firstColumn, final int firstRow, final int lastColumn, final int lastRow) {
		return new CellRangeAddress(firstRow, lastRow, firstColumn, lastColumn).formatAsString();
	}
}
