/*
 * Abstract base for getting and setting a clock value, either the current one or one stored per
 * trial and patient in a ParallelTrialSetData, plus an optional event clock; subclasses supply the
 * storage, while this class only keeps an optional tracker index.
 */
package com.dradalia.treeagepro.analysis.markov.microsimulation;

import gnu.trove.list.TDoubleList;

import java.util.Optional;

abstract class ParallelTrialClockInfo {
    /**
     * Empty when no clock tracker index was given; returned unchanged by getClockTrackerIndex.
     */
    private final Optional<Integer> clockTrackerIndex;

    ParallelTrialClockInfo(Optional<Integer> clockTrackerIndex) {
        this.clockTrackerIndex = clockTrackerIndex;
    }

    abstract double getClockValue();

    abstract Optional<Double> getEventClockValue();

    abstract double getClockValue(ParallelTrialSetData parallelTrialSetData, int trial, int patient);

    abstract void setClockValue(double v);

    abstract void setClockValue(ParallelTrialSetData parallelTrialSetData, int trial, int patient, double v);

    abstract void setEventClockValue(ParallelTrialSetData parallelTrialSetData, int trial, int patient, double v);

    abstract TDoubleList getClockValues(ParallelTrialSetData parallelTrialSetData, int trial);

    Optional<Integer> getClockTrackerIndex() {
        return clockTrackerIndex;
    }
}
