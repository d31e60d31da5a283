/*
 * Lets the user tick which states to show, in a checkbox table with one row per state. When the
 * dialog opens, each state passed in becomes a Pairing whose flag is true unless the same string
 * is in the disabled list, and the check state provider draws those flags. okPressed copies the
 * ticks back into the pairings by row index. getDisabledList then rewrites the caller's disabled
 * list from the pairings.
 */
package com.dradalia.treeagepro.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public final class ShownStatesDialog extends Dialog
{
	/**
	 * This is the caller's own list object; getDisabledList clears and refills it instead of
	 * making a new one.
	 */
	private final List<String> disabledList;
	private final List<String> statesList;
	private Composite composite;
	private Table table;
	private TableViewer tableViewer;

	/**
	 * Kept in the same order as statesList, which okPressed relies on when it matches rows to
	 * pairings.
	 */
	private final List<Pairing> pairList = new ArrayList<Pairing>();

	public static final class Pairing
	{
		String value;
		boolean enabled;

		private Pairing(String value, boolean enabled)
		{
			this.value = value;
			this.enabled = enabled;
		}
	}

	public ShownStatesDialog(Shell parentShell, List<String> disabled, List<String> markovStates)
	{
		super(parentShell);
		disabledList = disabled;
		statesList = markovStates;
	}

	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Select states to show");
		shell.setSize(400, 400);
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite container = (Composite) super.createDialogArea(parent);
		composite = new Composite(container, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite.setLayout(new GridLayout(2, false));
		createTable();
		tableViewer = new CheckboxTableViewer(table);

		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new StatesLabelProvider());
		populatePairList();
		tableViewer.setInput(pairList);
		((CheckboxTableViewer) tableViewer).setCheckStateProvider(new ICheckStateProvider()
		{
			@Override
			public boolean isChecked(Object element)
			{
				if (element instanceof Pairing)
				{
					return ((Pairing) element).enabled;
				}
				else
				{
					return false;
				}
			}

			@Override
			public boolean isGrayed(Object element)
			{
				return false;
			}
		});
		return container;
	}

	@Override
	protected void okPressed()
	{
		int pairListIndex = 0;
		for (TableItem item : tableViewer.getTable().getItems())
		{
			// Rows map to pairings by position. This holds because ArrayContentProvider keeps the
			// list order and no sorter or filter is set.
			pairList.get(pairListIndex).enabled = item.getChecked();
			pairListIndex++;
		}
		super.okPressed();
	}

	private void createTable()
	{
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		// Replaces the GridLayout set just before this call, so column widths follow the weights
		// below.
		composite.setLayout(tableColumnLayout);
		table = new Table(composite,
				SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);

		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		String[] titles =
		{"Enabled",
		"State"};
		for (int idx = 0; idx < titles.length; idx++)
		{
			// Weights 1 and 2 give the Enabled column one third of the width and the State column
			// two thirds.
			ColumnWeightData columnWeightData = new ColumnWeightData(idx + 1);

			TableColumn tableColumn = new TableColumn(table, SWT.NONE);
			tableColumnLayout.setColumnData(tableColumn, columnWeightData);
			tableColumn.setText(titles[idx]);
		}
	}

	private static final class StatesLabelProvider extends LabelProvider implements ITableLabelProvider
	{
		@Override
		public String getColumnText(Object element, int columnIndex)
		{
			// Column 0 gets no text, so its cell shows only the row's checkbox.
			switch (columnIndex)
			{
				case 1:
					return ((Pairing) element).value;
			}
			return null;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex)
		{
			return null;
		}
	}

	/**
	 * Uses an exact, case-sensitive match: a state found anywhere in the disabled list starts
	 * unchecked, and every other state starts checked.
	 */
	private boolean IsElementEnabled(String element)
	{
		for (String disabled : disabledList)
		{
			if (disabled.equals(element))
			{
				return false;
			}
		}
		return true;
	}

	private void populatePairList()
	{
		for (String markovState : statesList)
		{
			pairList.add(new Pairing(markovState, IsElementEnabled(markovState)));
		}
	}

	/**
	 * Rebuilt only from the pairings, so entries that are not among the states are dropped. For
	 * example, disabled [A, Z] with states [A, B] and no ticks changed gives [A]. If the dialog
	 * area was never created, the list comes back empty.
	 */
	public List<String> getDisabledList()
	{
		disabledList.clear();

		for (Pairing pair : pairList)
		{
			if (!pair.enabled)
			{
				disabledList.add(pair.value);
			}
		}
		return disabledList;
	}

}
