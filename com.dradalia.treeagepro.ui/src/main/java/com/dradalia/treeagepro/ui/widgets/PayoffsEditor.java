/*
 * Shows payoffs as a two-column table of rows backed by payoffsList, which is also the table's
 * input. The name column shows each row's index, or a name from an optional preferences cache. The
 * value column is edited in place with either a plain text editor or a formula editor tied to the
 * active editor's selected node. Call applyNumberOfEnabledPayoffs first to create rows 1..n.
 * setPayoffsList then copies values into the existing rows by index and never adds rows.
 * Subclasses can override the editing-support and editability hooks.
 */
package com.dradalia.treeagepro.ui.widgets;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.PayoffsData;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class PayoffsEditor extends Composite {

    /**
     * The viewer reads this same list on every refresh, so changes to it show up after refresh
     * rather than through a new input.
     */
    protected final List<PayoffsData> payoffsList = new java.util.ArrayList<>();
    private Composite tableComposite;
    protected TableViewer tableViewer;
    protected final TreePreferences prefs;
    /**
     * When null, the name column shows bare index numbers.
     */
    private TreePreferencesCache prefCache;

    /**
     * initLayout must run before createTableViewer adds children, and setInput needs the viewer
     * that createTableViewer assigns.
     */
    public PayoffsEditor(Composite parent, String name, String value, boolean evaluate, TreePreferences prefs) {
        super(parent, SWT.NONE);
        initLayout();
        this.prefs = prefs;
        createTableViewer(name, value, evaluate);
        tableViewer.setInput(payoffsList);
    }

    /**
     * Sets size hints from the table's natural size. Example: a natural width of 300 and an
     * initialColumnWidth of 250 give a widthHint of 300 + 100 = 400, and heightHint is the natural
     * height plus 80. The hints take effect on the parent's next layout.
     */
    public void setPreferredSize(int initialColumnWidth) {
        Point tableSize = tableComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);

        // This cast relies on createTableViewer having given tableComposite a GridData.
        GridData gridData = (GridData) tableComposite.getLayoutData();
        gridData.widthHint = Math.max(tableSize.x, initialColumnWidth) + 100;
        gridData.heightHint = tableSize.y + 80;
    }

    private void initLayout() {
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(gridLayout);
    }

    private TableViewer createTableViewer(String name, String value, boolean evaluate) {
        tableComposite = new Composite(this, SWT.NONE);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableComposite.setLayoutData(gridData);
        // TableColumnLayout needs the table to be the only child of its own composite, which is
        // why the table gets a separate wrapper.
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        tableComposite.setLayout(tableColumnLayout);

        tableViewer = new TableViewer(tableComposite, SWT.FULL_SELECTION | SWT.BORDER);
        final Table table = tableViewer.getTable();
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        tableViewer.setContentProvider(new ArrayContentProvider());

        TableViewerColumn tableViewerColumnName = new TableViewerColumn(tableViewer, SWT.NONE);
        tableViewerColumnName.getColumn().setText(name);
        tableViewerColumnName.setLabelProvider(getNameLabelProvider());
        tableViewerColumnName.setEditingSupport(getNameEditingSupport());

        TableViewerColumn tableViewerColumnValue = new TableViewerColumn(tableViewer, SWT.NONE);
        tableViewerColumnValue.getColumn().setText(value);
        tableViewerColumnValue.setLabelProvider(getValueLabelProvider());
        tableViewerColumnValue.setEditingSupport(getValueEditingSupport(evaluate));

        // Weights of 2 and 3 split the available width 40% to names and 60% to values.
        tableColumnLayout.setColumnData(tableViewerColumnName.getColumn(), new ColumnWeightData(2));
        tableColumnLayout.setColumnData(tableViewerColumnValue.getColumn(), new ColumnWeightData(3));

        return tableViewer;
    }

    public TreePreferencesCache getPrefCache() {
        return prefCache;
    }

    public void setPrefCache(TreePreferencesCache prefCache) {
        this.prefCache = prefCache;
    }

    protected CellLabelProvider getNameLabelProvider() {
        return ColumnLabelProvider.createTextProvider(element -> {
            PayoffsData payoffsData = (PayoffsData) element;
            // The index is cast to int. Example: index 3 gives "3", and that text is also passed
            // to getPayoffName as the default when a cache is present.
            String str = Integer.toString((int) payoffsData.getIndex());
            return prefCache == null ? str : prefCache.getPayoffName((int) payoffsData.getIndex(), str);
        });
    }

    protected ColumnLabelProvider getValueLabelProvider() {
        return ColumnLabelProvider.createTextProvider(element -> {
            PayoffsData payoffsData = (PayoffsData) element;
            return payoffsData.getValue();
        });

    }

    /**
     * With null editing support, the name column cannot be edited unless a subclass overrides
     * this.
     */
    protected EditingSupport getNameEditingSupport() {
        return null;
    }

    /**
     * evaluate selects a formula editor bound to the active editor's selected node; otherwise a
     * plain text editor is used. The cell editor is reused and rebuilt only when the selected node changes.
     */
    protected EditingSupport getValueEditingSupport(boolean evaluate) {
        return new EditingSupport(tableViewer) {
            @Override
            protected void setValue(Object element, Object value) {
                PayoffsData payoffsData = (PayoffsData) element;
                // update with null properties redraws only this row's labels, so the new value
                // appears without a full refresh.
                payoffsData.setValue(String.valueOf(value));
                this.getViewer().update(element, null);
            }

            @Override
            protected Object getValue(Object element) {
                PayoffsData payoffsData = (PayoffsData) element;
                return payoffsData.getValue();
            }

            private CellEditor cellEditor;
            private TreeNode cellEditorNode;

            @Override
            protected CellEditor getCellEditor(Object element) {
                // When evaluate is false the node is always null, so the first text editor created
                // is reused for every edit.
                TreeNode node = evaluate ? EditorsUtil.getActiveEditorSelectedNode() : null;
                if (cellEditor != null && node == cellEditorNode) {
                    return cellEditor;
                }
                if (cellEditor != null) {
                    // The old editor is disposed before it is replaced, so only one editor control
                    // exists at a time.
                    cellEditor.dispose();
                }
                if (evaluate) {
                    cellEditor = FormulaCellEditor.create(tableViewer.getTable(), node, FormulaEditor.FormulaEditorContext.PAYOFF);
                } else {
                    cellEditor = new TextCellEditor(tableViewer.getTable());
                }
                cellEditorNode = node;
                // Tab handling is added once per new editor, with column 1 as the value column,
                // and uses canEdit to decide which cells tabbing may enter.
                DialogUtilities.addTabSupportForTableViewerWithEditor(this, cellEditor, 1, this::canEdit);
                return cellEditor;
            }

            @Override
            protected boolean canEdit(Object element) {
                return isValueEditable(element);
            }
        };
    }

    /**
     * A hook for subclasses, and the base class lets every value cell be edited.
     */
    protected boolean isValueEditable(Object element) {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        tableViewer.getTable().setEnabled(enabled);
        super.setEnabled(enabled);
        // When enabling succeeds in taking focus, editing opens at once on the first row's value
        // column.
        if (tableViewer != null && forceFocus() && enabled) {
            Object element = tableViewer.getElementAt(0);
            tableViewer.editElement(element, 1);
        }
    }

    /**
     * Returns a new list holding the same PayoffsData objects, so changing the returned list does
     * not change the rows, but changing its elements does.
     */
    public List<PayoffsData> getPayoffsList() {
        return new ArrayList<>(payoffsList);
    }

    /**
     * Copies values only into rows whose index matches, so incoming entries without a matching row
     * are ignored. If several incoming entries share an index, the last one wins. Afterwards
     * setEnabled(true) may open the editor on the first row.
     */
    public void setPayoffsList(List<PayoffsData> payoffsList) {
        for (PayoffsData p1: this.payoffsList){
            for(PayoffsData p2: payoffsList){
                if(p1.getIndex() == p2.getIndex()) {
                    p1.setValue(p2.getValue());
                }
            }
        }
        tableViewer.refresh();
        setEnabled(true);
    }

    /**
     * Replaces all rows with indices 1..numPayoffs and empty values, so earlier values are lost. A
     * count of 0 or less leaves the table empty, and a null prefs gives rows a null name.
     */
    public void applyNumberOfEnabledPayoffs(int numPayoffs, boolean evaluate) {
        payoffsList.clear();
        for (int i = 1; i <= numPayoffs; i++) {
            String name = prefs == null ? null : prefs.getPayoffName(i, evaluate);
            PayoffsData payoffsData = new PayoffsData(i, name, "");
            payoffsList.add(payoffsData);
        }
        tableViewer.refresh();
    }

    public void applyNumberOfEnabledPayoffs(int numPayoffs) {
        applyNumberOfEnabledPayoffs(numPayoffs, false);
    }

    /**
     * Keeps every row but blanks each value.
     */
    public void clear(){
        for (PayoffsData payoffsData: payoffsList){
            payoffsData.setValue("");
        }
        tableViewer.refresh();
    }

    public void refresh() {
        tableViewer.refresh();
    }

    public TableViewer getTableViewer() {
        return tableViewer;
    }

}
