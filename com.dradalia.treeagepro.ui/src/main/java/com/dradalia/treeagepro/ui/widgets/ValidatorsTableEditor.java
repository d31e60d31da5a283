/*
 * Shows a list of ValidationConfig objects as a checkable table with columns for the enabled flag,
 * name, extensions and category. The constructor wraps each config in a ValidationTableItem
 * snapshot and builds the table with weighted columns. It then attaches a CheckboxTableViewer
 * whose initial check marks come from those snapshots. The configs themselves change only when
 * getValidationConfigs is called, which copies the viewer's current check state into each one.
 */
package com.dradalia.treeagepro.ui.widgets;

import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.validation.ValidationConfig;

import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public final class ValidatorsTableEditor extends Composite {

	/**
	 * Holds the display values read from one config at construction, plus the config itself so
	 * getValidationConfigs can write the enabled flag back.
	 */
	private static final class ValidationTableItem {
		private final boolean enabled;
		private final String name;
		private final String type;
		private final String category;
		private final ValidationConfig validationConfig;

		public ValidationTableItem(ValidationConfig validationConfig) {
			this.validationConfig = validationConfig;
			enabled = validationConfig.isEnabled();
			name = validationConfig.getName();
			String ext = validationConfig.getExtensions().toString();
			// Drops the first and last characters of the extensions' string form, so a list
			// printed as [tree, xml] shows as tree, xml; the string must be at least two
			// characters long.
			type = ext.substring(1, ext.length() - 1);
			category = validationConfig.getCategory();
		}

		private ValidationConfig getValidationConfig() {
			return validationConfig;
		}
	}

	// Editor's state
	private final List<ValidationTableItem> itemDataList = new ArrayList<>();

	// Controls
	private Table table;
	private TableViewer tableViewer;

	public ValidatorsTableEditor(Composite parent, List<ValidationConfig> templateConfigCol) {
		super(parent, SWT.NONE);
		for(ValidationConfig config : templateConfigCol)
			itemDataList.add(new ValidationTableItem(config));
		GridLayout gridLayout = new GridLayout();
		setLayout(gridLayout);
		setLayoutData(new GridData(GridData.FILL_BOTH));
		createTable();
	}

	private void createTable() {
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		composite.setLayout(tableColumnLayout);

		table = new Table(composite, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// The weights are relative shares of the width: they total 11, so the name column gets
		// 4/11. This array must be at least as long as columnNames, which drives the loop.
		int[] columnWeights = { 2, 4, 2, 3 };
		String[] columnNames = { Messages.ValidatorsTableEditor_enabled, Messages.ValidatorsTableEditor_name, Messages.ValidatorsTableEditor_type,
				Messages.ValidatorsTableEditor_category, };

		for (int i = 0; i < columnNames.length; i++) {
			ColumnWeightData cwd = new ColumnWeightData(columnWeights[i]);
			TableColumn tableColumn = new TableColumn(table, SWT.NONE);
			tableColumnLayout.setColumnData(tableColumn, cwd);
			tableColumn.setText(columnNames[i]);
		}
		// The viewer is created only after all four columns exist, because the label provider
		// answers by column index.
		createTableViewer();
	}

	private static class ValidatorLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			ValidationTableItem item = (ValidationTableItem) element;
			String text = null;

			// Column 0 falls through and returns null, so it shows only the check box.
			switch (columnIndex) {
			case 1:
				text = item.name;
				break;
			case 2:
				text = item.type;
				break;
			case 3:
				text = item.category;
			}
			return text;
		}
	}

	private void createTableViewer() {
		tableViewer = new CheckboxTableViewer(table);
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setLabelProvider(new ValidatorLabelProvider());
		// The input is an array taken from itemDataList at this moment, so items added to the list
		// later would not be shown.
		tableViewer.setInput(itemDataList.toArray());
		((CheckboxTableViewer) tableViewer).setCheckStateProvider(new ICheckStateProvider() {

			@Override
			public boolean isGrayed(Object element) {
				return false;
			}

			@Override
			public boolean isChecked(Object element) {
				// This supplies only the initial mark; toggles made by the user are kept by the
				// viewer and never written to the item's final enabled field.
				ValidationTableItem dValue = (ValidationTableItem) element;
				return dValue.enabled;
			}

		});
	}

	public List<ValidationConfig> getValidationConfigs() {
		List<ValidationConfig> list = new ArrayList<>();
		for (ValidationTableItem item : itemDataList) {
			// Reads the viewer's current mark for each item and sets it on the original config
			// object. The caller's configs are therefore changed in place and returned in
			// constructor order.
			boolean enabled = ((CheckboxTableViewer) tableViewer).getChecked(item);
			item.getValidationConfig().setEnabled(enabled);
			list.add(item.getValidationConfig());
		}
		return list;
	}
}
