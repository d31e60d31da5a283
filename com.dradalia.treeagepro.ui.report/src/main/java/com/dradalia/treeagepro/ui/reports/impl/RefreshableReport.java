package com.dradalia.treeagepro.ui.reports.impl;

/**
 * A report shown a page at a time by PagedNavigation.
 */
public interface RefreshableReport {

	/**
	 * The number of result rows on one page.
	 */
	int getDbPageSize();

	/**
	 * Shows the page that the navigation now points at.
	 */
	void requery();
}
