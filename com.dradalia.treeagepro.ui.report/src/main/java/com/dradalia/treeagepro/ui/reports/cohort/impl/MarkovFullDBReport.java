/*
 * Full Markov database report with one row per item. Its settings are built lazily and the same
 * instance is given to both the label and content providers. Its paging provider uses a large
 * database page and requeries by replacing the tree's input with a fresh result iterator.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.impl.CustomPagedTreeColumnsTextReport;
import com.dradalia.treeagepro.ui.reports.impl.ReportPagingProvider;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class MarkovFullDBReport extends MarkovBaseDBReport {

	private MarkovFullReportSettings	settings;

	/* return 1 as we have one line of data */
	@Override
	protected int rowsPerItem(ReportHelper helper) {
		return 1;
	}

	public MarkovFullReportSettings getSettings() {
		// Built from getHelper on first call, so the helper must already be set, as
		// createTreeViewer does first.
		if (settings == null) {
			settings = new MarkovFullReportSettings(getHelper());
		}
		return settings;
	}

	@Override
	protected IBaseLabelProvider getLabelProvider(ReportHelper helper) {
		// Label and content providers share one settings instance.
		return MarkovFullDBReportLabelProvider.createLabelProvider(helper, getSettings(), getDigitTrimmer(0));
	}
	
	@Override
	protected ITreeContentProvider getPagedContentProvider(ReportHelper helper) {
		return new MarkovFullDBReportContentProvider(this, helper, getSettings());
	}

	@Override
	protected ReportPagingProvider createPagingProvider(CustomPagedTreeColumnsTextReport report) {
		ReportPagingProvider ret = new ReportPagingProvider() {

			@Override
			public int getDbPageSize() {
				// Rows fetched per database page.
				return 100000;
			}

			@Override
			public void requery() {
				// Requery replaces the tree input with a new iterator built from the current
				// helper.
				MarkovFullDBReport.this.getTreeViewer()
						.setInput(MarkovFullDBReport.this.getResultIterator(MarkovFullDBReport.this.getHelper()));
			}
		};
		return ret;
	}
	
	public int getRowsPerItem() {
		return 1;
	}

}
