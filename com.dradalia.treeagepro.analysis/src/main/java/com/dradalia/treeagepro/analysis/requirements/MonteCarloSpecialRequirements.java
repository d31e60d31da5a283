/*
 * Declares an empty public class with no fields or methods.
 */
package com.dradalia.treeagepro.analysis.requirements;

public class MonteCarloSpecialRequirements
	{
	}
