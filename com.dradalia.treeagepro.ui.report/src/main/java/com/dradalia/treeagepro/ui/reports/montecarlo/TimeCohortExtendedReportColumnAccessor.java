/*
 * Builds the ordered column list for a time-based Markov cohort report whose rows are
 * TimeCohortExtendedReportItem objects. Three leading columns (state/transition, stage or time,
 * cohort) come first. Each payoff then adds a per-stage column and a cumulative column, and each
 * tracker adds one column. Every column also carries a group counter, which advances after the
 * leading block, after each payoff pair and after each tracker. Cumulative and tracker cells are
 * filled only for SUMMARY items; every other row shows them blank.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import static com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType.REGULAR;
import static com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType.SUMMARY;
import static com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.ColumnGroup.LEFT;
import static com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.ColumnGroup.TRACKER;
import static com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.getFormat;

import com.dradalia.treeagepro.core.util.NumericFormatInfo;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportColumn;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportColumnAccessor;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortReportExtraPayoffColumn;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.List;
import java.util.stream.Stream;

final class TimeCohortExtendedReportColumnAccessor extends MarkovCohortReportColumnAccessor<TimeCohortExtendedReportItem> {
  private final List<Integer> payoffs;
  private final List<String> trackerNames;
  /**
   * When true, the second column is headed "Time" instead of "Stage".
   */
  private final boolean des;

  TimeCohortExtendedReportColumnAccessor(ReportHelper rh, List<Integer> numPayoffs, List<String> trackerNames, boolean des, boolean showProb) {
    super(rh, showProb);

    this.payoffs = numPayoffs;
    this.trackerNames = trackerNames;
    this.des = des;
  }

  @Override
  public List<MarkovCohortReportColumn<TimeCohortExtendedReportItem>> columns() {
    TreePreferencesCache treePrefsHelper = helper.getTreePreferences();
    final NumericFormatting nfh = treePrefsHelper.getNumericFormattingHelper();
    // Group counter shared by related columns. For example, 2 payoffs and 1 tracker give counters
    // 0,0,0 for the leading columns, 1,1 and 2,2 for the payoff pairs, and 3 for the tracker.
    int independentCtr = 0;
    Stream.Builder<MarkovCohortReportColumn<TimeCohortExtendedReportItem>> columns = Stream.builder();
    
    columns.add(new MarkovCohortReportColumn<TimeCohortExtendedReportItem>("State/Transition", LEFT, independentCtr, o -> o.node));
    // A null stage marks a summary item, so its cell reads "Summary".
    columns.add(new MarkovCohortReportColumn<TimeCohortExtendedReportItem>(des ? "Time" : "Stage", LEFT, independentCtr, o -> o.stage == null ? "Summary" : Integer.toString(o.stage)));
    columns.add(new MarkovCohortReportColumn<TimeCohortExtendedReportItem>(cohortColumnLabel, LEFT,  independentCtr, o -> {
      // Items without a cohort value show an empty cell.
      if (o.cohort == null) return "";
      return nfh.format(o.cohort, probFormat);
    }));
    independentCtr++;
    
    // Position i in the payoffs list is the index into each item's reward arrays, while num is the
    // payoff's own number, used for its format and heading.
    for (int i : IterableUtil.fromUntil(0, payoffs.size())) {
      int num = payoffs.get(i);
      NumericFormatInfo nfi = getFormat(treePrefsHelper, num);
      // REGULAR items read rewards[i] and all other items read stageRewards[i], so both arrays
      // must have at least as many entries as the payoffs list.
      columns.add(new MarkovCohortReportExtraPayoffColumn<>("%s", num, independentCtr, o -> nfh.format(o.itemType == REGULAR ? o.rewards[i] : o.stageRewards[i], nfi)));
      // The cumulative value comes from totalRewards and is shown only on SUMMARY items.
      columns.add(new MarkovCohortReportExtraPayoffColumn<>("Cum\n%s", num, independentCtr, 
        o -> o.itemType == SUMMARY ? nfh.format(o.totalRewards[i], nfi) : ""));
      independentCtr++;
    }
    
    for (int i : IterableUtil.fromUntil(0, trackerNames.size())) {
      String name = trackerNames.get(i);
      // Tracker values use formatVar rather than a payoff-specific format, and each index i must
      // fall within the item's trackers array.
      columns.add(new MarkovCohortReportColumn<TimeCohortExtendedReportItem>("Tracker\n".concat(name), TRACKER, independentCtr, o -> o.itemType == SUMMARY ? nfh.formatVar(o.trackers[i]) : ""));
      independentCtr++;
    } 

    // The builder keeps insertion order, so the column order is the order of the add calls above.
    return columns.build().toList();
  }
}
