/*
 * Shows EVPI summary rows as an EVPI value and the name of the optimal strategy.
 */
package com.dradalia.treeagepro.report.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Report writer for Monte Carlo EVPI Summary data.
 */
public final class MonteCarloEVPISummaryReportWriter extends JDBCReportWriter {

  public static final String OPTIMAL_STRATEGY_COLUMN = "Optimal Strategy";

  public MonteCarloEVPISummaryReportWriter(ReportHelper reportHelper) {
    super(reportHelper);
  }

  @Override
  protected String getQuery(ReportHelper reportHelper) {
    return MonteCarloReportCommon.getEVPISummaryQuery();
  }

  @Override
  public String[] getColNames() {
    return new String[]{"EVPI", OPTIMAL_STRATEGY_COLUMN};
  }

  @Override
  public Stream<List<Object>> getRows() {
    Map<Integer, NodeInfo> strategies = getStrategiesMap();
    return super.getRows().map(row -> {
      // Column 1 holds a strategy index, replaced by its node name or kept as the number when
      // unknown. A new two-item list is built, so any further query columns are dropped.
      int i1 = ((Number) row.get(1)).intValue();
      var n1 = strategies.get(i1);
      return List.of(row.get(0), n1 == null ? i1 : n1.getName());
    });
  }

  @Override
  public String getSheetName() {
    return "Monte Carlo EVPI Summary";
  }
}
