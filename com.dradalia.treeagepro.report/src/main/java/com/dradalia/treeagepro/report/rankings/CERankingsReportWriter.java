/*
 * Builds the cost-effectiveness rankings sheet from the CERankingsStrategies that the analysis
 * stored in the report's data provider parameters. Header and cells follow one fixed order: the
 * fixed cost-effectiveness columns, an optional C/E column, one column per extra payoff, then the
 * tracker columns. getColNames and fillCategory must therefore stay in step. Rows are four
 * categories concatenated, each tagged with its label in the first column.
 */
package com.dradalia.treeagepro.report.rankings;

import com.google.common.collect.Streams;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.rankings.CERankingsStrategies.CERankingsStrategy;
import com.dradalia.treeagepro.report.util.ReportHelper;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.List;
import java.util.stream.Stream;

public final class CERankingsReportWriter implements ReportWriter {

  private final CERankingsStrategies strategies;

  private final TreePreferencesCache prefs;
  private final boolean includeCE;

  public CERankingsReportWriter(ReportHelper helper) {
    strategies = CERankingsStrategies.get(helper);
    prefs = helper.getDataContextInput().getTreePreferences();
    // Read once at construction, so the header and every row agree on whether the C/E column
    // exists.
    includeCE = prefs.getBoolean("showAverageCE");
  }

  @Override
  public String[] getColNames() {
    Stream.Builder<String> builder = Stream.builder();

    builder.add("Category");
    builder.add("Dominance");
    builder.add("Strategy");
    builder.add("Cost");
    builder.add("Incr Cost");
    builder.add("Eff");
    builder.add("Incr Eff");
    builder.add("ICER");
    builder.add("NMB");
    if (includeCE) {
      builder.add("C/E");
    }

    var extraPayoffs = TreePreferencesUtils.getExtraPayoffs(prefs);
    for (int i = 0; i < extraPayoffs.size(); i++) {
      // A payoff without a configured name falls back to "Payoff " plus its number, for example
      // "Payoff 3".
      builder.add(prefs.getPayoffName(extraPayoffs.get(i), "Payoff " + extraPayoffs.get(i)));
    }

    strategies.trackerNames().forEach(builder::add);

    return builder.build().toArray(String[]::new);
  }

  @Override
  public Stream<List<Object>> getRows() {
    // getCEExcludingDominatedStrategies returns an empty list when nothing was dominated. In that
    // case the all category is labelled "All (no dominance)", and the excluding-dominated category
    // adds no rows.
    String strName =
        strategies.excludingDominatedStrategies().isEmpty()
            ? "All (no dominance)"
            : "All";

    // A category with an empty list adds no rows. This happens, for example, to the
    // common-baseline category when its preference is off.
    return Streams.concat(
        fillCategory(
            "Excluding dominated", strategies.excludingDominatedStrategies(), false),
        fillCategory(strName, strategies.allStrategies(), false),
        fillCategory(
            "All referencing common baseline", strategies.commonBaselineStrategies(), false),
        fillCategory(
            "All by increasing effectiveness", strategies.increasingEffectivenessStrategies(), true));
  }

  private Stream<List<Object>> fillCategory(
      String label, List<CERankingsStrategy> list, boolean forceBlankIncremental) {
    return IterableUtil.mapListWithIndex(
            list,
            (strategy, index) -> {
              Stream.Builder<Object> row = Stream.builder();
              // The first row of a category has no incremental values
              boolean clearIncrVals = index == 0 || forceBlankIncremental;

              row.add(label);
              row.add(strategy.subset());
              row.add(strategy.name());
              row.add(strategy.cost());
              // Blanked cells are empty strings rather than numbers, so these columns mix String
              // and Double values.
              row.add(clearIncrVals ? "" : strategy.incrCost());
              row.add(strategy.eff());
              row.add(clearIncrVals ? "" : strategy.incrEff());
              row.add(clearIncrVals ? "" : strategy.icer());
              row.add(strategy.nmb());

              if (includeCE) {
                row.add(strategy.costEff());
              }
              for (double extraVal : strategy.extraValues()) {
                row.add(extraVal);
              }

              // convertCEStrategy always passes null trackers, so rows built from it carry no
              // tracker cells.
              if (strategy.trackers() != null) {
                for (var val : strategy.trackers()) {
                  row.add(val);
                }
              }
              return row.build().toList();
            })
        .stream();
  }
}
