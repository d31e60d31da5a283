package com.dradalia.treeagepro.analysis.markov;

import com.google.common.collect.Lists;
import com.dradalia.treeagepro.core.analysis.EVStore;
import com.dradalia.treeagepro.core.analysis.SimpleEVStore;

import java.util.LinkedList;

/**
 * store some temporary values that we only need during the calculation of the markov model
 * 
 */
public class MarkovStateCache {
	/** cost of cycle, eff of cycle, extra values for cycle */
	public final EVStore cycleRewardFullUndiscounted;
	public final EVStore cycleRewardFullDiscounted;
	/** full discounted & undiscounted stats are just for rewards like start up reward, event reward, etc. that affect multiple cycles.
	 * this will be a superset of cycleRewardFulLUndiscounted or just single small piece of it 
	 * */
	public final EVStore stateRewardFullUndiscounted;
	public final EVStore stateRewardFullDiscounted;

	public final EVStore eventRewardFullUndiscounted;
	public final EVStore eventRewardFullDiscounted;
	
	/** can be positive values, negative values, or ZERO */
	public final EVStore stateReward;
	public final EVStore startupReward;
	public final EVStore eventReward;
	public final EVStore startupEventReward;

	/** positive or zero */
	public final EVStore transitionReward;
	/** temp values used in calcReward */
	public final EVStore stageRwd;

	/** the total of all the other rewards for this state */
	public final EVStore totalRwd;
	public final LinkedList<EVStore> cycleRewards;
	/** the sum of the probabilities from parents. Root state has initialProb */
	private double accumProb;
	private double lastStageProb;

	/**
	 * Every store gets the same extraValuesLength, so stores in one cache can be combined element
	 * by element without a length mismatch.
	 */
	public MarkovStateCache(int extraValuesLength) {
		super();
		cycleRewardFullUndiscounted = new SimpleEVStore(extraValuesLength);
		cycleRewardFullDiscounted = new SimpleEVStore(extraValuesLength);
		stateRewardFullUndiscounted = new SimpleEVStore(extraValuesLength);
		stateRewardFullDiscounted = new SimpleEVStore(extraValuesLength);

		eventRewardFullUndiscounted = new SimpleEVStore(extraValuesLength);
		eventRewardFullDiscounted = new SimpleEVStore(extraValuesLength);
		
		stateReward = new SimpleEVStore(extraValuesLength);
		startupReward = new SimpleEVStore(extraValuesLength);
		eventReward = new SimpleEVStore(extraValuesLength);
		startupEventReward = new SimpleEVStore(extraValuesLength);
		transitionReward = new SimpleEVStore(extraValuesLength);
		totalRwd = new SimpleEVStore(extraValuesLength);
		stageRwd = new SimpleEVStore(extraValuesLength);

		cycleRewards = Lists.newLinkedList();
	}

	/**
	 * Returns the value it stores so a caller can assign and use it in one expression.
	 */
	public double setAccumProb(double d) {
		accumProb = d;
		return d;
	}
	
	public double getAccumProb() {
		return accumProb;
	}
	
	public void setLastStageProb(double lastStageProb) {
		this.lastStageProb = lastStageProb;
	}

	public double getLastStageProb() {
		return lastStageProb;
	}

	public double getCost() {
		return totalRwd.getCost();
	}

	public double getEff() {
		return totalRwd.getEff();
	}

	public double getEV() {
		return totalRwd.getEV();
	}
	
	/**
	 * Keeps at most two entries, newest first: getFirst is the current cycle and the next is the
	 * previous one. After three pushes, only the third and second remain.
	 */
	public void pushCycleReward() {
		// only need previous cycle and current cycle
		if (cycleRewards.size() == 2) 
			cycleRewards.removeLast();
		// The new store takes its size from totalRwd, so it matches every other store in this
		// cache.
		cycleRewards.addFirst(new SimpleEVStore(totalRwd.getExtraValuesLength()));
	}
	
	/**
	 * After this, the next push starts the list over with a single entry and no previous cycle.
	 */
	public void resetCycleRewards() {
		cycleRewards.clear();
	}
}
