package com.dradalia.treeagepro.ui.reports.montecarlo;

import org.eclipse.emf.common.util.Enumerator;

/**
 * Intermediate representation of an individual row in the summary table.
 *
 */
final class SummaryTableRow {
  // position in tree
  final int stage;
  final int markovIndex;
  final String markovName;
  final int nodeIndex;
  final int stateIndex;
  final String stateName;
  final Enumerator nodeType;

  // probability of reaching the state
  final double probability;
  // state rewards
  final double[] stateRewards;
  // transition rewards
  final double[] transRewards;
  // rewards associated with the stage
  final double[] stageRewards;
  // total rewards
  final double[] totalRewards;
  // tracker values
  final double[] trackers;
  
  /**
   * The arrays are stored as passed, not copied. Later changes to them by the caller show through
   * this row, even though the fields are final.
   */
  SummaryTableRow(int stage, int markovIndex, String markovName, int nodeIndex, int stateIndex, String stateName,
      Enumerator nodeType, double probability, double[] stateRewards,
      double[] transRewards, double[] stageRewards, double[] totalRewards, double[] trackers) {
    this.stage = stage;
    this.markovIndex = markovIndex;
    this.markovName = markovName;
    this.nodeIndex = nodeIndex;
    this.stateIndex = stateIndex;
    this.stateName = stateName;
    this.nodeType = nodeType;
    this.probability = probability;
    this.stateRewards = stateRewards;
    this.transRewards = transRewards;
    this.stageRewards = stageRewards;
    this.totalRewards = totalRewards;
    this.trackers = trackers;
  }
}
