package com.dradalia.treeagepro.util;

/**
 * A double passed by reference: callers hand one in and read back what the callee stored.
 * Only the analysis bundle uses it, so it lives here beside its callers (the package is shared
 * with com.dradalia.treeagepro.api).
 */
public final class DoubleRef {

	private double value;

	private DoubleRef(double value) {
		this.value = value;
	}

	public static DoubleRef newDoubleRef() {
		return new DoubleRef(0.0);
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

}
