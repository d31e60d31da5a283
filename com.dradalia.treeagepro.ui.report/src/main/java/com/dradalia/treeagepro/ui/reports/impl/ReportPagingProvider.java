package com.dradalia.treeagepro.ui.reports.impl;

import org.eclipse.birt.core.exception.BirtException;
import org.eclipse.birt.data.engine.api.IResultIterator;

/**
 * Joins a paged report to its navigation bar, which the report sets once it has built it.
 */
public abstract class ReportPagingProvider implements RefreshableReport {

	public PagedNavigation navigation;

	/**
	 * The number of rows of the result: the rows already read plus those left, which this reads to
	 * the end.
	 */
	public int getNumberOfRows(IResultIterator iterator) {
		int rows = 0;
		try {
			rows = Math.max(iterator.getRowIndex() + 1, 0);
			while (iterator.next()) {
				rows++;
			}
		} catch (BirtException e) {
			// the rows counted so far
		}
		return rows;
	}
}
