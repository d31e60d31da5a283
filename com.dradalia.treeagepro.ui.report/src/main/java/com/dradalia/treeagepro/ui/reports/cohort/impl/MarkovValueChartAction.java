/*
 * Opens the "markov-value-chart" report with fixed settings. getReportParameters packs the
 * constructor arguments into an immutable map keyed by MarkovValueChart's constants, which that
 * chart's static getters read back. The attribute is required, while payoff, tracker and type are
 * optional.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.google.common.collect.ImmutableMap;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.ui.reports.ImmutableReportAction;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import java.util.HashMap;
import java.util.Objects;

public final class MarkovValueChartAction extends ImmutableReportAction {

  private final PrefConst.Attributes attr;
  private final Integer payoff;
  private final String tracker;
  private final MarkovCohortSummaryReportCommon.MarkovValueChartType type;
  private final boolean isTimeReport;

  public MarkovValueChartAction(
      String label,
      PrefConst.Attributes attr,
      Integer payoff,
      String tracker,
      MarkovCohortSummaryReportCommon.MarkovValueChartType type,
      boolean isTimeReport,
      ReportHelper rh) {
    super(label, "markov-value-chart", rh);
    // The chart switches on the attribute, so it must be present.
    this.attr = Objects.requireNonNull(attr);
    this.payoff = payoff;
    this.tracker = tracker;
    this.type = type;
    this.isTimeReport = isTimeReport;
  }

  @Override
  protected ImmutableMap<String, Object> getReportParameters() {
    var map = new HashMap<String, Object>();
    map.put(MarkovValueChart.MARKOV_VALUE_CHART_ATTRIBUTE, attr);
    // Null optional values are left out because ImmutableMap.copyOf rejects null values. The chart
    // then finds these keys absent, while isTimeReport is always stored.
    if (payoff != null) {
      map.put(MarkovValueChart.MARKOV_VALUE_CHART_PAYOFF, payoff);
    }
    if (tracker != null) {
      map.put(MarkovValueChart.MARKOV_VALUE_CHART_TRACKER, tracker);
    }
    if (type != null) {
      map.put(MarkovValueChart.MARKOV_VALUE_CHART_TYPE, type);
    }
    map.put(MarkovValueChart.MARKOV_VALUE_CHART_IS_TIME_REPORT, isTimeReport);
    return ImmutableMap.copyOf(map);
  }

}
