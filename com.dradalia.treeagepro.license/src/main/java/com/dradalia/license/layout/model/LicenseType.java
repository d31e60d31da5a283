/*
 * Kinds of license, each with a fixed number that LicenseTypeCodec reports as its index.
 */
package com.dradalia.license.layout.model;

public enum LicenseType {

	ANNUAL(1),
	NETWORK(2),
	STUDENT(3),
	EVALUATION(4),
	READER(5),
	KILLED(16);

	private int value;

	LicenseType(int val) {
		value = val;
	}

	public final int getValue() {
		return value;
	}

}
