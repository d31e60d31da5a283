/*
 * Shows report rows in a virtual SWT table driven by a JFace TableViewer, with the comparator,
 * content provider, label provider and result iterator supplied by the class hierarchy.
 * fillDataArea has to run first, because it stores the helper and creates the table and viewer.
 * requery and refresh then reuse that same table and viewer. requery rebuilds the providers and
 * input on the existing widgets, while refresh only redraws the items that are already loaded.
 */
package com.dradalia.treeagepro.ui.reports.impl;

import com.dradalia.treeagepro.ui.reports.util.ReportHelper;
import com.dradalia.treeagepro.util.StringUtil;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * An abstract base class for text based reports that show only specified
 * columns.
 */
public abstract class CustomTableColumnsTextReport extends
		CustomColumnsTextReport {

	protected TableViewer tv;
	protected Table table;

	@Override
	public void fillDataArea(Composite parent,
			ReportHelper helper) {
		// The helper is stored before createTable runs, because createTable reads this field to
		// build the content provider and the result iterator.
		this.helper = helper;
		parent.setLayout(new FillLayout());
		configureDataTrimmers(helper);
		setFields(helper);
		createTable(parent);
		// Columns can only be autosized after createTable has assigned the table field.
		autosizeColumns(table);
	}

	@Override
	public void requery(ReportHelper helper) {
		this.helper = helper;
		// The old rows, input, providers and columns are all discarded before new providers are
		// installed, so nothing from the previous query stays visible.
		table.removeAll();
		table.clearAll();
		tv.setInput(null);
		tv.getContentProvider().dispose();
		tv.getLabelProvider().dispose();
		for (TableColumn tc : table.getColumns()) {
			tc.dispose();
		}

		// The trimmers are reconfigured from the new helper before the comparator, providers and
		// input are rebuilt.
		configureDataTrimmers(helper);

		tv.setComparator(getComparator());
		tv.setContentProvider(getContentProvider(helper));
		tv.setLabelProvider(getLabelProvider());
		tv.setInput(getResultIterator(helper));
	}

	@Override
	public void refresh(ReportHelper helper) {
		// updates each item and its children directly from the SWT table items
		for (TableItem ti : table.getItems()) {
			if (ti == null)
				break;
			TreeReportItem tri = (TreeReportItem) ti.getData();
			if (tri == null)
				break;
			// Passing null as the property list makes the viewer redraw every label of the
			// element, without fetching the input again.
			tv.update(tri, null);
			for (Object o : tri.children.values()) {
				tv.update(o, null);
			}
		}
	}

	protected void createTable(Composite parent) {
		// With SWT.VIRTUAL, table items are created only when they are needed for display.
		table = new Table(parent, SWT.VIRTUAL | SWT.BORDER);

		table.setHeaderVisible(true);
		table.setLinesVisible(tableLinesVisible());

		tv = new TableViewer(table);
		tv.setComparator(getComparator());
		tv.setContentProvider(getContentProvider(helper));
		tv.setLabelProvider(getLabelProvider());
		tv.setInput(getResultIterator(helper));
	}

	/**
	 * A hook that subclasses can override to show grid lines; by default they are hidden.
	 */
	protected boolean tableLinesVisible() {
		return false;
	}

	protected abstract void setFields(ReportHelper helper);

	@Override
	protected void createColumn(String name, int column) {
		// An existing index is left unchanged. For example, with three columns, createColumn(n, 1)
		// returns at once, while createColumn(n, 3) inserts a new fourth column at index 3.
		if (column < table.getColumnCount() && table.getColumn(column) != null) {
			// already exists, don't add
			return;
		}

		TableColumn col = new TableColumn(table, SWT.NONE, column);
		col.setText(StringUtil.nz(name));
		col.setResizable(true);
		// Each new column starts at a fixed width of 100.
		col.setWidth(100);

	}

}
