package com.dradalia.treeagepro.ui.reports.viewers.config;

/**
 * Note that this differs from ViewerFieldDisplayType in that ViewerFieldDisplayType defines
 * how the data is displayed, while this defines the type of the data itself.
 */
public enum ViewerFieldDataType {
	/**
	 * Each constant selects the IResultIterator getter that getValue uses. A constant without a
	 * case there reads as null.
	 */
	Double,
	String,
	Integer
}
