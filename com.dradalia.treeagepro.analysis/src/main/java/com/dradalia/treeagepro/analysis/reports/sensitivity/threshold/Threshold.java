package com.dradalia.treeagepro.analysis.reports.sensitivity.threshold;

/**
 * One threshold point: where strategies i and j (strategy indices) cross, at x (first variable)
 * and y (second variable, or the value there for one-way analyses).
 */
public class Threshold {

	public int i;
	public int j;
	public double x;
	public double y;
	/** Graph edge the point lies on; null until the line fixer works it out. */
	public ThresholdList.Edge edge;
	/** Name of the strategy that is optimal up to this point. */
	public String optUpToS;

	public Threshold(int i, int j, double x, double y) {
		this.i = i;
		this.j = j;
		this.x = x;
		this.y = y;
	}

}
