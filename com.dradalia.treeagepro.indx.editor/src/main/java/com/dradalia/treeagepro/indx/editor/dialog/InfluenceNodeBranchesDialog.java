/*
 * Lets the user edit the ordered list of branch names of an influence node in a resizable dialog.
 * The dialog has a one-column editable table and Add, Delete, Up and Down buttons. The constructor
 * copies each branch name into a string list, and the table viewer shows that list directly. Every
 * button handler and the cell modifier change the list and then refresh the viewer. The node is
 * only read here, for its type and its initial branches; callers read the edited names back
 * through getBranches after the dialog closes.
 */
package com.dradalia.treeagepro.indx.editor.dialog;

import com.dradalia.treeagepro.indx.editor.Activator;
import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.InfluenceNode;
import com.dradalia.treeagepro.indx.model.InfluenceNodeType;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class InfluenceNodeBranchesDialog extends Dialog {

    private final InfluenceNode node;
    /**
     * Working copy of the branch names in display order; it is the viewer's input, so an index
     * into it is also the row index in the table.
     */
    private final List<String> branches;

    private TableViewer tableViewer;

    public InfluenceNodeBranchesDialog(InfluenceNode node) {
        // A null parent shell creates the dialog without an owning window.
        super((Shell)null);
        this.node = node;

        this.branches = new ArrayList<String>();
        for (Branch branch : node.getBranches()) {
            branches.add(branch.getName());
        }
    }

    /**
     * The title follows the node type, outcomes for chance nodes and alternatives for decision
     * nodes; any other type returns null.
     */
    private String getShellTitle() {

        if (node.getType() == InfluenceNodeType.CHANCE) {
            return "Edit Node Outcomes";
        } else if (node.getType() == InfluenceNodeType.DECISION) {
            return "Edit Node Alternatives";
        }

        return null;
    }

    /**
     * Same type split as getShellTitle, for the label above the table; other types return null.
     */
    private String getTableTitle() {

        if (node.getType() == InfluenceNodeType.CHANCE) {
            return "Outcomes:";
        } else if (node.getType() == InfluenceNodeType.DECISION) {
            return "Alternatives:";
        }

        return null;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        final Composite container = new Composite(parent, SWT.NONE);
        // Two columns: the table on the left and the button column on the right, with the table
        // label above them spanning both.
        container.setLayout(new GridLayout(2, false));
        container.setLayoutData(new GridData(GridData.FILL_BOTH));

        createBranchesEditor(container);

        Composite btns = new Composite(container, SWT.NONE);
        GridData gd;
        GridLayout gl;
        gd = new GridData(SWT.CENTER, SWT.TOP, false, false);
        // Fixed width for the button column; each button fills it horizontally.
        gd.widthHint = 100;
        btns.setLayoutData(gd);
        gl = new GridLayout();
        btns.setLayout(gl);

        final Button add = new Button(btns, SWT.NONE);
        add.setText("Add...");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        add.setLayoutData(gd);
        add.addSelectionListener((SimpleSelectionListener) this::addBranch);

        final Button delete = new Button(btns, SWT.NONE);
        delete.setText("Delete");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        delete.setLayoutData(gd);
        delete.addSelectionListener((SimpleSelectionListener) this::deleteBranch);

        // Spacer 10 pixels high that separates the Add/Delete pair from the Up/Down pair.
        Composite vers = new Composite(btns, SWT.NONE);
        vers.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        ((GridData) vers.getLayoutData()).heightHint = 10;

        final Button up = new Button(btns, SWT.NONE);
        up.setAlignment(SWT.LEFT);
        up.setImage(Activator.getDefault().getImage("com.dradalia.treeagepro.indx.editor", "/icons/obj16/move-up.png"));
        up.setText(" Up         ");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        up.setLayoutData(gd);
        up.addSelectionListener((SimpleSelectionListener) this::moveUp);

        final Button down = new Button(btns, SWT.NONE);
        down.setAlignment(SWT.LEFT);
        down.setImage(Activator.getDefault().getImage("com.dradalia.treeagepro.indx.editor", "/icons/obj16/move-down.png"));
        down.setText(" Down    ");
        gd = new GridData(GridData.FILL_HORIZONTAL);
        down.setLayoutData(gd);
        down.addSelectionListener((SimpleSelectionListener) this::moveDown);

        return container;
    }

    private void createBranchesEditor(Composite container) {
        GridData gd;

        final Label branchesLabel = new Label(container, SWT.NONE);
        gd = new GridData();
        // Spans both grid columns so the table and the button column start on the next row.
        gd.horizontalSpan = 2;
        gd.horizontalIndent = 10;
        branchesLabel.setLayoutData(gd);
        branchesLabel.setText(getTableTitle());

        Table table = createTable(container);

        tableViewer = new TableViewer(table);
        tableViewer.setContentProvider(new ArrayContentProvider());
        tableViewer.setInput(branches);
        // The legacy cell-editing API pairs column properties with cell editors by index, so a
        // one-element property array is set even though its only entry is null and the modifier
        // ignores the property.
        tableViewer.setCellEditors(new CellEditor[] { new TextCellEditor(tableViewer.getTable(), SWT.NONE) });
        tableViewer.setColumnProperties(new String[1]);
        tableViewer.setCellModifier(new ICellModifier() {
            public void modify(Object element, String property, Object value) {
                // The viewer passes the TableItem here, not the string, so the row is located by
                // its position among the table's items; because the list is the input in order,
                // that position is also the list index. For example, editing the third row gives
                // index 2 and replaces branches[2].
                TableItem tableItem = (TableItem) element;
                int index = Arrays.asList(tableItem.getParent().getItems()).indexOf(tableItem);
                branches.set(index, (String) value);
                tableViewer.refresh();
            }

            public Object getValue(Object element, String property) {
                // getValue receives the model element itself, the branch name, which becomes the
                // starting text of the editor.
                return (String) element;
            }

            public boolean canModify(Object element, String property) {
                return true;
            }
        });
    }

    private Table createTable(Composite container) {
        // The table gets its own parent composite because TableColumnLayout is set as the layout
        // of the table's parent and sizes that parent's columns; the 250 width hint sets the
        // table's preferred width.
        Composite parent = new Composite(container, SWT.NONE);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));
        ((GridData) parent.getLayoutData()).widthHint = 250;

        TableColumnLayout layout = new TableColumnLayout();
        parent.setLayout(layout);

        int flagCreateTable = SWT.MULTI | SWT.BORDER;
        Table t = new Table(parent, flagCreateTable);

        TableColumn column = new TableColumn(t, SWT.NONE);
        // Weight 1 on the only column makes it take the whole table width.
        ColumnWeightData columnData = new ColumnWeightData(1);
        layout.setColumnData(column, columnData);
        
        t.setLinesVisible(true);
        return t;
    }

    private void addBranch() {
        // toggle the table's first child control before refreshing
        tableViewer.getTable().getChildren()[0].setEnabled(false);
        tableViewer.getTable().getChildren()[0].setEnabled(true);
        // The refresh makes the table reflect the list before the blank entry is added.
        updateBranchesList();

        // At most one blank name may exist at a time: with ["A", ""], pressing Add again adds
        // nothing and only re-selects and edits the last row.
        if (!branches.contains("")) {
            branches.add("");

            updateBranchesList();
        }
        // Selects the last row, which is the new blank entry when one was just appended.
        int idx = branches.size() - 1;
        tableViewer.getTable().setSelection(idx);

        // editElement finds the row by the element value and opens the text editor on column 0.
        this.tableViewer.editElement(this.branches.get(this.branches.size() - 1), 0);
    }

    private void deleteBranch() {
        // getSelectionIndex is -1 when nothing is selected, which makes Delete a no-op; only the
        // one row it reports is removed, even in a multi-selection.
        int idx = tableViewer.getTable().getSelectionIndex();
        if (idx >= 0) {
            branches.remove(idx);

            updateBranchesList();
        }
    }

    private void moveUp() {
        int idx = tableViewer.getTable().getSelectionIndex();
        // idx > 0 rejects both the top row and no selection (-1). For example, [A, B, C] with B
        // selected becomes [B, A, C] with row 0 selected.
        if (idx > 0 && branches.size() > 1) {
            String tmp = branches.get(idx);
            branches.set(idx, branches.get(idx - 1));
            branches.set(idx - 1, tmp);

            updateBranchesList();
            // The refresh happens before the selection is set so the selection lands on the moved
            // name's new row.
            tableViewer.getTable().setSelection(idx - 1);
        }
    }

    private void moveDown() {
        int idx = tableViewer.getTable().getSelectionIndex();
        // idx < size - 1 rejects the bottom row; for example, [A, B, C] with A selected becomes
        // [B, A, C] with row 1 selected.
        if (idx >= 0 && idx < branches.size() - 1) {
            String tmp = branches.get(idx);
            branches.set(idx, branches.get(idx + 1));
            branches.set(idx + 1, tmp);

            updateBranchesList();
            tableViewer.getTable().setSelection(idx + 1);
        }
    }

    private void updateBranchesList() {
        // Every list change ends here so the viewer re-reads the list it was given as input.
        tableViewer.refresh();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(getShellTitle());
    }
    
    @Override
    protected void setShellStyle(int newShellStyle) {
    	// Adds RESIZE to the inherited style; the table then grows with the dialog because of its
    	// FILL_BOTH layout data.
    	super.setShellStyle(newShellStyle | SWT.RESIZE);
    }

    /**
     * Returns the working list itself, which holds the edits whether the dialog ended with OK or
     * Cancel; the result of open() tells which.
     */
    public List<String> getBranches() {
        return branches;
    }
}
