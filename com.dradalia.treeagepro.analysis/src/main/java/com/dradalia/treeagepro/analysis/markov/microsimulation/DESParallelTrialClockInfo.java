/*
 * Supplies the clock for parallel discrete-event trials from two keywords, total time and event
 * time. Per-trial copies are kept in the trial set data, indexed by the real trial index, and the
 * trial index argument goes unused by every method here. The optional clock tracker index is only
 * passed on to the superclass.
 */
package com.dradalia.treeagepro.analysis.markov.microsimulation;

import com.dradalia.treeagepro.identifiers.TreeSpecialKeywordDouble;

import gnu.trove.list.TDoubleList;

import java.util.Optional;

final class DESParallelTrialClockInfo extends ParallelTrialClockInfo {

	private final TreeSpecialKeywordDouble totalTime;
	private final TreeSpecialKeywordDouble eventTime;

	DESParallelTrialClockInfo(TreeSpecialKeywordDouble totalTime, TreeSpecialKeywordDouble eventTime,
	                          Optional<Integer> clockTrackerIndex) {
		super(clockTrackerIndex);
		this.totalTime = totalTime;
		this.eventTime = eventTime;
	}

	@Override
	double getClockValue() {
		return totalTime.getValueRawD();
	}

	@Override
	Optional<Double> getEventClockValue() {
		return Optional.of(eventTime.getValueRawD());
	}

	@Override
	double getClockValue(ParallelTrialSetData data, int trialIndex, int trialRealIndex) {
		return data.getTotalTime(trialRealIndex);
	}

	@Override
	void setClockValue(double value) {
		totalTime.setValueRawD(value);
	}

	@Override
	void setClockValue(ParallelTrialSetData data, int trialIndex, int trialRealIndex, double value) {
		data.setTotalTime(trialRealIndex, value);
	}

	@Override
	void setEventClockValue(ParallelTrialSetData data, int trialIndex, int trialRealIndex, double value) {
		data.setEventTime(trialRealIndex, value);
	}

	@Override
	TDoubleList getClockValues(ParallelTrialSetData data, int trialIndex) {
		// Returns the full total-time list for the set rather than a slice for the given trial
		// index.
		return data.totalTime;
	}
}
