// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): enumeration LineType
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.common.util.Enumerator;

public enum LineType implements Enumerator {
	SOLID_LITERAL(0, "Solid"),
	DASH_LITERAL(1, "Dash"),
	DOT_LITERAL(2, "Dot"),
	DASH_DOT_LITERAL(3, "DashDot"),
	DASH_DOT_DOT_LITERAL(4, "DashDotDot");

	public static final int SOLID = 0;
	public static final int DASH = 1;
	public static final int DOT = 2;
	public static final int DASH_DOT = 3;
	public static final int DASH_DOT_DOT = 4;

	private final int value;
	private final String literal;

	LineType(int value, String literal) {
		this.value = value;
		this.literal = literal;
	}

	public static LineType get(int value) {
		for (LineType e : values()) {
			if (e.value == value) {
				return e;
			}
		}
		return null;
	}

	public static LineType get(String literal) {
		for (LineType e : values()) {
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
