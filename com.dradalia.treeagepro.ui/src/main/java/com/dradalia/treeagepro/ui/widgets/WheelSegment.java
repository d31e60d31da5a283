package com.dradalia.treeagepro.ui.widgets;

/**
 * One segment of the probability wheel: the branch at a position under the node, its name and its
 * probability, and the cumulative end angle (alpha, in radians) that Wheel works out and drags.
 */
public class WheelSegment {
	private final int index;
	private final String name;
	private double prob;
	private double alpha;

	public WheelSegment(int index, String name, double prob) {
		this.index = index;
		this.name = name;
		this.prob = prob;
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public double getProb() {
		return prob;
	}

	public void setProb(double prob) {
		this.prob = prob;
	}

	public double getAlpha() {
		return alpha;
	}

	public void setAlpha(double alpha) {
		this.alpha = alpha;
	}
}
