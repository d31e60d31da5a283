/*
 * Edits the links that bind tree variables to named spreadsheet cells, shown as a sorted
 * four-column table of variable, linked cell, a live preview of that cell's value, and
 * description. All of it works on the inherited links list. Before each edit, the dropdown choices
 * are rebuilt so that a variable or cell used by one link is not offered to another. Every change
 * goes through refresh, which redraws the rows, updates the combo editors and buttons, and reflows
 * the page. onProviderUpdate supplies the spreadsheet's cell names that the cell choices are drawn
 * from.
 */
package com.dradalia.treeagepro.ui.dialogs.pages.dynamiclinks;

import com.dradalia.treeagepro.dlink.DynamicLinksProvider;
import com.dradalia.treeagepro.preferences.DynamicLinkPrefs.DynamicLinkInputToSpreadsheet;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomLabelProvider;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;

public class DynamicLinksInputEditor
    extends
      DynamicLinksTableEditor<DynamicLinkInputToSpreadsheet>
{
    /**
     * These indices must match the order of columnNames and of the column property strings set in
     * createTableEditor.
     */
    private static final int VARIABLE_COLUMN_INDEX = 0;
    private static final int LINKED_TO_COLUMN_INDEX = 1;
    private static final int PREVIEW_COLUMN_INDEX = 2;
    private static final int DESCRIPTION_COLUMN_INDEX = 3;

    private static final String[] columnNames = {
        Messages.dlg_DynamicLinksEditor_Variable,
        Messages.dlg_DynamicLinksEditor_LinkedTo,
        Messages.dlg_DynamicLinksEditor_Preview,
        Messages.dlg_DynamicLinksEditor_Description };

    private final List<String> fieldNames = new ArrayList<>();
    /**
     * Replaced by the constructor argument; the empty list only exists until then.
     */
    private List<String> treeVariables = new ArrayList<>();

    public DynamicLinksInputEditor(Composite container,
                                   List<String> treeVariables,
                                   DynamicLinksPage dlPage)
    {
        super(container, dlPage);
        this.treeVariables = treeVariables;
        // Order matters: the viewer wraps the table built here, the cell editors need the viewer,
        // and the actions attach to buttons made by createButtons.
        createTable(columnNames);
        createButtons();
        createTableViewer();
        createTableEditor();
        createActions();
    }

    private void createTableViewer() {
        tableViewer = new TableViewer(table);
        // sort viewer
        tableViewer.setComparator(new ViewerComparator()
        {
            @Override
            public int compare(Viewer viewer, Object o1, Object o2) {
                // Rows are ordered by the link's own compareTo, not by any column, so this order
                // holds whatever the user clicks.
                return ((DynamicLinkInputToSpreadsheet) o1)
                                       .compareTo((DynamicLinkInputToSpreadsheet) o2);
            }
        });
        tableViewer.setContentProvider(new ArrayContentProvider());
        tableViewer.setLabelProvider(new TableLabelProvider());
        // ArrayContentProvider reads the links list itself, so code that adds or clears links must
        // call refresh for the table to show the change.
        tableViewer.setInput(links);
    }

    private void createTableEditor() {

        // TableCellModifier matches these keys case-insensitively, so renaming one here means
        // renaming it there too.
        tableViewer.setColumnProperties(new String[] {
            "Variable",
            "LinkedTo",
            "Preview",
            "Description" });

        // The array has one slot per property (four); the Preview slot stays null, so no editor
        // opens for it.
        CellEditor[] editors = new CellEditor[tableViewer.getColumnProperties().length];
        // editors are read-only dropdowns
        editors[VARIABLE_COLUMN_INDEX] = createComboBoxEditor();
        editors[LINKED_TO_COLUMN_INDEX] = createComboBoxEditor();

        editors[3] = new TextCellEditor(table);

        tableViewer.setCellEditors(editors);
        tableViewer.setCellModifier(new TableCellModifier());
        tableViewer.addSelectionChangedListener(event -> refreshControls());
    }

    private ComboBoxCellEditor createComboBoxEditor() {
        // Starts with no items; TableCellModifier.getValue fills them just before each edit.
        ComboBoxCellEditor editor = new ComboBoxCellEditor(table,
                                                           new String[] {},
                                                           SWT.READ_ONLY);
        // The list drops down as soon as the cell is activated, by mouse or by code, so one click
        // is enough to choose.
        editor.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION +
                                  ComboBoxCellEditor.DROP_DOWN_ON_PROGRAMMATIC_ACTIVATION);
        return editor;
    }

    private void createActions() {
        // Add new Input button action
        buttonAdd.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Passing null exempts nothing, so this holds only unlinked variables; if every
                // variable is linked, the click does nothing.
                List<String> availableVariables = getAvailableVariables(null);
                if (availableVariables.isEmpty()) return;

                String freeCell = null;

                if (freeCell == null) {
                    // With no provider there is no spreadsheet to take cells from, so no link is
                    // added.
                    if (dlPage.getOrOpenDlinkProvider() == null)
                        return;

                    // The first free cell is used; with cell names [A, B, C] and A already linked,
                    // freeCells is [B, C] and B is chosen.
                    List<String> freeCells = getFreeCellNames(null);

                    if (!freeCells.isEmpty()) {
                        freeCell = freeCells.get(0);
                    }
                }

                if (freeCell != null) {
                    // The new link pairs the first unlinked variable with that cell and starts
                    // with an empty description.
                    links.add(new DynamicLinkInputToSpreadsheet(availableVariables.get(0),
                                                                freeCell, ""));
                    refresh(); // notify selection changed listeners
                }
                else {
                    // Reached when the spreadsheet has no unlinked named cell left.
                    MessageDialog.openInformation(getShell(),
                                                  Messages.dlg_DynamicLinksEditor_AddDynamicLink,
                                                  Messages.dlg_DynamicLinksEditor_NoNamedCell);
                }
            }

        });

        // Remove all Inputs button action
        buttonRemoveAllInputs.addSelectionListener((SimpleSelectionListener) () -> {
            // Links are cleared only if the user confirms.
            if (MessageDialog.openConfirm(getShell(),
                                          Messages.dlg_DynamicLinksEditor_RemoveAll,
                                          Messages.dlg_DynamicLinksEditor_RemoveAllInputsMsg))
            {
                links.clear();
                refresh(); // notify selection changed listeners
            }
        });
    }

    /**
     * Returns a list of cell names which are not linked to input variables
     * @param includedCellName name of cell to include in the list
     */
    private List<String> getFreeCellNames(String includedCellName) {
        // With no cell names known, an immutable empty list comes back; callers only read it.
        if (fieldNames.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> cellNames = new ArrayList<>();

        // Works on a copy so fieldNames keeps every name.
        cellNames.addAll(fieldNames);

        // Each linked cell is dropped except includedCellName, so a link being edited can keep its
        // own cell; with names [A, B], links on A and B, and A included, the result is [A]. remove
        // drops only the first match.
        for (DynamicLinkInputToSpreadsheet link : links) {
            // check if cell is not a duplicate value
            if (!link.getExcelVariable().equals(includedCellName)) {
                cellNames.remove(link.getExcelVariable());
            }
        }

        return cellNames;
    }

    /**
     * Called after each refresh and on every selection change, so button states follow the links
     * list and the selection.
     */
    public void refreshControls() {
        // To add a new link we must:
        // Have at least one tree variable that is not linked yet
        boolean enabled = !getAvailableVariables(null).isEmpty();
        // Have at least one free cell or something in the clipboard
        boolean valid = !dlPage.isClipboardEmpty() || !getFreeCellNames(null).isEmpty();
        buttonAdd.setEnabled(enabled && valid);
        // To delete a link we must:
        // Have at least one link in the list
        buttonRemoveAllInputs.setEnabled(links.size() > 0);
        // At least one entry has to be selected
        buttonRemoveInputs.setEnabled(table.getSelectionCount() > 0);
    }

    private class TableLabelProvider
        extends
            CustomLabelProvider
    {
        @Override
        public String getColumnText(Object element, int columnIndex) {
            // The viewer's input is links, so each element is a link.
            DynamicLinkInputToSpreadsheet link = (DynamicLinkInputToSpreadsheet) element;
            switch (columnIndex) {
            case VARIABLE_COLUMN_INDEX:
                return link.getTreeVariable();
            case LINKED_TO_COLUMN_INDEX:
                return link.getExcelVariable();
            case PREVIEW_COLUMN_INDEX: // Preview
                // The provider is queried each time a preview cell is drawn; a failed read shows
                // the exception's message in the cell instead of breaking the table.
                if (dlPage.getDlinkProvider() != null) {
                    try {
                        return String.valueOf(dlPage.getDlinkProvider()
                                                                       .getCellValue(link.getExcelVariable()));
                    } catch (Exception e) {
                        return e.getMessage();
                    }
                }
                // Shown while no spreadsheet provider is open.
                return "Spreadsheet Unavailable"; //$NON-NLS-1$
            case DESCRIPTION_COLUMN_INDEX:
                return link.getDescription();
            }
            return "";
        }
    }

    private class TableCellModifier
        implements
            ICellModifier
    {	
        @Override
        public boolean canModify(Object element, String property) {
            // Every other column may be edited; Preview also has no cell editor.
            return !property.equalsIgnoreCase("Preview"); //$NON-NLS-1$ // Preview should not be editable
        }

        @Override
        public Object getValue(Object element, String property) {
            DynamicLinkInputToSpreadsheet link = (DynamicLinkInputToSpreadsheet) element;
            if (property.equalsIgnoreCase("Variable")) { //$NON-NLS-1$
                // The link's own variable stays in the list, so the returned index selects it.
                // With variables [x, y, z], x and y linked, and this link on y, the items are [y,
                // z] and 0 is returned.
                List<String> available = getAvailableVariables(link.getTreeVariable());
                ((ComboBoxCellEditor) tableViewer.getCellEditors()[VARIABLE_COLUMN_INDEX])
                                                                                                  .setItems(available.toArray(new String[0]));
                return available.indexOf(link.getTreeVariable());
            }
            if (property.equalsIgnoreCase("LinkedTo")) { //$NON-NLS-1$
                // Same as for variables: the link's current cell stays selectable among the free
                // cells.
                List<String> freeExcelCells = getFreeCellNames(link.getExcelVariable());
                ((ComboBoxCellEditor) tableViewer.getCellEditors()[LINKED_TO_COLUMN_INDEX])
                                                                                                         .setItems(freeExcelCells.toArray(new String[0]));
                return freeExcelCells.indexOf(link.getExcelVariable());
            }
            if (property.equalsIgnoreCase("Description")) { //$NON-NLS-1$
                return link.getDescription();
            }
            // Unknown properties give no value.
            return null;
        }

        @Override
        public void modify(Object element, String property, Object value) {
            // Here the element is the table row, whose data is the link.
            DynamicLinkInputToSpreadsheet link = (DynamicLinkInputToSpreadsheet) ((TableItem) element).getData();
            // A negative index means no item was chosen, and the variable is left unchanged. A
            // non-negative index points into the items set by getValue for this edit.
            if (property.equalsIgnoreCase("Variable") && ((Integer) value) >= 0) { //$NON-NLS-1$
                // update variable name
                String varName = ((ComboBoxCellEditor) tableViewer.getCellEditors()[VARIABLE_COLUMN_INDEX])
                                                                                                                                               .getItems()[((Integer) value)];
                link.setTreeVariable(varName);
            }
            else if (property.equalsIgnoreCase("LinkedTo") && ((Integer) value) >= 0) { //$NON-NLS-1$
                // update excel cell link
                String cellName = ((ComboBoxCellEditor) tableViewer.getCellEditors()[LINKED_TO_COLUMN_INDEX])
                                                                                                            .getItems()[((Integer) value)];
                link.setExcelVariable(cellName);
            }
            else if (property.equalsIgnoreCase("Description")) { //$NON-NLS-1$
                // update description
                link.setDescription(String.valueOf(value));
            }
            // update ui
            refresh();
        }
    }

    /**
     * Returns a list of variables that have not been linked to excel cells
     * @param includedVariable name of variable to include in the list
     */
    private List<String> getAvailableVariables(String includedVariable) {
        // No tree variables means nothing can be offered.
        if (treeVariables.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> variables = new ArrayList<>();

        variables.addAll(treeVariables);

        // Same rule as getFreeCellNames: each linked variable is removed except includedVariable,
        // so a link can keep its own value.
        for (DynamicLinkInputToSpreadsheet item : links) {
            // check if variable is not a duplicate
            if (!item.getTreeVariable().equals(includedVariable))
                variables.remove(item.getTreeVariable());
        }

        return variables;
    }

    /**
     * These table editors live across refreshes and are handed to DynamicLinksPage.addComboEditors
     * on each refresh.
     */
    private final List<TableEditor> editors = new ArrayList<>();

    @Override
    protected void refresh() {
        tableViewer.refresh();
        // The viewer is refreshed first so the rows match links before the combo editors are
        // placed; links::get gives access to each link by index.
        DynamicLinksPage.addComboEditors(table,
                                         tableViewer,
                                         editors,
                                         links::get,
                                         VARIABLE_COLUMN_INDEX,
                                         LINKED_TO_COLUMN_INDEX);
        refreshControls();
        // The table may have grown or shrunk, so the page's scrolled area is laid out again.
        dlPage.reflowScrollComposite();
    }

    public void onProviderUpdate(DynamicLinksProvider provider,
                                 List<String> fieldNames)
    {
        // While a cell is being edited, the update is dropped, not deferred, so the open editor's
        // items stay valid.
        if (tableViewer.isCellEditorActive())
            return;

        // Names are cleared first and refilled only when a provider exists. With no provider, no
        // cell is free, and Add stays disabled unless the clipboard has content.
        this.fieldNames.clear();

        if (provider != null) {
            // The given names are copied into this editor's own list.
            this.fieldNames.addAll(fieldNames);
        }

        refresh();
    }
}
