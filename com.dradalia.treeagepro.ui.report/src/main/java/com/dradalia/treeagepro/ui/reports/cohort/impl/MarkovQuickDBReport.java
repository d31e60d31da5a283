/*
 * Sets up the quick Markov cohort report as a paged tree. It supplies a label provider and a
 * content provider that group result rows into stage items. Its paging provider fetches database
 * rows 100000 at a time and, on requery, reloads the viewer from a fresh result iterator.
 */
package com.dradalia.treeagepro.ui.reports.cohort.impl;

import com.dradalia.treeagepro.ui.reports.impl.CustomPagedTreeColumnsTextReport;
import com.dradalia.treeagepro.ui.reports.impl.ReportPagingProvider;
import com.dradalia.treeagepro.ui.reports.util.ReportHelper;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;

public class MarkovQuickDBReport extends MarkovBaseDBReport {

	int size = 0;

	@Override
	protected IBaseLabelProvider getLabelProvider(ReportHelper rh) {
		return new MarkovQuickDBReportLabelProvider(getDigitTrimmer(0));
	}


	protected ITreeContentProvider getPagedContentProvider(ReportHelper rh) {
		return new MarkovQuickDBReportContentProvider(this, rh);
	}

	
	protected ReportPagingProvider createPagingProvider(
			CustomPagedTreeColumnsTextReport report) {
		return new ReportPagingProvider() {
			public int getDbPageSize() {
				return 100000;
			}
			
			public void requery() {
				getTreeViewer().setInput(getResultIterator(getHelper()));
			}
		};
		
	}

	/**
	 * Each stage item counts as one row for paging.
	 */
	public int getRowsPerItem() {
		return 1;
	}

}
