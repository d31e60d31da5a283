// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): enumeration Routing
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.common.util.Enumerator;

public enum Routing implements Enumerator {
	MANUAL_LITERAL(0, "Manual"),
	RECTILINEAR_LITERAL(1, "Rectilinear"),
	TREE_LITERAL(2, "Tree");

	public static final int MANUAL = 0;
	public static final int RECTILINEAR = 1;
	public static final int TREE = 2;

	private final int value;
	private final String literal;

	Routing(int value, String literal) {
		this.value = value;
		this.literal = literal;
	}

	public static Routing get(int value) {
		for (Routing e : values()) {
			if (e.value == value) {
				return e;
			}
		}
		return null;
	}

	public static Routing get(String literal) {
		for (Routing e : values()) {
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
