/*
 * Shows a title label above a multi-select table that has one checkbox row per CheckedListItem, in
 * list order. Because rows and items share indexes, getSelectedItems maps checked rows back to
 * their items; "selected" in the method names means checked, not highlighted. Each checkbox toggle
 * runs the callback given to the constructor.
 */
package com.dradalia.treeagepro.ui.report.dialogs;

import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public final class CheckedList<ITEM> extends Composite {

	private final Table table;
	/**
	 * Must keep the same order as the table rows; it is kept as passed, without copying.
	 */
	private final List<CheckedListItem<ITEM>> items;

	public CheckedList(Composite parent, String title, List<CheckedListItem<ITEM>> editorRefsAndNames, Runnable onSelectionCallback) {
		super(parent, SWT.NONE);
		this.items = editorRefsAndNames;

		setLayout(GridLayoutFactory.fillDefaults().spacing(2, 2).create());
		new Label(this, SWT.NONE).setText(title);

		this.table = new Table(this, SWT.CHECK|SWT.MULTI|SWT.FULL_SELECTION|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
		this.table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		for (CheckedListItem<ITEM> reportsDefsItem : editorRefsAndNames) {
			TableItem tableItem = new TableItem(table, SWT.NONE);
			tableItem.setText(reportsDefsItem.name);
			tableItem.setChecked(reportsDefsItem.checked);
		}

		// Select mode: if a checkbox was part of selection, check/uncheck all selected checkboxes
		this.table.addSelectionListener(SelectionListener
				.widgetSelectedAdapter(event -> {
					// Only checkbox toggles are handled; plain row clicks are ignored.
					if (event.detail == SWT.CHECK) {
						TableItem column = (TableItem) event.item;
						TableItem[] selection = table.getSelection();
						// Toggling a row inside a multi-row selection copies its new state to
						// every selected row, so when three rows are highlighted and one is
						// checked, all three become checked. A row outside the selection changes
						// alone.
						if (Arrays.asList(selection).contains(column)) {
							for (TableItem i : selection) {
								if (column != i)
									i.setChecked(column.getChecked());
							}
						}
						onSelectionCallback.run();
					}
				}));
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Passes the enabled state on to the table as well.
		table.setEnabled(enabled);
	}

	public List<ITEM> getSelectedItems() {
		return IntStream.range(0, items.size())
				.filter(idx -> table.getItem(idx).getChecked())
				.mapToObj(idx -> items.get(idx).item)
				.toList();
	}

	public int getSelectedCount() {
		return (int) Arrays.stream(table.getItems()).filter(TableItem::getChecked).count();
	}
}
