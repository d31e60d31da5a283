/*
 * Builds a combined ICER chart from series passed in the data provider parameters instead of
 * querying a database. It reads the metadata lists and the dataset pair, then walks each series'
 * consecutive points and adds a threshold wherever the ICER crosses the WTP, locating the crossing
 * by linear interpolation. Each series name then gets its variable appended.
 */
package com.dradalia.treeagepro.ui.reports.sensitivity.costeff;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.report.sensitivity.SensitivityReportsUtil.ICERSeriesData;
import com.dradalia.treeagepro.report.sensitivity.SensitivityReportsUtil.ICERThresholdData;
import com.dradalia.treeagepro.ui.reports.CombinableInfo;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * ICER JSChart report for combined sensitivity
 * 
 *
 */
public class SensitivityICERJSCombined extends SensitivityICERJS {
  @Override
  protected Pair<List<ICERSeriesData>, List<ICERThresholdData>> extractData(ReportHelper helper) {
    ReportParameters parameters = getReportParameters(helper);
    TreePreferencesCache prefs = helper.getTreePreferences();
    
    // Metadata is replaced only when both parameters are Lists; otherwise the fields keep their
    // earlier values.
    final Object metadataSourceModelObject = parameters.getDataProviderParameters().get("metadataSourceModel"); //$NON-NLS-1$
    final Object metadataSeriesNamesObject = parameters.getDataProviderParameters().get("metadataSeriesNames"); //$NON-NLS-1$
    if (metadataSourceModelObject instanceof List && metadataSeriesNamesObject instanceof List) {
      metadataSourceModels = (List<String>) metadataSourceModelObject;
      metadataSeriesNames = (List<String>) metadataSeriesNamesObject;
      getChartConfig().setSeriesMetadata(getSeriesMetadata());
    }
    
    getChartConfig().setWTPNumericFormat(TreePreferencesUtils.getWTPFormat(prefs));
    
    // Only the series half of the stored pair is used; thresholds are recomputed below for the
    // current WTP.
    dataset = (Pair<List<ICERSeriesData>, List<ICERThresholdData>>) parameters.getDataProviderParameters().get(DATASET_PARAM);
    
    // A copy, so renaming with set() below leaves the stored dataset's list unchanged.
    List<ICERSeriesData> resSeries = new ArrayList<>(dataset.left());

    // The X axis title joins the distinct variable names, for example "a, b".
    String variable = resSeries.stream().map(d -> d.variable()).distinct().collect(Collectors.joining(", ")); //$NON-NLS-1$ 
    getChartConfig().setAxesTitles(new Pair<>(variable, "ICER")); //$NON-NLS-1$

    // Unboxing cast, so the parameter must be present and a Double.
    double wtp = (double) parameters.getDataProviderParameters().get("willingnessToPay"); //$NON-NLS-1$
    getChartConfig().setWTP(wtp);
    List<ICERThresholdData> thresholdData = new ArrayList<>();

    for (int i = 0; i < resSeries.size(); i++) {
      ICERSeriesData data = resSeries.get(i);

      double[][] points = data.points().stream().map(p -> new double[] { p.x(), p.y() }).toArray(double[][]::new);

      for (int j = 0; j < points.length - 1; j++) {
        // Segments with an ICER change very close to zero are skipped, which avoids dividing by
        // zero in the interpolation.
        double denom = points[j + 1][1] - points[j][1];
        if (!MathUtils.veryCloseToZero(denom)) {
          boolean aboveWTP = points[j][1] <= wtp;
          boolean nextAboveWTP = points[j + 1][1] <= wtp;

          // XOR is true only when one end is at or below WTP and the other is above, meaning the
          // segment crosses it.
          if (aboveWTP ^ nextAboveWTP) {
            // For points (0,100) and (10,300) with wtp 150: denom 200, coefficient |(100-150)/200|
            // = 0.25, x = 0 + 10 * 0.25 = 2.5.
            double coefficient = Math.abs((points[j][1] - wtp) / denom);
            double x = points[j][0] + (points[j + 1][0] - points[j][0]) * coefficient;
            thresholdData.add(new ICERThresholdData("ICER", x, wtp)); //$NON-NLS-1$
          }
        }
      }

      // Renaming happens after the thresholds are computed; "A vs. B" with variable "p" becomes "A
      // vs. B\n (p)".
      resSeries.set(i, data.updateName(data.seriesName() + "\n (" + data.variable() + ")")); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    return new Pair<>(resSeries, thresholdData);
  }

  @Override
  public String getChartTitle(ReportHelper helper) {
    return "Combined Incremental Cost-Effectiveness"; //$NON-NLS-1$
  }
  
  @Override
  public String getCombinableID() {
    return metadataSeriesNames.toString();
  }
  
  @Override
  public CombinableInfo createCombinableInfo() {
    // Packs the combined lists and dataset under the same keys this class reads from its
    // parameters.
    return new CombinableInfo("", ImmutableMap.of( //$NON-NLS-1$
        "metadataSourceModel", metadataSourceModels, //$NON-NLS-1$
        "metadataSeriesNames", metadataSeriesNames, //$NON-NLS-1$
        "D3_OverridenStrategies", getChartConfig().getSeriesPairs(), //$NON-NLS-1$
        DATASET_PARAM, dataset));
  }
}
