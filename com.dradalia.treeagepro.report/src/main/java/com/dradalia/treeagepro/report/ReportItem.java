package com.dradalia.treeagepro.report;

/**
 * A value in a report.
 */
public interface ReportItem {

	/**
	 * Get the group index of this item.
	 * By default, this is the {@code index} of this item.
	 * @param index the index of this item
	 * @return the group index of this item
	 */
	default int groupIndex(int index) {
		return index;
	}

	/**
	 * 
	 * @return {@code true} if this is a summary row within a tree
	 */
	default boolean isSummary() {
		return false;
	}

}
