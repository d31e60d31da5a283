/*
 * Draws one incremental NMB chart from several datasets merged by SensitivityINMBCombineAction.
 * extractData reads the merged lists from the report parameters, builds one chart series per
 * dataset and gathers every threshold. It also sets the x-axis title from the distinct variables.
 * createCombinableInfo writes the same keys back, so a combined report can itself be combined
 * again.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.graph.XYChartSeries;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.sensitivity.SensitivityReportsUtil.INMBSeriesData;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class SensitivityINMBCombined extends SensitivityOneWayINMBJS {
  
  @Override
  protected Pair<List<XYChartSeries>, List<Double>> extractData(ReportHelper reportHelper) {
    ReportParameters reportParameters = getReportParameters(reportHelper);
    Object objSourceModel = reportParameters.getDataProviderParameters().get("metadataSourceModel");
    Object objSeriesNames = reportParameters.getDataProviderParameters().get("metadataSeriesNames");
    // Series metadata is replaced only when both lists are present; otherwise the inherited values
    // stay as they are.
    if (objSourceModel instanceof List && objSeriesNames instanceof List) {
        metadataSourceModels = (List) objSourceModel;
        metadataSeriesNames = (List) objSeriesNames;
        getChartConfig().setSeriesMetadata(getSeriesMetadata());
    }

    dataset = (List<INMBSeriesData>) reportParameters.getDataProviderParameters().get("SensitivityICERDataset");
    // Create a mutable copy first
    dataset = new ArrayList<>(dataset);

    List<XYChartSeries> data = new ArrayList<>();
    List<Double> thresholds = new ArrayList<>();

    for (INMBSeriesData item : dataset) {
      String wtp = reportHelper.formatWTP(item.wtp());
      // For example seriesName "A vs B", variable "pCure" and a WTP formatted as "50,000" give "A
      // vs B (pCure, WTP=50,000)".
      String name = item.seriesName() + " (" + item.variable() + ", WTP=" + wtp + ")";

      data.add(new XYChartSeries(name, item.points()));
      // Thresholds of all datasets are concatenated in dataset order, duplicates included.
      thresholds.addAll(item.thresholds());
    }

    // Distinct variable names in first-seen order, such as "pCure, cCare", become the x-axis
    // title.
    String variables = dataset.stream()
        .map(d -> d.variable())
        .distinct()
        .collect(Collectors.joining(", "));

    getChartConfig().setAxesTitles(new Pair<>(variables, "Incremental NMB"));

    return new Pair<>(data, thresholds);
  }

  @Override
  protected void setUpAxesTitles(String variableName, ReportHelper reportHelper) {
    // Keeps the x-axis title set in extractData and replaces only the y title with the NMB payoff
    // name.
    TreePreferencesCache prefs = reportHelper.getTreePreferences();
    String nmbName = prefs.getPayoffName(getAttribute(), true);
    getChartConfig().setAxesTitles(new Pair<>(getChartConfig().getAxesTitles().left(), nmbName));
  }

  @Override
  public String getChartTitle(ReportHelper reportHelper) {
      return "Combined Incremental NMB";
  }
  
  @Override
  public String getCombinableID() {
    // Reports whose series names lists print the same text share one combinable ID.
    return metadataSeriesNames.toString();
  }

  @Override
  public CombinableInfo createCombinableInfo() {
      String tooltipText = "";
      return new CombinableInfo(tooltipText, ImmutableMap.of("metadataSourceModel", metadataSourceModels,
          "metadataSeriesNames", metadataSeriesNames,
          "D3_OverridenStrategies", getChartConfig().getSeriesPairs(),
          "SensitivityICERDataset", dataset));
  }
}
