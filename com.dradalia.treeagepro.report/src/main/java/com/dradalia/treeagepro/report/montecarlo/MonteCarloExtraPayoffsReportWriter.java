package com.dradalia.treeagepro.report.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.Pair;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Report writer for Monte Carlo extra payoffs data.
 */
public final class MonteCarloExtraPayoffsReportWriter extends JDBCReportWriter {

  public MonteCarloExtraPayoffsReportWriter(ReportHelper reportHelper) {
    super(reportHelper);
  }

  @Override
  protected String getQuery(ReportHelper reportHelper) {
    return MonteCarloReportCommon.getExtraPayoffsQuery(reportHelper);
  }

  @Override
  public String[] getColNames() {
    String[] defaultColNames = super.getColNames();

    final var simulationResult =
            MonteCarloOutput.getFromReportParameters(
                    reportHelper.getDataContextInput().getReportParameters());
    final var optimalStrategies = getStrategiesMap();

    return (simulationResult == null) ? defaultColNames :
            Stream.of(defaultColNames).map(
                    col -> {
                      if (col.equalsIgnoreCase("iteration")) {
                        return "Iteration";
                      }

                      final var result = getExtraPayoffByColumnName(
                              col, reportHelper.getTreePreferences(), optimalStrategies, false);
                      // Columns that are not attribute columns keep their database name.
                      return result == null ? col : result.right();
                    }).toArray(String[]::new);
  }

  @Override
  public String getSheetName() {
    return "Monte Carlo Extra Payoffs";
  }

  /**
   * Maps an extra payoff column name to its attribute index and header.
   *
   * @param showNodeID flag passed on to the header
   * @return attribute index and header, or <tt>null</tt> if the column is not an attribute column
   */
  public static Pair<Integer, String> getExtraPayoffByColumnName(
          String colName,
          TreePreferencesCache prefCache,
          Map<Integer, NodeInfo> optimalStrategy,
          boolean showNodeID
  ) {
    // The whole name must match. Example: "attr_3_strategy_7" gives attribute 3 with a strategy
    // header for node 7, and "ATTR_3" gives the plain payoff name.
    Matcher matcher =
            Pattern.compile(
                    "(?i)ATTR_(\\d+)" +
                            "(_STRATEGY_(\\d+))?").matcher(colName);

    if (!matcher.matches()) // prob not attr column
      return null;

    // Group 1 is attribute ID
    int attrID = Integer.parseInt(matcher.group(1));

    // "_STRATEGY_XX" part;  will be null when the group is not part of the match
    String strategyID = matcher.group(3); // group(2) is "_STRATEGY_XX"
    Integer varNodeID = (strategyID == null) ? null : Integer.parseInt(strategyID);

    String name = prefCache.getExtraPayoffName(attrID, false);
    String header = (varNodeID == null) ? name :
            MonteCarloReportCommon.getHeader(name, varNodeID, optimalStrategy, showNodeID);
    // The left value is the attribute ID parsed from the column, and the right value is the
    // display header.
    return new Pair<>(attrID, header);
  }
}
