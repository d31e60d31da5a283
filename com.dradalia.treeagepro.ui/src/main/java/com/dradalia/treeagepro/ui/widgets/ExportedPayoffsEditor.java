/*
 * A checkbox table that lists every payoff from the preferences cache and lets the user tick which
 * ones are exported. The constructor builds one immutable PayoffTableItem per payoff, with its
 * initial tick taken from the M2E-enabled list, and then builds the table and its viewer. After
 * that, the live tick state lives only in the CheckboxTableViewer. getEnabledPayoffs reads that
 * state back as key/value pairs.
 */
package com.dradalia.treeagepro.ui.widgets;

import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.util.Pair;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public final class ExportedPayoffsEditor extends Composite {

	/**
	 * Holds one item per payoff, in the order TreePreferencesUtils.getPayoffs returns them. It
	 * must be filled before createTable runs, because the viewer takes its input from this list.
	 */
	private final List<PayoffTableItem> itemDataList;
	private Table table;
	private TableViewer tableViewer;
	private final TreePreferencesCache tpc;
	private static final String COLUMN_ENABLED = "Enabled";
	private static final String COLUMN_NAME = "Payoff";

	/**
	 * Holds only the starting state of a row. The enabled flag is never updated, so the current
	 * tick must be read from the viewer instead.
	 */
	private static final class PayoffTableItem {
		private final boolean enabled;
		private final int payoffNum;

		public PayoffTableItem(final int payoffNum, final boolean enabled) {
			this.enabled = enabled;
			this.payoffNum = payoffNum;
		}
	}
	
	public ExportedPayoffsEditor(Composite parent, final TreePreferencesCache mdlPr) {
		
		super(parent, SWT.NONE);
		this.tpc = mdlPr;
		setLayout(new GridLayout());
		setLayoutData(new GridData(GridData.FILL_BOTH));
		List<Integer> m2eEnabledPayoffs = TreePreferencesUtils.getM2EEnabledPayoffs(mdlPr);
		// A payoff starts ticked only if its number appears in the M2E-enabled list; for example,
		// payoffs [1,2,3] with enabled [2] give one ticked row, for payoff 2.
		this.itemDataList = TreePreferencesUtils.getPayoffs(mdlPr).stream().map(payoff -> new PayoffTableItem(payoff, m2eEnabledPayoffs.contains(payoff))).collect(Collectors.toList());

		createTable();
	}

	private void createTable() {
		Composite tableComposite = new Composite(this, SWT.NONE);
		tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		TableColumnLayout layout = new TableColumnLayout();
		tableComposite.setLayout(layout);
		table = new Table(tableComposite, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		final String[] columns = { COLUMN_ENABLED, COLUMN_NAME };
		// Column weights of 2 and 4 give the Enabled column one third of the width and the Payoff
		// column two thirds.
		final int[] widths = { 2, 4 };
		for (int i = 0; i < columns.length; i++) {
			final ColumnLayoutData columnLayout = new ColumnWeightData(widths[i]);
			TableColumn column = new TableColumn(table, SWT.NONE);
			layout.setColumnData(column, columnLayout);
			column.setText(columns[i]);
		}

		createTableViewer();
	}
	
	private final class PayoffsLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			PayoffTableItem data = (PayoffTableItem) element;
			// Column 0 gets no text, because the checkbox drawn by SWT.CHECK fills that column.
			if (columnIndex == 1) {
				String displayName = TreePreferencesUtils.getPayoffName(data.payoffNum, tpc);
				// An empty stored name falls back to the number, so payoff 3 with no name shows as
				// "Payoff 3".
				if (displayName.isEmpty()) displayName = "Payoff "+data.payoffNum;
				return displayName;
			}
			return null;
		}
	}

	public List<Pair<String, String>> getEnabledPayoffs() {
		// Produces one pair per row, including unticked rows: the key is "M2EP_" plus the payoff
		// number and the value is "true" or "false" from the viewer's current check state. For
		// example, unticked payoff 2 gives ("M2EP_2", "false").
		return itemDataList.stream().map(item -> new Pair<>("M2EP_" + item.payoffNum, String.valueOf(((CheckboxTableViewer)tableViewer).getChecked(item)))).collect(Collectors.toList());
	}
	
	
	private void createTableViewer() {
		tableViewer = new CheckboxTableViewer(table);
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new PayoffsLabelProvider());
		tableViewer.setInput(itemDataList.toArray());
		((CheckboxTableViewer)tableViewer).setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
			@Override
			public boolean isChecked(Object element) {
				// Seeds each checkbox from the item's initial flag when the viewer shows the row.
				return ((PayoffTableItem) element).enabled;
			}
		});
	}

}
