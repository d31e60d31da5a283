/*
 * Contract for objects that describe a chart for spreadsheet export: a chart type code, title,
 * series range, axis labels and optional axis bounds, plus hooks to take parameters and compute
 * from a block of data.
 */
package com.dradalia.treeagepro.ui.reports.viewers;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.report.ReportParameters;

import java.util.Map;

public interface IReportExcelChartConfigProvider {

  /**
   * Chart type codes an implementation can return from getChartType.
   */
  int SCATTER_CHART = -4169;
  int LINE_CHART = 4;
  int LINE_CHART_WITH_MARKERS = 65;
  int BAR_CHART = 51;


  int getChartType();

  String getChartTitle();

  String getSeriesRange();

  String getXAxisLabel();

  String getYAxisLabel();

  Double getMinimum();

  Double getMaximum();

  void setParameters(Map<String, Object> parameters);

  void calculate(String sheetName, int colStart, int numRows, Object data);

  ImmutableMap<Integer, Double> getAdditionalValues(ReportParameters parameters);

}
