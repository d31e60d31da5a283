/*
 * Reads the Survival table once, in the constructor, and pivots it into one report row per stage,
 * with one probability column per distinct pair of Markov index and state index.
 * getItemsAndColumns builds both the per-stage items and the state names from one column map, and
 * getColNames and getRows() then read only those lists. Columns follow the order in which each
 * pair first appears, and a stage lacking a pair gets null in that cell.
 */
package com.dradalia.treeagepro.report.markov;

import com.google.common.base.Equivalence;
import com.google.common.collect.ObjectArrays;
import com.google.common.collect.Streams;
import com.dradalia.treeagepro.report.JDBCReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.IterableUtil;
import com.dradalia.treeagepro.util.JDBCUtil;
import com.dradalia.treeagepro.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Report writer for Markov survival data.
 */
public final class MarkovSurvivalReportWriter extends JDBCReportWriter {

  /**
   * One entry per stage, each with probabilities aligned index for index with states.
   */
  private final List<MarkovSurvivalItem> items;
  private final List<String> states;

  public MarkovSurvivalReportWriter(ReportHelper reportHelper) {
    super(reportHelper);

    final var rows = getRows(reportHelper);

    // Both lists come from the same column map, so states.get(i) names probs[i] of every item.
    final var itemsAndColumns = getItemsAndColumns(rows);
    this.items = itemsAndColumns.left();
    this.states = itemsAndColumns.right();
  }

  public List<String> getStates() {
    return states;
  }

  @Override
  protected String getQuery(ReportHelper reportHelper) {
    // Exclude rows with the filtered StateIndex (1 by default).
    String filter = (String) reportHelper.getParameters().getOrDefault("_filter", "1");
    // A non-numeric "_filter" makes parseInt throw NumberFormatException; surrounding spaces are
    // trimmed first. Ordering by Stage keeps each stage's rows together for the grouping step.
    int filterIndex = Integer.parseInt(filter.trim());
    return "SELECT * FROM Survival WHERE StateIndex <> " + filterIndex + " "
        + "ORDER BY Stage, MarkovIndex, StateIndex";
  }

  @Override
  public String[] getColNames() {
    // For example, states [A, B] gives the header [Stage, A, B].
    return ObjectArrays.concat("Stage", states.toArray(String[]::new));
  }

  @Override
  public Stream<List<Object>> getRows() {
    return items.stream().map(item -> {
      var list = new ArrayList<Object>(item.probs.length + 1);
      list.add(item.stage);
      list.addAll(Arrays.asList(item.probs));
      return list;
    });
  }

  private List<MarkovStateProbRow> getRows(ReportHelper reportHelper) {
    return JDBCUtil.resultSetToList(
            () -> getResultSet(reportHelper),
            resultSet -> {
              int stage = resultSet.getInt("Stage");
              int markovIndex = resultSet.getInt("MarkovIndex");
              int stateIndex = resultSet.getInt("StateIndex");
              String stateName = resultSet.getString("State");
              double prob = resultSet.getDouble("Probability");

              return new MarkovStateProbRow(stage, markovIndex, stateIndex, stateName, prob);
            });
  }

  private static Pair<List<MarkovSurvivalItem>, List<String>> getItemsAndColumns(
          List<MarkovStateProbRow> rows
  ) {
    // Maps each distinct (MarkovIndex, StateIndex) pair, with a fixed third value 0, to the first
    // row holding it. The merge keeps the earlier row and LinkedHashMap keeps first-seen order,
    // which fixes both column order and the state name shown.
    var cols =
            rows.stream().collect(
                    Collectors.toMap(
                            row -> new MarkovCohortSummaryReportCommon.MarkovStateTunnelIndex(
                                    row.markovIndex, row.stateIndex, 0),
                            Function.identity(),
                            (a, b) -> a,
                            LinkedHashMap::new));

    var items =
            Streams.stream(
                            IterableUtil.group(
                                    rows,
                                    Equivalence.equals().onResultOf(
                                            (MarkovStateProbRow row) -> row.stage))).map(
                            stageRows -> {
                              // Every row in a group shares one stage, so the first row supplies
                              // it.
                              int stage = stageRows.get(0).stage;

                              // With no merge function, two rows of one stage with the same pair
                              // make toMap throw IllegalStateException.
                              var rowsByIndex =
                                      stageRows.stream().collect(
                                              Collectors.toMap(
                                                      row -> new MarkovCohortSummaryReportCommon.MarkovStateTunnelIndex(
                                                              row.markovIndex,
                                                              row.stateIndex,
                                                              0),
                                                      Function.identity()));

                              // Walks every column key in order, so each array has exactly
                              // cols.size() entries; for example, columns (1,2),(1,3) and a stage
                              // with only (1,3) give [null, p].
                              var probs =
                                      cols.keySet().stream().map(
                                                      id -> {
                                                        var row = rowsByIndex.get(id);
                                                        return (row == null) ? null : row.prob;
                                                      })
                                              .toArray(Double[]::new);

                              return new MarkovSurvivalItem(stage, probs);
                            });

    var states = cols.values().stream().map(row -> row.state);

    return new Pair<>(items.toList(), states.toList());
  }

  public int getStages() {
    // Counts stages as the highest stage plus one, so stages 0 to 9 give 10; with no items it
    // returns 0.
    return items.stream().mapToInt(i -> i.stage + 1).max().orElse(0);
  }

  /**
   * Smallest non-null probability across all items, or 0.0 when there is none; getMaxProb does the
   * same for the largest.
   */
  public double getMinProb() {
    return items.stream()
            .flatMap(i -> Arrays.stream(i.probs))
            .filter(Objects::nonNull)
            .mapToDouble(Double::doubleValue)
            .min()
            .orElse(0.0);
  }

  public double getMaxProb() {
    return items.stream()
            .flatMap(i -> Arrays.stream(i.probs))
            .filter(Objects::nonNull)
            .mapToDouble(Double::doubleValue)
            .max()
            .orElse(0.0);
  }

  @Override
  public String getSheetName() {
    return "Markov Survival";
  }

  private record MarkovSurvivalItem(int stage, Double[] probs) {

  }

  private record MarkovStateProbRow(
          int stage,
          int markovIndex,
          int stateIndex,
          String state,
          double prob
  ) {

  }
}
