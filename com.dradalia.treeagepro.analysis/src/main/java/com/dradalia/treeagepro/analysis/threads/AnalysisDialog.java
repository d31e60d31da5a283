/*
 * Declares an empty public class with no fields or methods.
 */
package com.dradalia.treeagepro.analysis.threads;

public class AnalysisDialog
	{
	}
