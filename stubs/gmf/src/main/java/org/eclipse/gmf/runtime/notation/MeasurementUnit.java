// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): enumeration MeasurementUnit
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.common.util.Enumerator;

public enum MeasurementUnit implements Enumerator {
	HIMETRIC_LITERAL(0, "Himetric"),
	PIXEL_LITERAL(1, "Pixel");

	public static final int HIMETRIC = 0;
	public static final int PIXEL = 1;

	private final int value;
	private final String literal;

	MeasurementUnit(int value, String literal) {
		this.value = value;
		this.literal = literal;
	}

	public static MeasurementUnit get(int value) {
		for (MeasurementUnit e : values()) {
			if (e.value == value) {
				return e;
			}
		}
		return null;
	}

	public static MeasurementUnit get(String literal) {
		for (MeasurementUnit e : values()) {
			if (e.literal.equals(literal)) {
				return e;
			}
		}
		return null;
	}

	@Override
	public int getValue() {
		return value;
	}

	@Override
	public String getName() {
		return literal;
	}

	@Override
	public String getLiteral() {
		return literal;
	}

	@Override
	public String toString() {
		return literal;
	}
}
