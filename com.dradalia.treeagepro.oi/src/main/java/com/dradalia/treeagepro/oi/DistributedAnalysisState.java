package com.dradalia.treeagepro.oi;

/**
 * Lifecycle of one distributed analysis run, from FREE to a final ERROR or FINISHED.
 */
public enum DistributedAnalysisState {

//states:
  FREE,      /// < nothing to do and initiated yet
  INIT,    /// < initialized and legal to run it starts automatically
  EXECUTED,       /// < started
  ERROR,             /// < finished with an error and we don't try again
  FINISHED        /// < finished successfully

}
