package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables;

import com.dradalia.model.tree.Table;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.tables.rows.RowsEditor;
import com.dradalia.treeagepro.ui.editors.util.HighlightManager;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This composite is a part of tables page of the properties view.
 * The composite contains a list of tables and a list of rows.
 */
public final class TreeTablesComposite extends SashForm {

    private final TreeTablesEditor tablesEditor;
    private final RowsEditor rowsEditor;
    private final Group group;

    /** The default weight proportion. It can be controlled by the user. */
    private static final int WEIGHTS[] = {50, 50};
    /** Flag is Highlight tree item**/
    private boolean highlightState;

    /**
     * Creates a new instance.
     *
     * @param parent
     *            the parent composite
     * @param style
     *            the SWT style bits
     * @param readonly
     *            the readonly state
     */
    public TreeTablesComposite(final Composite parent, final int style, final boolean readonly) {

        /* Tables and rows side by side. */
        super(parent, SWT.HORIZONTAL);
        // SashForm is itself a Composite, so it takes a layout and GridData like any child of a
        // grid.
        setLayout(DialogUtilities.createNoSpaceLayout());
        setLayoutData(new GridData(GridData.FILL_BOTH));

        /* Layout data for tables. */
        var gridLayout = new GridLayout();

        /* Create the composite with a grid layout. */
        final var sashTop = new Composite(this, SWT.NONE);
        sashTop.setLayout(gridLayout);
        sashTop.setLayoutData(new GridData(GridData.FILL_BOTH));


        /*
         * Create the composite for the "Tables" widget. The next item will be
         * the composite for the "Rows" table.
         */

        tablesEditor = new TreeTablesEditor(sashTop, style, !readonly, this);

        // As the second child of the horizontal sash, the rows group sits to the right of the
        // tables.
        group = new Group(this, SWT.NONE);
        var grid = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(grid);

        /* Default styling with 1 pixel margins. */
        gridLayout = GridLayoutFactory.swtDefaults().margins(1, 1).create();

        group.setLayout(gridLayout);

        rowsEditor = new RowsEditor(group);

        group.setEnabled(true);
        // Starts titled as having no table. The first selection event sets the real title and
        // enabled state.
        group.setText(Messages.dlg_TreeTablesComposite_TableRowsNoTableSelected);
        // SWT requires one weight per child control. It must run after both the tables composite
        // and the group exist, otherwise the array length does not match.
        setWeights(WEIGHTS);


        final var tableViewer = tablesEditor.getTableViewer();
        // Each selection change in the tables viewer re-targets the rows editor and retitles the
        // group.
        tableViewer.addSelectionChangedListener(event -> {

            final var selectedTable0 = tablesEditor.getSelectedTable();
            onTableSelectionChanged(selectedTable0);
        });

    }

    @Override
    public void setEnabled(final boolean val) {
        // The sash itself stays enabled. Only the two editors are toggled.
        tablesEditor.setEnabled(val);
        rowsEditor.setEnabled(val);
    }


    /**
     * Method onTableSelectionChanged.
     * @param selectedTable Table
     */
    public void onTableSelectionChanged(final Table selectedTable) {

        // With no selection the rows group is disabled and titled as having no table.
        group.setEnabled(selectedTable != null);

        rowsEditor.setTreeTable(selectedTable);

        String tableName = Messages.dlg_TreeTablesComposite_TableRowsNoTableSelected;

        if (selectedTable != null) {
            // The title is the prefix plus the table's name, e.g. prefix + "T1".
            tableName = Messages.dlg_TreeTablesComposite_TableRows + selectedTable.getNameID();
        }

        group.setText(tableName);


    }


    /**
     * Sets the input.
     *
     * @param part the part
     * @param doc the doc
     */
    public void setInput(final IWorkbenchPart part,
            final TreeDocument doc) {
        // The tables editor receives the input before the rows editor.
        tablesEditor.setInput(part, doc);
        rowsEditor.setInput(part, doc);
    }


    /**
     * Method refreshHighlight.
     */
    public void refreshHighlight() {
        final var selectedTable0 = tablesEditor.getSelectedTable();
        // Highlights only when the flag is set and a table is selected. Nothing is cleared
        // otherwise.
        if (selectedTable0 != null && highlightState) {
            HighlightManager.getHighlightManager().highlight(selectedTable0);
        }
    }


    /**
     * Re-renders the widgets if they are not disposed and no table dialog is open.
     */
    public void refresh() {

        // While the tables editor has a table dialog open, both refreshes are skipped. The rows
        // check also tests the tables editor's dialog.
        if (!tablesEditor.isDisposed() &&
                tablesEditor.getTableDialog() == null) {
            tablesEditor.refresh();
        }
        if (!rowsEditor.isDisposed() &&
                tablesEditor.getTableDialog() == null) {
            rowsEditor.refresh();
        }

    }


    /**
     * Sets the flag is Highlight selected tree item.
     * @param flag is table highlighted boolean
     */
    public void setHighlightState(final boolean flag) {
        this.highlightState = flag;
    }


    /**
     * Selects the given table in the tables editor.
     *
     * @param table
     *            Table
     */
    public void selectTable(final Table table) {
        tablesEditor.selectTable(table);
    }


    /**
     * Return table editor.
     *
     * @return TreeTablesEditor instance
     */
    public TreeTablesEditor getTreeTablesEditor() {
        return tablesEditor;
    }

    /**
     * Method setEditingText.
     * @param isEditingText boolean
     */
    public void setEditingText(final boolean isEditingText) {
        tablesEditor.setEditingText(isEditingText);
    }


}
