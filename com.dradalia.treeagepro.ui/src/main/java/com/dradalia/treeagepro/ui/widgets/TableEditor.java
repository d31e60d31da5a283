/*
 * Provides an editable two-column list of name/value pairs with a toolbar to add and remove rows.
 * The items list is the viewer's input, is returned as is by getItems, and is changed directly by
 * the toolbar and by cell edits. Edits use JFace's cell-modifier mechanism with one property
 * string per column. Adding a row appends an entry named with the smallest positive integer not
 * already used as a name.
 */
package com.dradalia.treeagepro.ui.widgets;

import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomContentProvider;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomLabelProvider;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public final class TableEditor extends Composite {

    /**
     * These strings are only the column-property keys that the cell modifier uses to tell the
     * columns apart, because the headers shown come from Messages. Their order must match the
     * column order: name first, then value.
     */
    private static final String NAME_PROPERTY = "Find";
    private static final String VALUE_PROPERTY = "Replace with";

    /**
     * The constructor is private, so only TableEditor creates entries, and the cell modifier
     * writes their fields directly.
     */
    public final static class TableItemData {
        private TableItemData(final String name, final String value) {
            this.name = name;
            this.value = value;
        }

        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    private final org.eclipse.swt.widgets.Table table;
    private final TableViewer tableViewer;
    private final List<TableItemData> items = new java.util.ArrayList<>();
    private ToolItem itemRemove;
    private ToolItem itemAdd;
    private Composite tableComposite;

    public TableEditor(final Composite parent) {
        super(parent, SWT.NONE);
        setLayoutData(createLayoutData());
        setLayout(createLayout());
        // The toolbar is created first so it sits above the table in the one-column grid, and so
        // itemRemove exists before the viewer's selection listener can use it.
        createToolBar();
        table = createTable();
        tableViewer = createTableViewer();
        createTableEditor();
        tableViewer.setInput(items);
    }

    private static GridLayout createLayout() {
        final GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        return gridLayout;
    }

    private static GridData createLayoutData() {
        return new GridData(SWT.FILL, SWT.FILL, true, false);
    }

    private Table createTable() {
        tableComposite = new Composite(this, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Keeps the table at least 150 pixels tall even with few rows.
        gridData.minimumHeight = 150;
        tableComposite.setLayoutData(gridData);

        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        tableComposite.setLayout(tableColumnLayout);
        // One weight-1 object is shared by both columns, so they always get equal widths.
        ColumnWeightData columnWeightData = new ColumnWeightData(1);

        // MULTI lets several rows be selected and removed at once.
        final Table table = new Table(tableComposite, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        TableColumn nameColumn = new TableColumn(table, SWT.NONE);
        nameColumn.setText(Messages.dlg_TableEditor_Name);
        tableColumnLayout.setColumnData(nameColumn, columnWeightData);

        TableColumn valueColumn = new TableColumn(table, SWT.NONE);
        valueColumn.setText(Messages.dlg_TableEditor_Value);
        tableColumnLayout.setColumnData(valueColumn, columnWeightData);
        return table;
    }

    private TableViewer createTableViewer() {
        final TableViewer tableViewer = new TableViewer(table);
        tableViewer.setContentProvider(new CustomContentProvider() {
            @Override
            public Object[] getElements(final Object input) {
                // The cast requires the input to be an ArrayList, which the items field is.
                return ((ArrayList<?>) input).toArray();
            }
        });
        tableViewer.setLabelProvider(new CustomLabelProvider() {
            public String getColumnText(final Object element, final int columnIndex) {
                final TableItemData tid = (TableItemData) element;
                return columnIndex == 0 ? tid.name : tid.value;
            }

        });
        // Remove is enabled only while at least one row is selected.
        tableViewer.addSelectionChangedListener(event -> itemRemove.setEnabled(table.getSelectionCount() > 0));
        return tableViewer;
    }

    private void createTableEditor() {
        tableViewer.setColumnProperties(new String[]{NAME_PROPERTY, VALUE_PROPERTY});

        final CellEditor[] editors = new CellEditor[2];
        editors[0] = new TextCellEditor(table);
        editors[1] = new TextCellEditor(table);

        tableViewer.setCellEditors(editors);

        tableViewer.setCellModifier(new ICellModifier() {
            public boolean canModify(final Object element, final String property) {
                return true;
            }

            public Object getValue(final Object element, final String property) {
                final TableItemData tid = (TableItemData) element;
                return property.equals(NAME_PROPERTY) ? tid.name
                        : tid.value;
            }

            public void modify(final Object element, final String property, final Object value) {
                // JFace passes the table item here, not the row object, so the row is recovered
                // from the item's data.
                final TableItemData tid = (TableItemData) ((TableItem) element)
                        .getData();
                if (property.equals(NAME_PROPERTY))
                    tid.name = String.valueOf(value);
                else
                    tid.value = String.valueOf(value);
                refresh();
            }
        });
    }

    private ToolBar createToolBar() {
        final ToolBar toolBar = new ToolBar(this, SWT.RIGHT_TO_LEFT);
        toolBar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        itemRemove = DialogApplicationUtilities.createRemoveToolItem(toolBar, Messages.dlg_DialogUtilites_DeleteTable);
        itemAdd = DialogApplicationUtilities.createAddToolItem(toolBar, Messages.dlg_DialogUtilites_AddTable);

        itemAdd.addSelectionListener((SimpleSelectionListener) () -> {
            addItem(generateItemName(), "");
            refresh();
            // Selects the new last row, index size - 1. Selecting in code does not fire selection
            // events, so the remove button's state is updated by hand on the next line.
            table.setSelection(items.size() - 1);
            itemRemove.setEnabled(table.getSelectionCount() > 0);
            tableComposite.layout(true);
        });

        itemRemove.setEnabled(false);
        itemRemove.addSelectionListener((SimpleSelectionListener) () -> {
            // List.remove(Object) uses equals, which TableItemData does not override, so each
            // selected row object itself is removed.
            for (TableItem item : table.getSelection())
                items.remove(item.getData());

            refresh();
            tableComposite.layout(true);
        });

        return toolBar;
    }

    /**
     * Remove is enabled only if enabling is requested and some row is selected.
     */
    public void disableAllControls(boolean enabled) {
        table.setEnabled(enabled);
        itemAdd.setEnabled(enabled);
        itemRemove.setEnabled(enabled && table.getSelectionCount() > 0);
    }

    public List<TableItemData> getItems() {
        return items;
    }

    public void addItem(String name, String value) {
        items.add(new TableItemData(name, value));
    }

    public void refresh() {
        tableViewer.refresh();
    }

    /**
     * Clears any sorter so rows appear in list order.
     */
    public void removeSorter() {
        tableViewer.setSorter(null);
    }

    /**
     * Tries "1", "2" and so on until a name matches no entry. Example: with names "1", "2" and "4"
     * present, it returns "3". The loop always ends because the list is finite.
     */
    private String generateItemName() {
        int num = 1;
        while (true) {
            boolean passed = true;
            String name = String.valueOf(num);
            for (TableItemData item : getItems())
                if (item.name.equals(name)) {
                    passed = false;
                    break;
                }

            if (passed)
                return name;

            num++;
        }
    }
}
