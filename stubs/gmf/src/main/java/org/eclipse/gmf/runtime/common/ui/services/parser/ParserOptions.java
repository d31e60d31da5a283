// Stand-in for GMF's ParserOptions: the flags handed to a parser
package org.eclipse.gmf.runtime.common.ui.services.parser;

public final class ParserOptions {
	public static final ParserOptions NONE = new ParserOptions(0);

	private final int value;

	public ParserOptions(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}
}
