/*
 * Lets the user edit an ordered list of column names in a two-column table viewer, which shows a
 * 1-based position next to each name, and hands the edited list back through getColumns. The
 * constructor copies the given names into items, and items is the viewer's input. The up, down,
 * add and remove buttons and the cell editor each change items in place, refresh the viewer and
 * call updateButtonsState, so the enabled buttons match the new selection and size. A name equal
 * to "Dead", ignoring case, cannot be renamed or removed, and adding stops once the list holds
 * statesSize names.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.google.common.collect.Lists;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class EditTableColumnsDialog extends Dialog {

	private TableViewer tableViewer;
	/**
	 * Working copy of the column names. The viewer shows it and getColumns returns it, so edits
	 * reach the caller only through that method.
	 */
	private final List<String> items;
	private final String[] columnNames = new String[] { "Index", "Survival Curve" };
	/**
	 * Upper bound on the list size: add stays enabled only while items holds fewer names than
	 * this.
	 */
	private final int statesSize;
	private Button upButton;
	private Button downButton;
	private Button addButton;
	private Button removeButton;

	/**
	 * Column 0 shows the item's position counted from 1 and column 1 shows the name itself.
	 * indexOf finds the first equal name, so duplicate names would show the same position.
	 */
	private class TableLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			switch (columnIndex) {
				case 0:
					return Integer.toString(items.indexOf(element) + 1);
				default:
					return element.toString();
			}
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
	}

	/**
	 * Receives the current items and the trimmed text being typed, and returns an error message or
	 * null. It backs the text cell editor's validator.
	 */
	private final BiFunction<List<String>, String, String> columnNameValidator;

	public EditTableColumnsDialog(Shell shell, List<String> columns, int statesSize,
			BiFunction<List<String>, String, String> columnNameValidator) {
		super(shell);
		this.items = new ArrayList<>(columns);
		this.statesSize = statesSize;
		this.columnNameValidator = columnNameValidator;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Edit Columns");
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Exchanges two entries in items. Callers must pass indices inside the list, which the up and
	 * down buttons ensure by being enabled only when a neighbour exists.
	 */
	private void swap(int i, int j) {

		String iItem = items.get(i);
		String jItem = items.get(j);

		items.set(j, iItem);
		items.set(i, jItem);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);

		// GridLayout composite
		composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).margins(10, 10).spacing(10, 20).create());

		// GridData composite
		GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(compositeGridData);

		createTable(composite);

		Composite buttonsComposite = new Composite(composite, SWT.NONE);
		buttonsComposite.setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).create());
		buttonsComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true));

		upButton = new Button(buttonsComposite, SWT.PUSH);
		upButton.setImage(Activator.getDefault().getImage("icons/etool16/up.png"));
		upButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		downButton = new Button(buttonsComposite, SWT.PUSH);
		downButton.setImage(Activator.getDefault().getImage("icons/etool16/down.png"));
		downButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		addButton = new Button(buttonsComposite, SWT.PUSH);
		addButton.setImage(Activator.getDefault().getImage("icons/full/elcl16/add.png"));
		addButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		removeButton = new Button(buttonsComposite, SWT.PUSH);
		removeButton.setImage(Activator.getDefault().getImage("icons/full/elcl16/delete.png"));
		removeButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

		// Moves the selected name up one place. The selection stays on the same string, so
		// updateButtonsState then reflects its new position.
		upButton.addSelectionListener((SimpleSelectionListener) () -> getSelectedElement().ifPresent(item -> {
			int index = items.indexOf(item);
			swap(index, index - 1);
			tableViewer.refresh();
			updateButtonsState();
		}));

		downButton.addSelectionListener((SimpleSelectionListener) () -> getSelectedElement().ifPresent(item -> {
			int index = items.indexOf(item);
			swap(index, index + 1);
			tableViewer.refresh();
			updateButtonsState();
		}));

		// Picks the first free name, comparing without case. With "NewColumn" and "newcolumn1"
		// present, the loop tries no suffix, then "1", and stops at "NewColumn2". Lists.transform
		// gives a lowercase view of items rather than a separate list.
		addButton.addSelectionListener((SimpleSelectionListener) () -> {

			String basename = "NewColumn";
			var lowerCaseNames = Lists.transform(items, String::toLowerCase);
			String suffix = "";
			int suffixSeed = 1;
			while (lowerCaseNames.contains((basename + suffix).toLowerCase())) {
				suffix = Integer.toString(suffixSeed++);
			}

			String newItem = basename + suffix;
			// Inserts after the selected name, or at the end when nothing is selected. With three
			// names and no selection, index is 2 and the new name goes to position 3; on an empty
			// list it goes to position 0.
			int index = getSelectedElement().map(items::indexOf).orElse(items.size() - 1);
			items.add(index + 1, newItem);
			tableViewer.refresh();
			updateButtonsState();
		});

		// Removes the first entry equal to the selected string; the index check keeps a selection
		// that is no longer in items from removing anything.
		removeButton.addSelectionListener((SimpleSelectionListener) () -> getSelectedElement().ifPresent(item -> {
			int index = items.indexOf(item);
			if (index >= 0) {
				items.remove(index);
				tableViewer.refresh();
				updateButtonsState();
			}
		}));

		// Sets the initial enabled state. Nothing is selected yet, so only add can be enabled.
		updateButtonsState();

		return composite;
	}

	private void createTable(Composite composite) {
		Composite tableWrapper = new Composite(composite, SWT.NONE);
		tableWrapper.setLayout(GridLayoutFactory.swtDefaults().spacing(0, 0).create());
		tableWrapper.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		tableViewer = new TableViewer(tableWrapper,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);

		TableViewerColumn indexColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		indexColumn.getColumn().setText(columnNames[0]);
		TableViewerColumn stateColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		stateColumn.getColumn().setText(columnNames[1]);

		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tableViewer.setSelection(null);

		// TableColumnLayout replaces the wrapper's grid layout and shares width by weight, giving
		// the index column one third and the name column two thirds.
		TableColumnLayout tableColumnLayout = new TableColumnLayout();
		tableColumnLayout.setColumnData(indexColumn.getColumn(), new ColumnWeightData(1, true));
		tableColumnLayout.setColumnData(stateColumn.getColumn(), new ColumnWeightData(2, true));
		tableWrapper.setLayout(tableColumnLayout);

		// The column properties are the header strings, so canModify compares the property with
		// columnNames[1] to allow editing only in the name column.
		tableViewer.setColumnProperties(columnNames);

		CellEditor[] cellEditors = new CellEditor[columnNames.length];
		cellEditors[0] = null;
		cellEditors[1] = new TextCellEditor(tableViewer.getTable());

		// Passes the validator the trimmed text, matching the trimmed value that modify later
		// stores.
		cellEditors[1].setValidator(value -> columnNameValidator.apply(items, ((String) value).trim()));

		tableViewer.setLabelProvider(new TableLabelProvider());

		tableViewer.setCellEditors(cellEditors);
		tableViewer.setContentProvider(new ArrayContentProvider());
		tableViewer.setCellModifier(new ICellModifier() {
			@Override
			public void modify(Object element, String property, Object value) {
				// Here the element arrives as the TableItem, so the name is read from its data.
				// The first entry equal to that name is then replaced by the trimmed new text.
				String name = (String) ((TableItem) element).getData();
				int index = items.indexOf(name);
				if (index >= 0) {
					items.set(index, ((String) value).trim());
				}
				tableViewer.refresh();
				updateButtonsState();
			}

			@Override
			public Object getValue(Object element, String property) {
				return element.toString();
			}

			@Override
			public boolean canModify(Object element, String property) {
				// Only the name column is editable, and never for an entry equal to "Dead",
				// ignoring case.
				if (property.equals(columnNames[1]) && !((String) element).equalsIgnoreCase("Dead"))
					return true;
				return false;
			}
		});

		// Allows vertical tabbing between cells; no focus cell manager is given.
		TableViewerEditor.create(tableViewer, null, new ColumnViewerEditorActivationStrategy(tableViewer),
				ColumnViewerEditor.TABBING_VERTICAL);

		tableViewer.setInput(items);

		tableViewer.addSelectionChangedListener(event -> {
			updateButtonsState();
		});
	}

	/**
	 * Empty when nothing is selected. Only the first selected element is ever used.
	 */
	private Optional<String> getSelectedElement() {
		return Optional.ofNullable((String) tableViewer.getStructuredSelection().getFirstElement());
	}

	/**
	 * Returns the live working list, not a copy, so it holds every edit made in the dialog,
	 * whether it ended with OK or cancel.
	 */
	public List<String> getColumns() {
		return items;
	}

	/**
	 * With no selection, up, down and remove are disabled. Otherwise up needs a name above, down
	 * needs a name below, and remove is refused for "Dead". Selecting the last of four names gives
	 * index 3, so down is off and up is on.
	 */
	private void updateButtonsState() {
		var selection = tableViewer.getStructuredSelection();

		if (selection.isEmpty()) {
			removeButton.setEnabled(false);
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		} else {
			String selectedItem = getSelectedElement().orElse("");
			int selectedIndex = items.indexOf(selectedItem);

			removeButton.setEnabled(!selectedItem.equalsIgnoreCase("Dead"));
			upButton.setEnabled(selectedIndex > 0);
			downButton.setEnabled(selectedIndex < items.size() - 1);
		}

		// Add depends only on size. With statesSize 5 it is disabled once five names exist.
		addButton.setEnabled(items.size() < statesSize);
	}
}
