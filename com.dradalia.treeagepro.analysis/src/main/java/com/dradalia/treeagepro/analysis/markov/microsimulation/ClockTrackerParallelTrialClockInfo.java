/*
 * Supplies the clock for parallel microsimulation trials from a tracker. The live value is read
 * from and written to the tracker itself, while per-trial values are kept in the temporary
 * parallel data under this tracker's index. There is no separate event clock, so the event getter
 * returns empty and the event setter throws.
 */
package com.dradalia.treeagepro.analysis.markov.microsimulation;

import com.google.common.base.Preconditions;
import com.dradalia.treeagepro.identifiers.TreeTracker;

import gnu.trove.list.TDoubleList;
import gnu.trove.list.array.TDoubleArrayList;

import java.util.Optional;

final class ClockTrackerParallelTrialClockInfo extends ParallelTrialClockInfo {

	private final TreeTracker clockTracker;
	private final int clockTrackerIndex;

	ClockTrackerParallelTrialClockInfo(int clockTrackerIndex, TreeTracker clockTracker) {
		super(Optional.of(clockTrackerIndex));
		// This check runs after the superclass call, so a negative index is rejected with
		// IllegalArgumentException only after the superclass has already received it.
		Preconditions.checkArgument(clockTrackerIndex >= 0);
		this.clockTrackerIndex = clockTrackerIndex;
		this.clockTracker = clockTracker;
	}

	@Override
	double getClockValue() {
		return clockTracker.getValueRawD();
	}

	@Override
	Optional<Double> getEventClockValue() {
		return Optional.empty();
	}

	@Override
	void setClockValue(double value) {
		clockTracker.setValueRawD(value);
	}

	@Override
	TDoubleList getClockValues(ParallelTrialSetData data, int trialIndex) {
		// Returns the whole per-trial tracker row for this clock's index, given as a double list.
		return TDoubleArrayList.wrap(data.output.getTempParallelData().getTrackers(clockTrackerIndex, trialIndex));
	}

	@Override
	double getClockValue(ParallelTrialSetData data, int trialIndex, int trialRealIndex) {
		return data.output.getTempParallelData().getRawTrackerValue(clockTrackerIndex, trialIndex, trialRealIndex);
	}

	@Override
	void setClockValue(ParallelTrialSetData data, int trialIndex, int trialRealIndex, double value) {
		data.output.getTempParallelData().setRawTrackerValue(clockTrackerIndex, trialIndex, trialRealIndex, value);
	}

	@Override
	void setEventClockValue(ParallelTrialSetData data, int trialIndex, int trialRealIndex, double value) {
		throw new UnsupportedOperationException();
	}

	@Override
	Optional<Integer> getClockTrackerIndex() {
		return Optional.of(clockTrackerIndex);
	}
}
