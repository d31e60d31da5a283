/*
 * Offers per-trial clock get and set calls over a parallel trial set and its Markov properties:
 * both return -999 unless a trial set is present and its clock info is non-empty, and otherwise
 * getTrialN_Clock returns NaN and setTrialN_Clock returns the passed value.
 */
package com.dradalia.treeagepro.analysis.montecarlo;

import com.dradalia.treeagepro.analysis.markov.microsimulation.ParallelTrialMarkovProperties;
import com.dradalia.treeagepro.analysis.markov.microsimulation.ParallelTrialSet;

public class PythonParallelTrialSet {

    ParallelTrialSet ps;
    ParallelTrialMarkovProperties mp;

    double getTrialN_Clock(int n) {
        if (ps != null && !mp.getClockInfo().isEmpty()) {
            return Double.NaN;
        } else {
            return -999;
        }
    }

    double setTrialN_Clock(int n, double value) {
        if (ps != null && !mp.getClockInfo().isEmpty()) {
            double previous = Double.NaN;
            return value;
        } else {
            return -999;
        }
    }
}
