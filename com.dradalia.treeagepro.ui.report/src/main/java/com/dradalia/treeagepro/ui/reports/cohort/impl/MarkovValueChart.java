/*
 * Plots a per-stage Markov cohort value from the Summary table against stage. The chart's settings
 * come from the helper's parameter map, which MarkovValueChartAction fills and the static getters
 * read back. extractData picks per-state rows (summed reward columns) or per-stage/cumulative rows
 * (one aggregated column), and createData groups them, sets series names and returns JSON.
 * createData also fills markovNames, which getChartTitle joins, so createData must run before
 * getChartTitle.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.google.common.base.Strings;
import com.dradalia.treeagepro.core.util.DatabaseManager;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.report.markov.MarkovCohortSummaryReportCommon;
import com.dradalia.treeagepro.ui.reports.ChartControlsPanel;
import com.dradalia.treeagepro.ui.reports.JSChartConfig;
import com.dradalia.treeagepro.ui.reports.montecarlo.costeff.StandardXYChartConfig;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.JSChartReportViewer;
import com.dradalia.treeagepro.ui.reports.viewers.StrategyFormatContributor;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public final class MarkovValueChart extends
    JSChartReportViewer<List<MarkovCohortSummaryReportCommon.MarkovStateProbRow>> {

  /**
   * These keys are shared with MarkovValueChartAction, which writes the values; the static getters
   * below cast them back.
   */
  public static final String MARKOV_VALUE_CHART_ATTRIBUTE = "MarkovValueChartAttribute";
  public static final String MARKOV_VALUE_CHART_PAYOFF = "MarkovValueChartPayoff";
  public static final String MARKOV_VALUE_CHART_TRACKER = "MarkovValueChartTracker";
  public static final String MARKOV_VALUE_CHART_TYPE = "MarkovValueChartType";
  public static final String MARKOV_VALUE_CHART_IS_TIME_REPORT = "MarkovValueChartIsTimeReport";

  /**
   * Holds Markov model names, one per markov index, in the order the grouped map yields them.
   * createData sets this field.
   */
  private List<String> markovNames;

  @Override
  protected String createData(List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> data) {
    // Throws on every call; the overload that takes a ReportHelper does the work.
    throw new AssertionError();
  }

  @Override
  protected String createData(
      List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> data,
      ReportHelper helper) {
    var stateRowsMap = MarkovCohortSummaryReportCommon.getMarkovStateTunnelIndexToStateProbRowsMap(data);
    markovNames = getMarkovNames(stateRowsMap);
    var seriesNames = MarkovCohortSummaryReportCommon.getStates(stateRowsMap);
    var type = getType(helper);
    // With only one series and a non-STATE type, the single state name would not describe the
    // line.
    if (seriesNames.size() == 1 && type != MarkovCohortSummaryReportCommon.MarkovValueChartType.STATE) {
      // a single series is named after the charted value instead of the state
      var multiMarkovAttrName = type == null ? getAttrName(helper, false) : (type.fullName + " " + getAttrName(helper, false));
      seriesNames = List.of(multiMarkovAttrName);
    }
    getChartConfig().setSeriesNames(seriesNames);
    return MarkovStateProbJS.dataToJSON(stateRowsMap);
  }

  /**
   * Reads the name from the first row of each group and keys it by markovIndex, keeping the first
   * name when indexes repeat. For example, groups with markov indexes 0, 0 and 1 give two names.
   * getFirst requires every group list to be non-empty.
   */
  private static List<String> getMarkovNames(Map<MarkovCohortSummaryReportCommon.MarkovStateTunnelIndex, List<MarkovCohortSummaryReportCommon.MarkovStateProbRow>> markovStateTunnelIndexLongMap) {
    return markovStateTunnelIndexLongMap
        .entrySet()
        .stream()
        .collect(Collectors.toMap(
            markovStateTunnelIndexListEntry -> markovStateTunnelIndexListEntry.getKey().markovIndex(),
            markovStateTunnelIndexListEntry ->  markovStateTunnelIndexListEntry.getValue().getFirst().markovName(),
            (name, name1) -> name,
            LinkedHashMap::new)
        ).values().stream().toList();
  }

  @Override
  protected List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> extractData(
      ReportHelper helper) {
    // A null type goes down the stage/cumulative path, where getColumn handles only TRACKER.
    var type = getType(helper);
    return type == MarkovCohortSummaryReportCommon.MarkovValueChartType.STATE
        ? getStateRows(helper)
        : getStageOrCumRows(helper);
  }

  /**
   * Returns one row per Summary row that is not an entry node. The row's value is the sum of the
   * reward columns chosen by isWCC.
   */
  private static List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> getStateRows(
      ReportHelper helper) {
    try {
      var dbm = helper.getDatabaseManager();
      var stateColumns = getStateColumns(helper.isWCC());
      var sql = "SELECT * FROM Summary WHERE " +
          "NodeType IS NULL OR NodeType <> 'EntryNode' " +
          " ORDER BY Stage, MarkovIndex, StateIndex, TunnelIndex";
      return JDBCUtil.resultSetToStream(
          () -> dbm.execute(sql),
          resultSet -> {
            var markovIndex = resultSet.getInt("MarkovIndex");
            var markovName = resultSet.getString("MarkovName");
            var stage = resultSet.getInt("Stage");
            var stateIndex = resultSet.getInt("StateIndex");
            var tunnelIndex = resultSet.getInt("TunnelIndex");
            var stateName = resultSet.getString("State");
            // For example, a non-WCC row with Reward 1.5 and TransRewards 0.5 gets a value of 2.0.
            double value = 0;
            for (var column : stateColumns) {
              var columnValue = (Double) resultSet.getObject(column);
              if (columnValue == null) {
                // A null in any summed column makes the whole row null, and takeWhile below ends
                // the list at that row.
                return null;
              }
              value += columnValue;
            }
            // The node type is kept only on state rows; the stage/cumulative rows below pass null.
            var nodeType = MarkovCohortReportCommon.getNodeTypeFromResultSet(resultSet);
            return new MarkovCohortSummaryReportCommon.MarkovStateProbRow(
                stage,
                markovIndex,
                markovName,
                stateIndex,
                tunnelIndex,
                stateName,
                value,
                nodeType
            );
          }
        )
        .takeWhile(Objects::nonNull)
        .toList();
    } catch (SQLException e) {
      // On a SQL failure the error is logged and an empty list is returned instead of propagating
      // the exception.
      LoggingUtil.getLog().error("", e);
      return List.of();
    }
  }

  /**
   * Returns one row per (MarkovIndex, Stage) pair. The state and tunnel indexes are 0, and the
   * state name and node type are null, because these values are not per state.
   */
  private static List<MarkovCohortSummaryReportCommon.MarkovStateProbRow> getStageOrCumRows(
      ReportHelper helper) {
    try {
      var dbm = helper.getDatabaseManager();
      var sql = getStageOrCumQuery(helper);
      return JDBCUtil.resultSetToStream(
          () -> dbm.execute(sql),
          resultSet -> {
            var markovIndex = resultSet.getInt("MarkovIndex");
            var markovName = resultSet.getString("MarkovName");
            var stage = resultSet.getInt("Stage");
            // MAX gives NULL when every value in the group is NULL; that row and all later ones
            // are then dropped by takeWhile.
            var value = (Double) resultSet.getObject("Val");
            if (value == null) {
              return null;
            }
            return new MarkovCohortSummaryReportCommon.MarkovStateProbRow(
                stage,
                markovIndex,
                markovName,
                0,
                0,
                null,
                value,
                null
            );
          }
        )
        .takeWhile(Objects::nonNull)
        .toList();
    } catch (SQLException e) {
      LoggingUtil.getLog().error("", e);
      return List.of();
    }
  }

  @Override
  protected String getReportID() {
    return "standard-xy";
  }

  @Override
  public String getShortTitle(ReportHelper helper) {
    var type = getType(helper);
    var typeName = type == null ? getShortAttrName(helper) : type.shortName + " " + getShortAttrName(helper);
    // For example, a CUMULATIVE type in a time report gives "Patient Tracking " + shortName + " "
    // + the short attribute name.
    return (isTimeReport(helper) ? "Patient Tracking " : "Markov ") + typeName;
  }

  @Override
  public String getTitle(ReportHelper helper) {
    var modelName = helper.getDataContextInput().getModelName();
    var type = getType(helper);
    var sb = new StringBuilder();
    // The resulting title has the form "<prefix> - [type full name ]<attribute name> Chart[
    // (model)]", with the model part added only when a model name is present.
    sb.append(isTimeReport(helper) ? "Patient Tracking Cohort - " : "Markov Cohort - ");
    if (type != null) {
      sb.append(type.fullName);
      sb.append(" ");
    }
    sb.append(getAttrName(helper, false));
    sb.append(" Chart");
    if (!Strings.isNullOrEmpty(modelName)) {
      sb.append(" (").append(modelName).append(")");
    }
    return sb.toString();
  }

  @Override
  public String getChartTitle(ReportHelper helper) {
    // markovNames must already be set by createData. For example, with names A and B this gives
    // "<title> (A, B)".
    return String.format("%s (%s)", buildChartTitle(helper), String.join(", ", markovNames));
  }

  /**
   * With an attribute name "Cost", CUMULATIVE gives "Markov Cumulative Cost", a null type gives
   * "Markov Cost", and any other type gives "Markov Cost Per " + the type's full name.
   */
  public static String buildChartTitle(ReportHelper helper) {
    var attrName = getAttrName(helper, false);
    var type = getType(helper);
    var sb = new StringBuilder();
    sb.append(isTimeReport(helper) ? "Patient Tracking " : "Markov ");
    if (type == null) {
      sb.append(attrName);
    } else if (type == MarkovCohortSummaryReportCommon.MarkovValueChartType.CUMULATIVE) {
      sb.append("Cumulative ");
      sb.append(attrName);
    } else {
      sb.append(attrName);
      sb.append(" Per ");
      sb.append(type.fullName);
    }
    return sb.toString();
  }

  public static PrefConst.Attributes getAttr(ReportHelper helper) {
    return (PrefConst.Attributes) helper.getParameters().get(MARKOV_VALUE_CHART_ATTRIBUTE);
  }

  public static Integer getPayoff(ReportHelper helper) {
    return (Integer) helper.getParameters().get(MARKOV_VALUE_CHART_PAYOFF);
  }

  public static String getTracker(ReportHelper helper) {
    return (String) helper.getParameters().get(MARKOV_VALUE_CHART_TRACKER);
  }

  public static MarkovCohortSummaryReportCommon.MarkovValueChartType getType(ReportHelper helper) {
    return (MarkovCohortSummaryReportCommon.MarkovValueChartType) helper.getParameters().get(MARKOV_VALUE_CHART_TYPE);
  }

  public static boolean isTimeReport(ReportHelper helper) {
    // Boolean.TRUE.equals treats a missing value or a non-Boolean value as false.
    return Boolean.TRUE.equals(helper.getParameters().get(MarkovValueChart.MARKOV_VALUE_CHART_IS_TIME_REPORT));
  }

  private static String getShortAttrName(ReportHelper helper) {
    // EV and ATTRIBUTE fall through to the generic "Chart".
    return switch (getAttr(helper)) {
      case COST, EFF -> getAttr(helper).getTitle();
      case TRACKER -> "Tracker Chart";
      default -> "Chart";
    };
  }

  /**
   * uppercase is passed through to the preference name lookups. A TRACKER attribute instead
   * returns the raw tracker parameter unchanged.
   */
  public static String getAttrName(ReportHelper helper, boolean uppercase) {
    var attr = getAttr(helper);
    var ttc = helper.getDataContextInput().getTreePreferences();
    return switch (attr) {
      case EV -> ttc.getMainPayoffName("Value", uppercase);
      case COST -> ttc.getCostName(uppercase);
      case EFF -> ttc.getEffName(uppercase);
      case ATTRIBUTE -> ttc.getExtraPayoffName(getPayoff(helper), uppercase);
      case TRACKER -> getTracker(helper);
      default -> throw new AssertionError("Unsupported attribute: " + attr);
    };
  }

  public static NumericFormatInfo getNumericFormat(ReportHelper helper) {
    var attr = getAttr(helper);
    var ttc = helper.getTreePreferences();
    return switch (attr) {
      case EV -> ttc.getValueNF();
      case COST -> ttc.getCostNF();
      case EFF -> ttc.getEffectivenessNF();
      case ATTRIBUTE -> ttc.getPayoffNF(getPayoff(helper));
      case TRACKER -> NumericFormatInfo.DEFAULT;
      default -> throw new AssertionError("Unsupported attribute: " + attr);
    };
  }

  /**
   * Maps type and attribute to a Summary column name. For example, STAGE with ATTRIBUTE and payoff
   * 3 gives "StageAttribute3". A null type is valid only for TRACKER, where the tracker name
   * itself is the column. STATE throws, but extractData never routes STATE here. Any other
   * pairing, such as STAGE with TRACKER, reaches the final AssertionError.
   */
  private static String getColumn(ReportHelper helper) {
    var attr = getAttr(helper);
    var type = getType(helper);
    var payoff = getPayoff(helper);
    if (type == MarkovCohortSummaryReportCommon.MarkovValueChartType.STAGE) {
      switch (attr) {
        case EV:
          return "StageRewards";
        case COST:
          return "StageCost";
        case EFF:
          return "StageEffectiveness";
        case ATTRIBUTE:
          return "StageAttribute" + payoff;
        default:
          break;
      }
    } else if (type == MarkovCohortSummaryReportCommon.MarkovValueChartType.CUMULATIVE) {
      switch (attr) {
        case EV:
          return "TotalRewards";
        case COST:
          return "TotalCost";
        case EFF:
          return "TotalEffectiveness";
        case ATTRIBUTE:
          return "TotalAttribute" + payoff;
        default:
          break;
      }
    } else if (type == null) {
      if (attr == PrefConst.Attributes.TRACKER) {
        return getTracker(helper);
      }
    } else {
      throw new AssertionError("Unsupported type: " + type);
    }
    throw new AssertionError("Unsupported attribute: " + attr);
  }

  private static String getStageOrCumQuery(ReportHelper helper) {
    String column = getColumn(helper);
    // MAX with GROUP BY collapses all Summary rows of one Markov model and stage into one value.
    // The column name is spliced directly into the SQL text.
    return "SELECT MarkovIndex, MarkovName, Stage, MAX(" + column + ") AS Val" +
        " FROM Summary" +
        " GROUP BY MarkovIndex, Stage" +
        " ORDER BY Stage, MarkovIndex";
  }

  private static List<String> getStateColumns(boolean wcc) {
    // WCC results split rewards into three columns; otherwise two columns are summed.
    return wcc
        ? List.of("CycleRewardsAfterWCC", "StartupEventRewards", "TransitionRewards")
        : List.of("Reward", "TransRewards");
  }

  @Override
  protected void createPlotFormatArea(ChartControlsPanel.TPSection section) {
    // Adds per-strategy format controls, reading and writing the current chart config.
    new StrategyFormatContributor<>(section, this::getChartConfig, this::getJSRenderer)
        .fill(this::getChartConfig);
    section.setExpanded(true);
    super.createPlotFormatArea(section);
  }

  @Override
  protected void setUpChartConfig(ReportHelper helper, boolean forNewChart) {
    super.setUpChartConfig(helper, forNewChart);
    // Axis titles and Y format are set only for a new chart; for an existing chart, the config set
    // up by super is left as it is.
    if (forNewChart) {
      var attrName = getAttrName(helper, true);
      var format = getNumericFormat(helper);
      var type = getType(helper);
      // The Y-axis title is built the same way as the single-series name in createData.
      var yAxis = type == null ? attrName : type.fullName + " " + attrName;
      getChartConfig().setAxesTitles(new Pair<>("Stage", yAxis));
      getChartConfig().setNumericFormatY(format);
    }
  }

  @Override
  protected StandardXYChartConfig createChartConfig(String key, ReportHelper helper) {
    return new StandardXYChartConfig(key);
  }

  @Override
  protected StandardXYChartConfig createChartConfig(JSChartConfig config) {
    return new StandardXYChartConfig((StandardXYChartConfig) config);
  }

  @Override
  protected StandardXYChartConfig getChartConfig() {
    // The cast relies on both createChartConfig overloads returning StandardXYChartConfig.
    return (StandardXYChartConfig) super.getChartConfig();
  }

}
