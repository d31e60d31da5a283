/*
 * Holds one empty static nested class with an empty no-argument constructor.
 */
package com.dradalia.treeagepro.v200x.importing.readtre.utils;

public class Example1
{
	public static class MarkovCohortTests2
	{
		public MarkovCohortTests2()
		{
		}
	}
}
