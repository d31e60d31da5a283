/*
 * License modules, each with a fixed number that ModuleCodec reports as its index.
 */
package com.dradalia.license.layout.model;

public enum Module {

	HEALTHCARE(1),
	EXCEL(2),
	EXCEL_CONVERSION(3),
	PART_SA(4),
	TPWEB(5);

	private final int value;

	private Module(int val) {
		value = val;
	}

	public final int getValue() {
		return value;
	}

}
