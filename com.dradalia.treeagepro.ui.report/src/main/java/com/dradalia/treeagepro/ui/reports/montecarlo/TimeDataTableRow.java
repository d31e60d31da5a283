/*
 * Holds one row of the time data table: a node visit identified by trial, stage and time, with the
 * node's parent, label and type, its payoff values and its tracker values.
 */
package com.dradalia.treeagepro.ui.reports.montecarlo;

import org.eclipse.emf.common.util.Enumerator;

/**
 * A row in the time data table.
 *
 */
final class TimeDataTableRow {
  // identification information
  final int trial;
  final int stage;
  final double time;
  final int nodeIndex;
  /**
   * Boxed so that it can hold null, unlike nodeIndex.
   */
  final Integer parentNodeIndex;
  final String nodeLabel;
  final Enumerator nodeType;
  
  // payoff information
  final double []values[];
  
  // tracker values
  final double[] trackers;
  
  TimeDataTableRow(int trial, int stage, double time, int nodeIndex, Integer parentNodeIndex, String nodeLabel, Enumerator nodeType, double[][] values, double[] trackers) {
    this.trial = trial;
    this.stage = stage;
    this.time = time;
    this.nodeIndex = nodeIndex;
    this.parentNodeIndex = parentNodeIndex;
    this.nodeLabel = nodeLabel;
    this.nodeType = nodeType;
    // Declared with mixed bracket syntax but is a plain double[][]; the constructor stores the
    // caller's array reference directly.
    this.values = values;
    this.trackers = trackers;
  }
}
