/*
 * Holds one row of the time cohort extended report: a node label, an optional cohort value and
 * per-payoff and per-tracker arrays. The column accessor reads these arrays by payoff or tracker
 * position.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import com.dradalia.treeagepro.report.markov.MarkovCohortReportItemType;
import com.dradalia.treeagepro.ui.reports.cohort.impl.MarkovCohortReportCommon.MarkovCohortExtendedReportItem;

import org.eclipse.emf.common.util.Enumerator;

final class TimeCohortExtendedReportItem extends MarkovCohortExtendedReportItem<TimeCohortExtendedReportItem> {
  final String node;
  /**
   * Boxed so that it can be null, which gives an empty cohort cell.
   */
  final Double cohort;
  /**
   * Read for REGULAR items, while stageRewards is read for every other item type.
   */
  final double[] rewards;
  final double[] stageRewards;
  final double[] totalRewards;
  final double[] trackers;

  TimeCohortExtendedReportItem(MarkovCohortReportItemType itemType, String modelId,
      Integer cycle, Integer stage, Integer markovIndex,String node, Enumerator type, Double cohort,
      double[] rewards, double[] stageRewards, double[] totalRewards, double[] trackers) {
    // The fifth superclass argument is always passed as null here.
    super(itemType, modelId, cycle, stage, null, type, markovIndex);
    this.node = node;
    this.cohort = cohort;
    this.rewards = rewards;
    this.stageRewards = stageRewards;
    this.totalRewards = totalRewards;
    this.trackers = trackers;
  }
}
