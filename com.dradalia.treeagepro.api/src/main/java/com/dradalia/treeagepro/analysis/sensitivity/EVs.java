/*
 * A table of doubles with one row per index and one column per payoff, where setEV writes column
 * 0. getNumberOfPayoffs reads row 0, so it throws when size is zero.
 */
package com.dradalia.treeagepro.analysis.sensitivity;

public class EVs {
	private final double[][] values;

	public EVs(int size, int payoffsCount) {
		values = new double[size][payoffsCount];
	}

	public void setEV(int index, double value) {
		values[index][0] = value;
	}

	public void setPayoff(int index, int payoffIndex, double value) {
		values[index][payoffIndex] = value;
	}

	public double getPayoff(int index, int payoffIndex) {
		return values[index][payoffIndex];
	}

	public int getNumberOfPayoffs() {
		return values[0].length;
	}

}
