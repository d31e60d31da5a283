/*
 * Reads and writes per-trial clock and named tracker values, each addressed by an integer index.
 */
package com.dradalia.treeagepro.parser;

public interface ParallelTrials {
	double getTrialN_Clock(int varidx);

	double setTrialN_Clock(int varidx, double time);

	double getTrialNTracker(int varidx, String trackerName);

	double setTrialNTracker(int varidx, String trackerName, double n);
}
