/*
 * Writes the plain rankings sheet from stored RankingsStrategies. Each row holds rank, name, value
 * and incremental value, then one cell per extra payoff, then the tracker values. When no rankings
 * were stored, the header keeps its fixed and payoff columns, drops the tracker columns, and no
 * rows are written.
 */
package com.dradalia.treeagepro.report.rankings;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportWriter;
import com.dradalia.treeagepro.report.util.ReportHelper;

import java.util.List;
import java.util.stream.Stream;

public final class RankingsReportWriter implements ReportWriter {

  private final ReportHelper helper;
  private final RankingsStrategies strategies;

  public RankingsReportWriter(ReportHelper helper) {
    this.helper = helper;
    strategies = RankingsStrategies.get(helper);
  }

  @Override
  public String[] getColNames() {
    Stream.Builder<String> builder = Stream.builder();

    builder.add("Rank");
    builder.add("Strategy");
    builder.add("Value");
    builder.add("Incremental Value");

    // Preferences are read on each call. The payoff cells come from convertStrategy using the same
    // getExtraPayoffs list, so headers and cells match only while the preferences are unchanged
    // between analysis and writing.
    TreePreferencesCache prefs = helper.getDataContextInput().getTreePreferences();

    List<Integer> extraPayoffs = TreePreferencesUtils.getExtraPayoffs(prefs);

    for (int i = 0; i < extraPayoffs.size(); i++) {
      builder.add(prefs.getPayoffName(extraPayoffs.get(i), "Payoff " + extraPayoffs.get(i)));
    }

    if (strategies != null) {
      strategies.trackerNames().forEach(builder::add);
    }
    return builder.build().toArray(String[]::new);
  }

  @Override
  public Stream<List<Object>> getRows() {
    // Without stored rankings the sheet has a header but no rows.
    if (strategies == null) {
      return Stream.empty();
    }

    return strategies
        .strategies()
        .stream()
        .map(
            item -> {
              Stream.Builder<Object> row = Stream.builder();
              row.add(item.rank());
              row.add(item.name());
              row.add(item.value());
              row.add(item.incrValue());
              for (double extraVal : item.extraValues()) {
                row.add(extraVal);
              }
              // convertStrategy always leaves trackers null, so rows built from it carry no
              // tracker cells.
              if (item.trackers() != null) {
                for (var val : item.trackers()) {
                  row.add(val);
                }
              }
              return row.build().toList();
            });
  }
}
