package com.dradalia.treeagepro.report.montecarlo;

import com.dradalia.treeagepro.analysis.montecarlo.NodeInfo;
import com.dradalia.treeagepro.analysis.reports.montecarlo.MonteCarloOutput;
import com.dradalia.treeagepro.analysis.reports.util.MonteCarloLists;
import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Report writer for Monte Carlo distribution data.
 */
public final class MonteCarloDistributionsReportWriter extends JDBCReportWriter {

  public MonteCarloDistributionsReportWriter(ReportHelper reportHelper) {
    super(reportHelper);
  }

  @Override
  protected String getQuery(ReportHelper reportHelper) {
    return MonteCarloReportCommon.getDistributionsQuery(reportHelper);
  }

  @Override
  public String[] getColNames() {
    String[] defaultColNames = super.getColNames();

    final var simulationResult =
            MonteCarloOutput.getFromReportParameters(
                    reportHelper.getDataContextInput().getReportParameters());
    final var optimalStrategies = getStrategiesMap();

    // With no simulation result in the report parameters, the raw database column names are
    // returned unchanged.
    return (simulationResult == null) ? defaultColNames :
            Stream.of(defaultColNames).map(
                    col -> mapColumnName(
                            col,
                            simulationResult.getMonteLists(),
                            optimalStrategies,
                            false)).toArray(String[]::new);
  }

  @Override
  public String getSheetName() {
    return "Monte Carlo Distributions";
  }

  /**
   * @see #getDistNameByColumnName
   */
  public static String mapColumnName(
          String colName,
          MonteCarloLists monteCarloLists,
          Map<Integer, NodeInfo> optimalStrategies,
          boolean showNodeID
  ) {
    if (colName.equalsIgnoreCase("iteration")) {
      colName = "Iteration";
    } else {
      String res =
              getDistNameByColumnName(colName, monteCarloLists, optimalStrategies, showNodeID);

      // Columns that are not distribution columns keep their name.
      if (res != null)
        colName = res;
    }
    return colName;
  }

  /**
   * Gets distribution name for a Monte Carlo column.
   * <p>
   * The matching is case-insensitive. Column names are like "DIST_1", "DIST_N2",
   * "DIST_4_VAR_5" or "DIST_3_STRATEGY_7", where "N" marks a negative distribution index.
   * </p>
   *
   * @param colName          column name
   * @param monteCarloLists  distributions/variables mappings information
   * @param optimalStrategy  strategies map passed on to the header
   * @param isReportAttr     flag passed on to the header
   * @return distribution name for the column, or <tt>null</tt> if the column is not a
   * distribution column
   */
  public static String getDistNameByColumnName(
          String colName,
          MonteCarloLists monteCarloLists,
          Map<Integer, NodeInfo> optimalStrategy,
          boolean isReportAttr
  ) {
    // matches() requires the whole name to fit. The strategy part must come before the variable
    // part. Example: "dist_n2_strategy_7_var_5" gives distIndex -2, varNodeID 7, variableID 5,
    // while "DIST_4_VAR_5_STRATEGY_7" does not match and returns null.
    Matcher matcher =
            Pattern.compile("(?i)DIST_(N?)(\\d+)" +
                            "(_STRATEGY_(\\d+))?" +
                            "(_VAR_(\\d+))?").matcher(colName);

    if (!matcher.matches())  // prob not col for a distribution.
      return null;

    boolean isNegative = !matcher.group(1).isEmpty();
    // A digit run too large for an int throws NumberFormatException.
    int baseIndex = Integer.parseInt(matcher.group(2));
    int distIndex = (isNegative) ? -baseIndex : baseIndex; // negate for negative index column

    // "_STRATEGY_XX" part;  will be null when the group is not part of the match
    String strategyID = matcher.group(4); // group(3) is "_STRATEGY_XX".
    Integer varNodeID = (strategyID == null) ? null : Integer.parseInt(strategyID);

    // "_VAR_XX" part;  will be null when the group is not part of the match
    String varIndex = matcher.group(6); // group(5) is "_VAR_XX".
    Integer variableID = (varIndex == null) ? null : Integer.parseInt(varIndex);

    StringBuilder name = new StringBuilder();
    // see what distributions are being sampled
    if (monteCarloLists.getSampleTheseMap() != null) {
      // if this column's dist is in the map, look up matching name; otherwise name stays empty.
      Integer mapIndex = monteCarloLists.getSampleTheseMap().get(distIndex);
      // An index past the end of the name list is treated as not found, so the name falls back to
      // "Distribution n".
      if (mapIndex != null && mapIndex < monteCarloLists.getAllDistNames().size()) {
        name.append(monteCarloLists.getAllDistNames().get(mapIndex));
      }
    }

    // did not find dist name
    if (name.isEmpty()) {
      // unknown dist name; will display dist index
      name.append("Distribution ").append(distIndex);
    }

    // Example: column "DIST_N2_VAR_5" with no known name gives "Distribution -2 (5)".
    if (variableID != null) {
      name.append(" (").append(variableID).append(")");
    }

    if (varNodeID == null) {  // no strategy part
      return name.toString();
    }

    // strategy column
    return MonteCarloReportCommon.getHeader(name.toString(), varNodeID, optimalStrategy, isReportAttr);
  }
}
