package com.dradalia.treeagepro.ui.reports.viewers.config;

/**
 * Note that this differs from ViewerFieldDataType in that ViewerFieldDisplayType defines
 * how the data is displayed, while ViewerFieldDataType defines the type of the data itself.
 */
public enum ViewerFieldDisplayType {
	/**
	 * ViewerFieldConfig starts every field at Standard and only stores this value. setDisplayType
	 * changes it.
	 */
	Standard, //default display type
	Hidden,
	MultiColumn, // represents a "parent" multicolumn
    MultiColumnIndexHeader,
	MultiColumnValue, //represents a value column for a multicolumn
}
