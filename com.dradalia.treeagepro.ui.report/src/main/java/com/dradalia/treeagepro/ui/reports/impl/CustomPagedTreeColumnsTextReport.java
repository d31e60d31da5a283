/*
 * Paged tree report: each page move makes the paging provider call requery, which puts a 1-based
 * row range into the report design parameters, reloads the tree viewer, then removes the range.
 * fillDataArea stores the helper and creates the navigation before createTreeViewer, because that
 * method ends with a requery that reads both. Subclasses supply the label and paged content
 * providers.
 */
package com.dradalia.treeagepro.ui.reports.impl;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.ui.reports.viewers.TextReportViewer;

import java.util.Map;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

abstract public class CustomPagedTreeColumnsTextReport extends TextReportViewer {

	/**
	 * Built in the field initializer through an overridable method, so an override runs before
	 * subclass fields are set; the provider reads helper and navigation only when called.
	 */
	private final ReportPagingProvider pagingProvider = createPagingProvider(this);
	private Tree tree;
	protected TreeViewer treeViewer;

	protected ReportPagingProvider createPagingProvider(CustomPagedTreeColumnsTextReport report) {

		return new ReportPagingProvider() {
			int size = 0;

			@Override
			public int getDbPageSize() {
				// Cached after the first call as rowsPerItem times the navigation page size.
				if (size == 0)
					size = rowsPerItem(helper) * pagingProvider.navigation.pageSize;
				return size;
			}

			@Override
			public void requery() {
				CustomPagedTreeColumnsTextReport.this.requery();
			}
		};
	}

	@SuppressWarnings("unchecked")
	private void requery() {
		Map params = helper.getDataContextInput().getReportParameters()
			.getReportDesignParameters();

		PagedNavigation navigation = pagingProvider.navigation;
		// The range is inclusive and 1-based: pageOffset 2 with pageSize 50 gives rows 101 to 150.
		params.put("_first", navigation.pageOffset * navigation.pageSize + 1);
		params.put("_last", (navigation.pageOffset + 1) * navigation.pageSize);

		// The range stays in the shared parameter map only while the input is set, so later
		// queries see no range.
		treeViewer.setInput(getResultIterator(helper));
		params.remove("_first");
		params.remove("_last");
	}

	protected TreeViewer getTreeViewer() {
		return treeViewer;
	}

	/**
	 * Override when one item takes several rows, so each page fetches that many times more rows.
	 */
	protected int rowsPerItem(ReportHelper helper) {
		return 1;
	}


	private ReportHelper helper;

	protected void createTreeViewer(Composite composite, ReportHelper helper) {

		setHelper(helper);

		tree = new Tree(composite, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.grabExcessVerticalSpace = true;
		data.grabExcessHorizontalSpace = true;
		tree.setLayoutData(data);
		tree.setHeaderVisible(true);
		tree.setLinesVisible(false);

		treeViewer = new TreeViewer(getTree());
		treeViewer.setContentProvider(getContentProvider(helper));
		treeViewer.setLabelProvider(getLabelProvider(helper));
		// Top-level items are expanded to show their children.
		treeViewer.setAutoExpandLevel(2);

		// Loads the first page, so navigation and helper must already be set.
		requery();
	}

	@Override
	public void fillDataArea(Composite composite, ReportHelper helper) {
		this.helper = helper;
		configureDataTrimmers(helper);
		pagingProvider.navigation = new PagedNavigation(pagingProvider, composite);

		createTreeViewer(composite, helper);
		autosizeColumns(treeViewer, tree);
	}

	protected ITreeContentProvider getContentProvider(ReportHelper helper) {
		return getPagedContentProvider(helper);
	}

	abstract protected IBaseLabelProvider getLabelProvider(ReportHelper helper);

	protected void setTree(Tree table) {
		this.tree = table;
	}

	public Tree getTree() {
		return tree;
	}

	public void setHelper(ReportHelper helper) {
		this.helper = helper;
	}

	public ReportPagingProvider getPagingProvider() {
		return pagingProvider;
	}

	abstract protected ITreeContentProvider getPagedContentProvider(ReportHelper helper);

	public ReportHelper getHelper() {
		return helper;
	}
}
