/*
 * Provides one shared options object whose error silencing is always off.
 */
package com.dradalia.treeagepro.analysis.parser.internal;

public class ParserOptions
{
	public static final ParserOptions INSTANCE = new ParserOptions();

	ParserOptions()
	{
	}

	public boolean isSilenceErrors()
	{
		return false;
	}
}
