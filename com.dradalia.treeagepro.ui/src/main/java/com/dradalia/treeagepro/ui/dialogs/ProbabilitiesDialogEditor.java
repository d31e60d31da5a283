/*
 * Shows a table of child labels and their probability texts, backed by workData, a String[n][2]
 * holding the label and the value for each child in list order. Only the second column can be
 * edited, through a FormulaCellEditor with content assist for the node. The cell modifier writes
 * into the row arrays in place, so workData always holds the current edits. The owning dialog
 * calls saveData and then reads getWorkData. Tab in the cell moves to the next row and wraps from
 * the last row to the first.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.NodeType;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.parsers.contentassist.ParseableContentAssistProcessor;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomLabelProvider;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;

import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ProbabilitiesDialogEditor extends Composite {
    private static final String CHILD_PROPERTY = "childLabel";
    private static final String PROB_PROPERTY = "probability";
    /**
     * Placeholder for a cell with no value; the dialog compares against it to skip such rows.
     */
    public static final String EMPTY_PROMPT = "enter probability";

    private TableViewer tableViewer;
    private final TreeNode node;
    private final List<TreeNode> children;
    private String[][] workData;

    public ProbabilitiesDialogEditor(final Composite parent, final TreeNode node, final List<TreeNode> children) {
        super(parent, SWT.NONE);
        this.node = node;
        this.children = children;
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        setLayout(layout);

        createTableViewer();
    }

    private Table createTable() {
        Composite tableComp = new Composite(this, SWT.NONE);
        tableComp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        TableColumnLayout layout = new TableColumnLayout();
        tableComp.setLayout(layout);

        int style = SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION;
        Table table = new Table(tableComp, style);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        TableColumn column0 = new TableColumn(table, SWT.NONE);
        column0.setText("Child");
        layout.setColumnData(column0, new ColumnWeightData(1));
        TableColumn column1 = new TableColumn(table, SWT.NONE);
        String probColText = "Probability";
        // The heading follows the node type: TIME_NODE gives "Time", LOGIC_NODE gives "Condition",
        // and any other type keeps "Probability".
        if (node.getNodeType() == NodeType.TIME_NODE) {
            probColText = "Time";
        } else if (node.getNodeType() == NodeType.LOGIC_NODE) {
            probColText = "Condition";
        }
        column1.setText(probColText);
        layout.setColumnData(column1, new ColumnWeightData(1));

        // The tab list holds only the table, so keyboard focus in this composite goes only to the
        // table.
        tableComp.setTabList(new Control[] {table, table});

        return table;
    }

    private void createTableViewer() {
        tableViewer = new TableViewer(createTable());
        tableViewer.setContentProvider(new ArrayContentProvider());
        tableViewer.setLabelProvider(CustomLabelProvider.ARRAY_LABEL_PROVIDER);
        // These property names link the cell modifier to the columns; only index 1, PROB_PROPERTY,
        // can be modified.
        tableViewer.setColumnProperties(new String[] {CHILD_PROPERTY, PROB_PROPERTY});
        FormulaCellEditor editor = new FormulaCellEditor(tableViewer.getTable(), node,
                FormulaEditor.FormulaEditorContext.PAYOFF);
        editor.setProcessor(new ParseableContentAssistProcessor(node));
        // A null editor for the first column keeps the child labels read-only.
        tableViewer.setCellEditors(new CellEditor[] {null, editor});
        tableViewer.setCellModifier(new PayoffsCellModifier());

        // A null probability and an empty value string both end up as the prompt; for example, a
        // child whose value is "" is first set to null and then to EMPTY_PROMPT.
        workData = new String[children.size()][2];
        for (int i = 0; i < children.size(); i++) {
            workData[i][0] = children.get(i).getLabelTrimmed();
            if (children.get(i).getProb() != null) {
                workData[i][1] = children.get(i).getProb().getValue();
                if (workData[i][1].isEmpty()) {
                    workData[i][1] = null;
                }
            }
            if (workData[i][1] == null) {
                workData[i][1] = EMPTY_PROMPT;
            }
        }

        // With ArrayContentProvider each String[] row is one element, and the same arrays are
        // edited in place.
        tableViewer.setInput(workData);

        editor.getControl().addTraverseListener(new TraverseListener() {
            @Override
            public void keyTraversed(TraverseEvent e) {
                if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
                    // Wraps to the first row: with 3 rows and row 2 selected, (2 + 1) % 3 = 0.
                    int index = (tableViewer.getTable().getSelectionIndex() + 1) % tableViewer.getTable().getItemCount();
                    tableViewer.editElement(tableViewer.getElementAt(index), 1);
                    // Cancelling the default traversal keeps focus in the table instead of moving
                    // it to the next control.
                    e.doit = false;
                } else if (e.detail == SWT.TRAVERSE_RETURN) {
                    // Stops Return from performing its default traversal, such as pressing the
                    // dialog's default button.
                    e.doit = false;
                }
            }
        });
    }

    private class PayoffsCellModifier implements ICellModifier {
        public boolean canModify(Object element, String property) {
            return (property.equals(PROB_PROPERTY));
        }

        public Object getValue(Object element, String property) {
            // getValue receives the row array itself, while modify receives the TableItem that
            // wraps it.
            return ((String[]) element)[1];
        }

        public void modify(Object element, String property, Object value) {
            // The item's data is the row array from workData, so this assignment updates workData
            // directly; refresh then redraws the changed text.
            String[] data = (String[]) ((TableItem) element).getData();
            data[1] = (String) value;
            tableViewer.refresh();
        }
    }

    public void saveData() {
        FormulaCellEditor editor = (FormulaCellEditor) tableViewer.getCellEditors()[1];
        // Sends a Return traversal to the cell editor's text control; the dialog does this before
        // reading workData.
        editor.getTextControl().traverse(SWT.TRAVERSE_RETURN);
    }

    public String[][] getWorkData() {
        return workData;
    }
}
