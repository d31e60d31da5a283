package com.dradalia.license.layout.model;

/**
 * Enum of the license features
 */
public enum Feature {

	/**
	 * Values start at 1 and are what FeatureCodec.indexOf returns.
	 */
	SAVE(1),
	EDIT(2),
	PRINT(3),
	ANALYSIS(4);

	private int value;

	private Feature(int val) {
		value = val;
	}

	public final int getValue() {
		return value;
	}

}
