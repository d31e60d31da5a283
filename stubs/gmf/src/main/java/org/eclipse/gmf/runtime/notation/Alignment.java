// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): enumeration Alignment
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.common.util.Enumerator;

public enum Alignment implements Enumerator {
	LEFT_LITERAL(0, "Left"),
	RIGHT_LITERAL(1, "Right"),
	CENTER_LITERAL(2, "Center"),
	TOP_LITERAL(3, "Top"),
	BOTTOM_LITERAL(4, "Bottom");

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int CENTER = 2;
	public static final int TOP = 3;
	public static final int BOTTOM = 4;

	private final int value;
	private final String literal;

	Alignment(int value, String literal) {
		this.value = value;
		this.literal = literal;
	}

	public static Alignment get(int value) {
		for (Alignment e : values()) {
			if (e.value == value) {
				return e;
			}
		}
		return null;
	}

	public static Alignment get(String literal) {
		for (Alignment e : values()) {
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
