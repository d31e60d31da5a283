/*
 * Paged table form of the custom-column report: a ReportPagingProvider sizes each database page
 * and resets the table input when PagedNavigation moves. fillDataArea creates the navigation
 * before the table, since the page size is read from it.
 */
package com.dradalia.treeagepro.ui.reports.impl;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

abstract public class CustomPagedTableColumnsTextReport extends CustomTableColumnsTextReport {

	/**
	 * The page size is computed on first use and cached, zero meaning not yet computed; with 3
	 * multi-columns and a page size of 50, 150 rows are fetched per page.
	 */
	ReportPagingProvider pagingProvider = new ReportPagingProvider() {
		int size = 0;

		@Override
		public int getDbPageSize() {
			if (size == 0)
				size = rowsPerItem() * pagingProvider.navigation.pageSize;
			return size;
		}

		@Override
		public void requery() {
			tv.setInput(getResultIterator(helper)); // requery with current properties
			autosizeColumns(table);
		}
	};

	/**
	 * Each item takes one row per multi-column, or one row without them.
	 */
	protected int rowsPerItem() {
		return reportConfig.getMultiColumns() != null ? reportConfig.getMultiColumns().size() : 1;
	}

	@Override
	public void fillDataArea(Composite composite, ReportHelper helper) {
		this.helper = helper;
		pagingProvider.navigation = new PagedNavigation(pagingProvider, composite);

		configureDataTrimmers(helper);
		setFields(helper);

		createTable(composite);
		autosizeColumns(table);
	}

	@Override
	protected void createTable(Composite composite) {
		super.createTable(composite);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	}

	@Override
	protected IStructuredContentProvider getContentProvider(ReportHelper helper) {
		return new PagedTreeReportContentProvider(reportConfig, pagingProvider) {
			@Override
			public void createColumns(ITreeReportItem item) {
				CustomPagedTableColumnsTextReport.this.createColumns(item, helper);
				// Columns are resized each time they are rebuilt.
				autosizeColumns(table);
			}
		};
	}

}
