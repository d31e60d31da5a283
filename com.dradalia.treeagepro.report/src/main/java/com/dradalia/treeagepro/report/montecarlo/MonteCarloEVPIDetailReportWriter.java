/*
 * Reads EVPI detail rows through MonteCarloReportCommon's query and shows them under fixed
 * headers, with the two strategy index columns replaced by strategy names.
 */
package com.dradalia.treeagepro.report.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Report writer for Monte Carlo EVPI Detail data.
 */
public final class MonteCarloEVPIDetailReportWriter extends JDBCReportWriter {

  public static final String EVPI_COLUMN = "EVPI";

  public static final String ITER_OPTIMAL_COLUMN = "Iteration Best Strategy";
  public static final String ITER_VALUE_COLUMN = "EV (Iteration Strategy)";

  public static final String OVERALL_OPTIMAL_COLUMN = "Simulation Optimal Strategy";
  public static final String OVERALL_VALUE_COLUMN = "EV (Optimal Strategy)";

  public MonteCarloEVPIDetailReportWriter(ReportHelper reportHelper) {
    super(reportHelper);
  }

  @Override
  protected String getQuery(ReportHelper reportHelper) {
    return MonteCarloReportCommon.getEVPIDetailQuery();
  }

  @Override
  public String[] getColNames() {
    // Headers are positional; getRows expects strategy indexes at positions 2 and 4.
    return new String[]{"Iteration", EVPI_COLUMN, ITER_OPTIMAL_COLUMN, ITER_VALUE_COLUMN,
            OVERALL_OPTIMAL_COLUMN, OVERALL_VALUE_COLUMN};
  }

  @Override
  public Stream<List<Object>> getRows() {
    // The map is fetched once per call and shared by every row.
    Map<Integer, NodeInfo> strategies = getStrategiesMap();
    return super.getRows().map(row -> {
      // Each index is replaced by its node name, or kept as the number when the map has no entry.
      // The rows are edited in place with set, so super.getRows() has to return mutable lists.
      int i1 = ((Number) row.get(2)).intValue();
      int i2 = ((Number) row.get(4)).intValue();
      var n1 = strategies.get(i1);
      var n2 = strategies.get(i2);
      row.set(2, n1 == null ? i1 : n1.getName());
      row.set(4, n2 == null ? i2 : n2.getName());
      return row;
    });
  }

  @Override
  public String getSheetName() {
    return "Monte Carlo EVPI Detail";
  }
}
