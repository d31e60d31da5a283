// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): enumeration TextAlignment
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.common.util.Enumerator;

public enum TextAlignment implements Enumerator {
	LEFT_LITERAL(0, "Left"),
	CENTER_LITERAL(1, "Center"),
	RIGHT_LITERAL(2, "Right");

	public static final int LEFT = 0;
	public static final int CENTER = 1;
	public static final int RIGHT = 2;

	private final int value;
	private final String literal;

	TextAlignment(int value, String literal) {
		this.value = value;
		this.literal = literal;
	}

	public static TextAlignment get(int value) {
		for (TextAlignment e : values()) {
			if (e.value == value) {
				return e;
			}
		}
		return null;
	}

	public static TextAlignment get(String literal) {
		for (TextAlignment e : values()) {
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
