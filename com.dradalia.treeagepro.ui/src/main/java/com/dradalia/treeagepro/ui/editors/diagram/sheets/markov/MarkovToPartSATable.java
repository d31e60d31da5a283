/*
 * Wraps a JFace table that edits a StateToSurvivalData grid: each row is a state index, column 0
 * shows the state name, and each later data column shows a checked or unchecked image that toggles
 * through a shared checkbox editor. setInput stores the data, feeds it to the viewer and builds
 * the columns; a checkbox change writes into the data and then runs modifyAction. Data columns can
 * be dragged; when that leaves the display order unsorted, the data is rebuilt with the new column
 * order, the columns are recreated from it and modifyAction runs.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.markov;

import com.google.common.collect.Lists;
import com.dradalia.treeagepro.report.StateToSurvivalData;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomCellModifier;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.elements.TreeElementsLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class MarkovToPartSATable extends Composite {

    private Table table;
    private TableViewer tableViewer;
    /**
     * Current grid; it is replaced by a new instance when columns are reordered, so an instance
     * returned earlier by getData is no longer the one shown after a reorder.
     */
    private StateToSurvivalData data;
    /**
     * Run after each checkbox change and each column reorder; modify skips it when null, but
     * changeColumns calls it directly.
     */
    private Runnable modifyAction; 

    public MarkovToPartSATable(Composite parent, boolean expandable) {
        super(parent, SWT.NONE);
        this.setLayout(GridLayoutFactory.swtDefaults().margins(0, 0).create());
        this.setLayoutData(expandable ? new GridData(GridData.FILL_BOTH) : new GridData());

        createTable();
    }

    public StateToSurvivalData getData() {
        return data;
    }

    public void setInput(StateToSurvivalData data) {
        // The data is stored before the viewer gets its input because the content and label
        // providers read it through getData; columns are then rebuilt from the new data's column
        // list.
        this.data = data;
        tableViewer.setInput(data);
        createColumns();
        layout();
    }

    public void setModifyAction(Runnable modifyAction) {
        this.modifyAction = modifyAction;
    }

    public Table getTable() {
        return table;
    }

    private void createTable() {
        table = new Table(this, SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
        tableViewer = new TableViewer(table);
        table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        tableViewer.setContentProvider(new StateToSurvivalContentProvider());
        tableViewer.setCellModifier(new StateToSurvivalCellModifier());
    }

    private void setColumnNames(final List<String> columnNames) {
        // Redraw is suspended while columns and editors are rebuilt and restored at the end.
        table.setRedraw(false);
        String[] columnNamesArray = columnNames.toArray(String[]::new);
        ColumnLayoutData[] columnLayoutData = new ColumnLayoutData[columnNamesArray.length];
        TableViewerColumn[] columns = new TableViewerColumn[columnNamesArray.length];
        // One Move listener shared by all data columns; it rebuilds only when the display order is
        // no longer ascending, and because rebuilt columns come out in ascending order, a rebuild
        // does not start another.
        Listener columnListener = e -> {
                if (isColumnOrderChanged()) {
                    changeColumns(getColumnsFromTable());
                }
            };
        for (int columnNameCount = 0; columnNameCount < columnNamesArray.length; columnNameCount++) {
            columnLayoutData[columnNameCount] = new ColumnWeightData(1);
            columns[columnNameCount] = new TableViewerColumn(tableViewer, SWT.NORMAL);
            columns[columnNameCount].getColumn().setWidth(columnNameCount == 0 ? 95 : 65);
            columns[columnNameCount].getColumn().setText(columnNamesArray[columnNameCount]);
            columns[columnNameCount].getColumn().setResizable(true);
            // Only data columns are made moveable and get the reorder listener.
            if (columnNameCount != 0) {
                columns[columnNameCount].getColumn().setMoveable(true);
                columns[columnNameCount].getColumn().addListener(SWT.Move, columnListener);
            }
        }
        // Column names become the cell-modifier property names, which is how canModify recognises
        // the "State" column and how data values are addressed by column name.
        tableViewer.setColumnProperties(columnNamesArray);
        CheckboxCellEditor checkboxEditor = new CheckboxCellEditor() {
            @Override
            protected void doSetValue(Object value) {
                // non-Boolean values such as null are ignored
                if (value instanceof Boolean) {
                    super.doSetValue(value);
                }
            }
        };
        // Editors from the previous column set are disposed before the new array replaces them.
        CellEditor[] oldEditors = tableViewer.getCellEditors();
        if (oldEditors != null) {
            for (CellEditor oldEditor : oldEditors) {
                if (oldEditor != null) {
                    oldEditor.dispose();
                }
            }
        }
        CellEditor[] editors = new CellEditor[columnNamesArray.length];
        for (int i = 0; i < editors.length; i++) {
            if (i == 0) {
                editors[i] = new TextCellEditor(table);
            } else {
                editors[i] = checkboxEditor;
            }
        }
        tableViewer.setCellEditors(editors);
        tableViewer.setLabelProvider(new StateToSurvivalNodeLabelProvider());
        table.setRedraw(true);
    }

    private final class StateToSurvivalNodeLabelProvider extends LabelProvider implements ITableLabelProvider {

        @Override
        public Image getColumnImage(Object element, int columnIndex) {
            // Data column n shows the boolean stored for this state and data column n - 1; a
            // missing value shows as false, and column 0 or an index past the column list gets no
            // image.
            if (element instanceof Integer) {
                if (columnIndex != 0 && columnIndex <= getData().getColumns().size()) {
                    return TreeElementsLabelProvider.getImage((boolean) getData().getValue((Integer) element, getData().getColumns().get(columnIndex - 1)).orElse(false));
                }
            }
            return null;
        }

        @Override
        public String getColumnText(Object element, int columnIndex) {
            if (columnIndex == 0) {
                // The row element is the state's index into the state-name list; data columns
                // return no text and show only their image.
                return getData().getStateNames().get((Integer) element);
            } 
            return null;
        }
    }

    private static final class StateToSurvivalContentProvider implements IStructuredContentProvider {
        @Override
        public Object[] getElements(Object inputElement) {
            if (inputElement instanceof StateToSurvivalData) {
                // Rows are the state indexes from the data; any other input yields null.
                return ((StateToSurvivalData) inputElement).getStatesArray();
            }
            return null;
        }
    }

    private final class StateToSurvivalCellModifier extends CustomCellModifier {
        @Override
        public boolean canModify(Object element, String property) {
            if (element instanceof Integer && !property.equals("State")) {
                return true;
            }
            return false;
        }

        @Override
        public Object getValue(Object element, String property) {
            if (element instanceof Integer) {
                return getData().getValue((Integer) element, property).orElse(false);
            }
            return null;
        }

        @Override
        public void modify(Object element, String property, Object value) {
            // The viewer passes the TableItem here, whose data is the state index; only Boolean
            // values are written.
            if (element instanceof TableItem && value instanceof Boolean) {
                final Integer data = (Integer) ((TableItem) element).getData();
                getData().setValue(data, property, (Boolean) value);
                // Refreshes the row for all data column properties so the images reflect the new
                // value.
                tableViewer.update(((TableItem) element).getData(), getData().getColumnsArray());
                if (modifyAction != null) {
                    modifyAction.run();
                }
            }
        }
    }

    /**
     * Rebuilds the data with the given data-column order, recreates the table columns from it and
     * runs modifyAction.
     */
    public void changeColumns(final List<String> columns) {
        recreateDataWithColumns(columns);
        createColumns();
        modifyAction.run();
    }

    private List<String> getColumnsFromTable() {
        // getColumnOrder lists creation indexes in display order, so they are mapped to names;
        // columns State, A, B shown as [0, 2, 1] give [B, A] once "State" is removed.
        final List<String> originalColumnNames = Arrays.asList(table.getColumns())
               .stream()
               .map(column -> column.getText())
               .collect(Collectors.toList());
        final List<String> changedListColumnsWithOrder = new ArrayList<>();
        for (int c : table.getColumnOrder()) {
            changedListColumnsWithOrder.add(originalColumnNames.get(c));
        }
        changedListColumnsWithOrder.remove("State");
        return changedListColumnsWithOrder;
    }

    /**
     * Reports whether the display order differs from creation order by finding any index smaller
     * than the one before it; [0, 2, 1] gives true at 1 < 2, [0, 1, 2] gives false.
     */
    private boolean isColumnOrderChanged() {
        int[] columnOrder = table.getColumnOrder();
        for (int i = 0; i < columnOrder.length; i++) {
            if (i > 0 && columnOrder[i] < columnOrder[i - 1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the data with a new instance using the given columns and the same state names,
     * carrying over the entries from getPositiveEntries; an empty column list leaves the data
     * unchanged.
     */
    private void recreateDataWithColumns(final List<String> columns) {
        // nothing to rebuild without data
        if (getData() == null) {
            return;
        }
        if (!columns.isEmpty()) {
            final Map<Integer, String> oldColumns = getData().getPositiveEntries();
            data = new StateToSurvivalData(columns, getData().getStateNames());
            data.setEntries(oldColumns);
        }
    }

    private void createColumns() {
        // Move listeners are detached first so that no reorder is handled while the old columns
        // are disposed.
        for (TableColumn column : table.getColumns()) {
            for (Listener listener : column.getListeners(SWT.Move)) {
                column.removeListener(SWT.Move, listener);
            }
        }
        while (table.getColumnCount() > 0) {
            table.getColumns()[0].dispose();
        }
        // "State" always leads, followed by the data columns in the data's order; getData must
        // already be set here.
        final List<String> tobeAddedColumns = Lists.newArrayList("State");
        tobeAddedColumns.addAll(getData().getColumns());
        setColumnNames(tobeAddedColumns);
    }
}
