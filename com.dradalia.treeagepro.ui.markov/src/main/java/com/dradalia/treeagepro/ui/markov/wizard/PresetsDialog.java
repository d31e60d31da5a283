/*
 * Lists saved Markov wizard presets in a dialog where each can be inspected, renamed or removed. A
 * two-column table shows each preset's name and save time. Selecting a row fills a read-only text
 * pane with that preset's states and transitions and enables the Rename and Remove buttons. Rename
 * briefly raises the editable flag so the cell modifier lets the name cell open, and the modifier
 * saves the typed name. Each change reloads the table through refresh, which also clears the flag
 * again.
 */
package com.dradalia.treeagepro.ui.markov.wizard;

import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomLabelProvider;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.widgets.WidgetFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class PresetsDialog extends Dialog {

    /**
     * Viewer over the list from MarkovWizardData.getSavedPresets; each element is a
     * MarkovWizardData, and refresh replaces its input.
     */
    private TableViewer tableViewer;
    /**
     * Shared between the Rename handler and canModify; it is true only around the editElement
     * call, and refresh also resets it to false.
     */
    private boolean editable;

    protected PresetsDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Presets");
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        Composite topLevelComp = new Composite(container, SWT.NONE);
        // Two-column grid: the table takes the first cell and the text pane the second, spanning
        // two rows, so the buttons composite lands in the second row under the table.
        topLevelComp.setLayout(DialogUtilities.createNoMarginLayout(2, false));
        topLevelComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
        Composite tableComp = new Composite(topLevelComp, SWT.NONE);
        tableComp.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(400, 300).create());

        Table presetsTable = new Table(tableComp, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
        presetsTable.setLinesVisible(true);
        TableColumnLayout columnLayout = new TableColumnLayout();
        tableComp.setLayout(columnLayout);

        TableColumn nameCol = new TableColumn(presetsTable, SWT.NONE);
        // Both columns get weight 1, so TableColumnLayout splits the width equally; the first
        // shows the name, the second the save time.
        columnLayout.setColumnData(nameCol, new ColumnWeightData(1));
        nameCol = new TableColumn(presetsTable, SWT.NONE);
        columnLayout.setColumnData(nameCol, new ColumnWeightData(1));

        tableViewer = new TableViewer(presetsTable);
        tableViewer.setContentProvider(new ArrayContentProvider());
        // The properties line up with the columns: the name column's is non-empty and the time
        // column's is empty, which canModify uses to refuse edits on the time column.
        tableViewer.setColumnProperties(new String[]{"1", ""});

        tableViewer.setCellModifier(new ICellModifier() {

            @Override
            public void modify(Object element, String property, Object value) {
                // For modify the viewer passes the table item rather than the model, so the
                // MarkovWizardData is read from the item's data; getValue receives the model
                // directly.
                MarkovWizardData tableData = (MarkovWizardData) ((TableItem) element).getData();
                // Stores the preset under the typed name with the flag set to true, then reloads
                // the table so the list matches the stored presets.
                tableData.save((String) value, true);
                refresh();
            }

            @Override
            public Object getValue(Object element, String property) {
                return ((MarkovWizardData) element).name;
            }

            @Override
            public boolean canModify(Object element, String property) {
                // Cell editing only works while Rename sets editable to open the editor, so
                // clicking a cell never starts an edit on its own.
                return editable && !property.isEmpty();
            }
        });
        // only the name column is editable
        tableViewer.setCellEditors(new CellEditor[]{new TextCellEditor(presetsTable), null});
        tableViewer.setLabelProvider(new CustomLabelProvider() {

            @Override
            public String getColumnText(Object element, int columnIndex) {
                MarkovWizardData data = (MarkovWizardData) element;

                if (columnIndex == 0) {
                    return data.name;
                }

                // Time column: the stored epoch milliseconds are formatted in the medium localized
                // style, using the default locale and the system time zone.
                return DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM)
                        .withLocale(Locale.getDefault())
                        .withZone(ZoneId.systemDefault())
                        .format(Instant.ofEpochMilli(data.timestamp));
            }
        });

        Text text = WidgetFactory.text(SWT.MULTI | SWT.V_SCROLL | SWT.BORDER)
                .layoutData(GridDataFactory.fillDefaults().grab(true, true).span(1, 2).hint(300, 300).create())
                .background(presetsTable.getBackground())
                .create(topLevelComp);
        // Kept enabled but not editable, so the summary can still be scrolled and selected while
        // typing is blocked.
        text.setEnabled(true);
        text.setEditable(false);

        Composite buttonsComp = DialogUtilities.createComposite(topLevelComp, 2, 1, 0, true, true);
        buttonsComp.setLayoutData(GridDataFactory.swtDefaults().align(SWT.END, SWT.TOP).create());
        // Shared factory; each create call yields a fresh GridData, since SWT controls must not
        // share one layout data object.
        GridDataFactory gzdf = GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).align(SWT.END, SWT.TOP);
        Button renameButton = WidgetFactory.button(SWT.NONE)
                .text("Rename")
                .layoutData(gzdf.create())
                .onSelect(e -> {
                    // The button is enabled only while a row is selected, so there is always a
                    // preset to rename here.
                    MarkovWizardData entry = (MarkovWizardData) tableViewer.getStructuredSelection().getFirstElement();
                    editable = true;
                    // The flag must be set before editElement, which consults canModify, and
                    // cleared right after so later clicks on a cell cannot start an edit.
                    tableViewer.editElement(entry, 0);
                    editable = false;
                })
                .enabled(false)
                .create(buttonsComp);
        Button removeButton = WidgetFactory.button(SWT.NONE)
                .text("Remove")
                .layoutData(gzdf.create())
                .onSelect(e -> {
                    MarkovWizardData entry = (MarkovWizardData) tableViewer.getStructuredSelection().getFirstElement();
                    // Deletes the selected preset from the stored list and reloads the table so
                    // the row disappears.
                    MarkovWizardData.removeEntry(entry);
                    refresh();
                })
                .enabled(false)
                .create(buttonsComp);

        tableViewer.addSelectionChangedListener(e -> {
            if (presetsTable.getSelectionCount() > 0) {
                // Looks up the preset for the selected row by its index in the table.
                int index = presetsTable.getSelectionIndex();
                MarkovWizardData data = (MarkovWizardData) tableViewer.getElementAt(index);
                StringBuilder sb = new StringBuilder();
                sb.append("States:");
                for (MarkovModelWizardState state : data.states) {
                    sb.append("\n  " + state.name);
                    if (state.isDeadState) {
                        sb.append(", Dead state");
                    } else {
                        // A state's transitions are indexed like the preset's states, so
                        // transition i points to state i. For example, with states A, B and C, and
                        // A's flags set to false, true, false, the pane shows A followed by -> B.
                        for (int i = 0; i < state.transitions.size(); i++) {
                            MarkovModelWizardTransition trans = state.transitions.get(i);
                            if (trans.transition) {
                                sb.append("\n    -> " + data.states.get(i).name + (trans.name != null ? (" (" + trans.name + ")") : ""));
                            }
                        }
                    }
                }
                text.setText(sb.toString());
                renameButton.setEnabled(true);
                removeButton.setEnabled(true);
            } else {
                // With nothing selected, the summary is cleared and both buttons are disabled,
                // because their handlers read the first selected element.
                text.setText("");
                renameButton.setEnabled(false);
                removeButton.setEnabled(false);
            }
        });

        refresh();

        return container;
    }

    void refresh() {
        // Replaces the viewer input with the current saved presets and resets editable, so every
        // change redraws the list from the stored data.
        tableViewer.setInput(MarkovWizardData.getSavedPresets());
        editable = false;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The only button is Close, bound to the OK id and set as the default; no Cancel button is
        // added.
        createButton(parent, Dialog.OK, "Close", true);
    }
}
