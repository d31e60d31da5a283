/*
 * Builds and runs an SWT editor for the calibration inputs of a tree document. On the left it
 * lists numeric variables; on the right a checkbox table shows the chosen inputs, and the list
 * held as the viewer's input is the editor's whole state. Adding, deleting, moving, pasting,
 * checking or editing a cell either replaces that list or changes its elements, then calls
 * validate. Validate reselects a row, rebuilds the left list, gathers error messages, shows the
 * grid-search run count and saves through the page. updateTable must create the columns for the
 * optimizer type first; setData loads copies from a CalibrationSet and saveData writes copies
 * back.
 */
package com.dradalia.treeagepro.ui.report.calibration;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedMap;
import com.dradalia.model.tree.CalibrationInput;
import com.dradalia.model.tree.CalibrationSet;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.util.ClipboardUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.CalibrationConstants;
import com.dradalia.treeagepro.util.DradaLiaResourceRegistry;
import com.dradalia.treeagepro.util.math.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * Works only through its CalibrationPage and the widgets it builds into the given parent; callers
 * reach it through updateTable, setData, saveData, setNewOrigin, validate and getErrors.
 */
final class InputsEditor {
    /**
     * Supplies the tree document, number parsing and formatting, the chosen algorithm, saving and
     * page updates.
     */
    private final CalibrationPage page;

    private final Tree inputsList;
    private final Table table;
    private final CheckboxTableViewer inputsViewer;
    private final Button addButton;
    private final Button deleteButton;
    private final Label totalCountLabel;

    private final ToolItem addItem;
    private final ToolItem delItem;
    private final ToolItem copyItem;
    private final ToolItem pasteItem;

    /**
     * Row index that the next validate selects; it may be out of range, because validate clamps it
     * to the table's rows.
     */
    private int selectedRow = 0;
    /**
     * Set by addInput so the next validate opens the Lower Bound cell editor on the new row;
     * validate then clears it.
     */
    private boolean editLowerBound = false;
    /**
     * While true, variables already in the table are hidden from the left list; the filter tool
     * item flips it.
     */
    private boolean filterInputsList = true;

    /**
     * Set by updateTable; it decides the pasted column layout and the column that validate opens
     * for editing.
     */
    private CalibrationConstants.OptimizerType optType;
    /**
     * Cleared and refilled on each validate that passes the doValidate check; getErrors hands out
     * this same list.
     */
    private final List<String> errorMessages = new ArrayList<>();

    /**
     * Stays false until setData has loaded data, so validate does nothing before the first load.
     */
    private boolean doValidate = false;

    /**
     * Lays out a two-column grid: a toolbar spans both columns, the left holds the variable tree
     * with the add and delete buttons, and the right holds the table, the move buttons and the
     * count label.
     */
    InputsEditor(CalibrationPage page, Composite parent) {
        this.page = page;

        parent.setLayout(new GridLayout(2, false));
        parent.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        final var toolBar = new ToolBar(parent, SWT.NONE);
        toolBar.setLayoutData(GridDataFactory.defaultsFor(toolBar).span(2, 1).create());

        addItem = DialogApplicationUtilities.createAddToolItem(toolBar, "Add variable");
        addItem.addSelectionListener((SimpleSelectionListener)this::addInput);

        delItem = DialogApplicationUtilities.createRemoveToolItem(toolBar, "Delete variable");
        delItem.addSelectionListener((SimpleSelectionListener)this::deleteInput);

        DialogApplicationUtilities.createSeparatorToolItem(toolBar);
        copyItem = DialogApplicationUtilities.createCopyToolItem(toolBar, "Copy variables table as tab-delimited text");
        copyItem.addSelectionListener((SimpleSelectionListener)this::copyTableData);
        pasteItem = DialogApplicationUtilities.createPasteToolItem(toolBar, "Paste variables table from tab-delimited text");
        pasteItem.addSelectionListener((SimpleSelectionListener)this::pasteTableData);

        DialogApplicationUtilities.createSeparatorToolItem(toolBar);
        // Starts selected to match the initial filterInputsList value of true; each toggle flips
        // the flag and rebuilds the list.
        final var filterItem = new ToolItem(toolBar, SWT.CHECK);
        filterItem.setSelection(true);
        filterItem.setToolTipText("Hide already used inputs from the list");
        filterItem.setImage(Activator.getDefault().getImage("/icons/full/filter.png"));
        filterItem.addSelectionListener((SimpleSelectionListener)() -> {
            filterInputsList = !filterInputsList;
            updateInputsList();
        });

        final var leftControlsComposite = new Composite(parent, SWT.NONE);
        leftControlsComposite.setLayout(DialogUtilities.createNoMarginLayout(1, false));
        leftControlsComposite.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());

        final var inputsListComposite = new Composite(leftControlsComposite, SWT.BORDER);
        // Column weights 3 and 2 split the tree's 350-pixel width hint between the variable name
        // and its root value.
        final var inputsListLayout = new TreeColumnLayout(true);
        inputsListComposite.setLayout(inputsListLayout);
        inputsListComposite.setLayoutData(GridDataFactory.swtDefaults()
                .align(SWT.CENTER, SWT.FILL)
                .grab(false, true)
                .hint(350, -1)
                .create());
        inputsList = new Tree(inputsListComposite, SWT.FULL_SELECTION | SWT.V_SCROLL);
        final var variableColumn = new TreeColumn(inputsList, SWT.NONE);
        variableColumn.setText("Available inputs");
        final var definitionColumn = new TreeColumn(inputsList, SWT.NONE);
        definitionColumn.setText("Root definition");
        inputsList.setHeaderBackground(ColorConstants.button);
        inputsList.setHeaderVisible(true);
        inputsList.setLinesVisible(true);
        // A double-click on a variable adds it, the same as the add button.
        inputsList.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> addInput()));
        inputsListLayout.setColumnData(variableColumn, new ColumnWeightData(3));
        inputsListLayout.setColumnData(definitionColumn, new ColumnWeightData(2));

        final var centerControlsComposite = new Composite(leftControlsComposite, SWT.NONE);
        centerControlsComposite.setLayout(new GridLayout(1, false));
        centerControlsComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        addButton = new Button(centerControlsComposite, SWT.NONE);
        addButton.setText("Add variable  --->");
        // Both buttons start disabled; updateButtons turns them on once something is selected.
        addButton.setEnabled(false);
        addButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        addButton.addSelectionListener((SimpleSelectionListener)this::addInput);

        deleteButton = new Button(centerControlsComposite, SWT.NONE);
        deleteButton.setText("Delete variable  <---");
        deleteButton.setEnabled(false);
        deleteButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        deleteButton.addSelectionListener((SimpleSelectionListener)this::deleteInput);

        final var rightControlsComposite = new Composite(parent, SWT.NONE);
        rightControlsComposite.setLayout(DialogUtilities.createNoMarginLayout(2, false));
        rightControlsComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

        table = new Table(rightControlsComposite, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        table.setLayoutData(GridDataFactory.fillDefaults().span(1, 2).grab(true, true).create());
        table.setHeaderVisible(true);
        table.setHeaderBackground(ColorConstants.button);
        table.setLinesVisible(true);
        inputsViewer = new CheckboxTableViewer(table);
        inputsViewer.setContentProvider(new ArrayContentProvider());
        // An empty list as the first input means getInput returns a list, not null, before setData
        // runs.
        inputsViewer.setInput(Collections.emptyList());
        // Checking a row writes the enabled flag straight into the model object, redraws that row
        // and revalidates, which also saves.
        inputsViewer.addCheckStateListener(e -> {
            ((CalibrationInput)e.getElement()).setEnabled(e.getChecked());
            inputsViewer.update(e.getElement(), null);
            validate();
        });
        // The check state is read back from the model, so every refresh or new input shows each
        // row's isEnabled value.
        inputsViewer.setCheckStateProvider(new ICheckStateProvider() {
            @Override
            public boolean isGrayed(Object element) {
                return false;
            }

            @Override
            public boolean isChecked(Object element) {
                return ((CalibrationInput)element).isEnabled();
            }
        });

        final var moveUpButton = new Button(rightControlsComposite, SWT.FLAT);
        moveUpButton.setFont(DradaLiaResourceRegistry.getFont(moveUpButton.getDisplay(), "Arial", 20, SWT.BOLD));
        moveUpButton.setImage(Activator.getDefault().getImage("icons/etool16/up.png"));
        moveUpButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).create());
        // Swaps the selected row with the one above it in a new list. For example, selection 2
        // swaps rows 1 and 2 and sets selectedRow to 1, so validate reselects the moved item. With
        // row 0 selected, or no selection (-1), nothing happens.
        moveUpButton.addSelectionListener((SimpleSelectionListener)() -> {
            final var selectionIndex = table.getSelectionIndex();
            if (selectionIndex >= 1) {
                final var bu1 = getInput();
                final var boundUserData1 = new ArrayList<>(bu1);
                boundUserData1.set(selectionIndex - 1, bu1.get(selectionIndex));
                boundUserData1.set(selectionIndex, bu1.get(selectionIndex - 1));
                inputsViewer.setInput(boundUserData1);
                selectedRow = selectionIndex - 1;
                validate();
            }
        });

        final var moveDownButton = new Button(rightControlsComposite, SWT.FLAT);
        moveDownButton.setFont(moveUpButton.getFont());
        moveDownButton.setImage(Activator.getDefault().getImage("icons/etool16/down.png"));
        moveDownButton.setLayoutData(GridDataFactory.copyData((GridData)moveUpButton.getLayoutData()));
        // Needs a selection that is not the last row; with 3 rows only indices 0 and 1 can move
        // down. selectedRow follows the item to its new index.
        moveDownButton.addSelectionListener((SimpleSelectionListener)() -> {
            final var selectionIndex = table.getSelectionIndex();
            final var bu = getInput();
            if (selectionIndex >= 0 && selectionIndex < bu.size() - 1) {
                final var boundUserData = new ArrayList<>(bu);
                boundUserData.set(selectionIndex + 1, bu.get(selectionIndex));
                boundUserData.set(selectionIndex, bu.get(selectionIndex + 1));
                inputsViewer.setInput(boundUserData);
                selectedRow = selectionIndex + 1;
                validate();
            }
        });

        // validate shows this label only in grid search with no errors; otherwise it is excluded
        // from the layout.
        totalCountLabel = new Label(rightControlsComposite, SWT.NONE);
        totalCountLabel.setLayoutData(GridDataFactory.fillDefaults().create());

        // Keep delete/add buttons availability in sync with the selections
        inputsList.addSelectionListener((SimpleSelectionListener)this::updateButtons);
        table.addSelectionListener((SimpleSelectionListener)this::updateButtons);
        // A double-click deletes the row only when it lands left of column 3, that is on Enabled,
        // # or Variable. Column 3 and the columns after it are editable in both layouts, so
        // double-clicks there go to the cell editors. The x edge is taken from the first item,
        // since every row shares the column bounds.
        table.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> {
            if (table.getItemCount() > 0 && e.x < table.getItem(0).getBounds(3).x) {
                deleteInput();
            }
        }));
    }

    /**
     * Passes column indices 1 through the last one, leaving out column 0, whose label is always
     * empty.
     */
    private void copyTableData() {
        ClipboardUtil.copyCheckedTableData(
            inputsViewer,
            IntStream.range(1, table.getColumnCount()).toArray()
        );
    }

    /**
     * Asks for rows with as many cells as the table has columns; a null result leaves the table
     * untouched.
     */
    private void pasteTableData() {
        final var data = ClipboardUtil.getTableData(table.getColumnCount());
        if (data == null) {
            return;
        }
        // A paste replaces the whole table rather than merging, so rows already there are lost.
        table.removeAll();
        final var result = ImmutableList.<CalibrationInput>builder();
        for (final var irow : data) {
            // Cell 2 holds the variable name. Rows naming a variable without a numeric root value
            // are skipped; the lookup ignores case, but the input keeps the pasted spelling.
            if (!getAvailableVariables().containsKey(irow.get(2))) {
                continue;
            }
            final var input = TreeFactory.eINSTANCE.createCalibrationInput();
            input.setVariable(irow.get(2));
            // Only the text "true", in any case, makes the row enabled; anything else gives false.
            input.setEnabled(Boolean.parseBoolean(irow.get(0)));
            // Grid search has 6 columns (Enabled, #, Variable, Intervals, Lower, Upper), so its
            // values sit at cells 3 to 5 and the initial value is set to "0.0". The other layout
            // has 7 columns, with the initial value at cell 3.
            if (optType == CalibrationConstants.OptimizerType.DETERMINISTIC_PARAMETER) {
                input.setInitialValue("0.0");
                input.setInitialStep(irow.get(3));
                input.setLowerBound(irow.get(4));
                input.setUpperBound(irow.get(5));
            } else {
                input.setInitialValue(irow.get(3));
                input.setInitialStep(irow.get(4));
                input.setLowerBound(irow.get(5));
                input.setUpperBound(irow.get(6));
            }
            result.add(input);
        }
        inputsViewer.setInput(result.build());
        validate();
    }

    /**
     * Add needs exactly one variable selected, delete needs a selected row, and copy needs at
     * least one row; paste is not touched here.
     */
    private void updateButtons() {
        addButton.setEnabled(inputsList.getSelectionCount() == 1);
        addItem.setEnabled(inputsList.getSelectionCount() == 1);
        deleteButton.setEnabled(table.getSelectionCount() > 0);
        delItem.setEnabled(table.getSelectionCount() > 0);
        copyItem.setEnabled(table.getItemCount() > 0);
    }

    /**
     * Disposes every column and rebuilds them for the optimizer type. This column order fixes the
     * cell indices that paste reads and the Lower Bound index that validate edits (4 in grid
     * search, 5 otherwise).
     */
    void updateTable(CalibrationConstants.OptimizerType optType) {
        this.optType = optType;
        for (TableColumn column : table.getColumns()) {
            column.dispose();
        }
        // The Enabled column shows only the checkbox, so its text is empty and it has no setter.
        createColumn("Enabled", 60, input -> "", null);
        // Row numbers are 1-based positions found by indexOf, so they follow moves and deletions
        // once the viewer is refreshed.
        createColumn("#", 40, input -> Integer.toString(getInput().indexOf(input) + 1), null);
        createColumn("Variable", 200, CalibrationInput::getVariable, null);
        // Grid search shows Intervals backed by the initial step field and no Initial Value
        // column.
        if (optType == CalibrationConstants.OptimizerType.DETERMINISTIC_PARAMETER) {
            createColumn("Intervals", 100, CalibrationInput::getInitialStep, CalibrationInput::setInitialStep);
        } else {
            createColumn("Initial Value", 100, CalibrationInput::getInitialValue, CalibrationInput::setInitialValue);
            createColumn("Initial Step", 100, CalibrationInput::getInitialStep, CalibrationInput::setInitialStep);
        }
        createColumn("Lower Bound", 100, CalibrationInput::getLowerBound, CalibrationInput::setLowerBound);
        createColumn("Upper Bound", 100, CalibrationInput::getUpperBound, CalibrationInput::setUpperBound);
        inputsViewer.refresh();
    }

    /**
     * A null setter makes the column read-only. A null getter would leave the default label
     * provider, but every call here passes one.
     */
    private void createColumn(String title, int width, Function<CalibrationInput, String> getter, BiConsumer<CalibrationInput, String> seter) {
        final var tableColumn = new TableViewerColumn(inputsViewer, SWT.NONE);
        if (getter != null) {
            tableColumn.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    return getter.apply((CalibrationInput)element);
                }
            });
        }
        tableColumn.getColumn().setText(title);
        tableColumn.getColumn().setWidth(width);
        if (seter != null) {
            // Each editable column gets its own text editor, which is disposed with the column, so
            // rebuilding in updateTable leaves no editors behind.
            final CellEditor cellEditor = new TextCellEditor(table);
            tableColumn.getColumn().addDisposeListener(e -> cellEditor.dispose());
            tableColumn.setEditingSupport(new EditingSupport(inputsViewer) {
                @Override
                protected void setValue(Object element, Object value) {
                    // An unchanged value does nothing, so simply leaving a cell neither saves nor
                    // revalidates. A change is written into the model, that row stays selected,
                    // validate runs and the table is refreshed.
                    if (!value.equals(getValue(element))) {
                        seter.accept((CalibrationInput)element, value.toString());
                        selectedRow = getInput().indexOf(element);
                        validate();
                        inputsViewer.refresh();
                    }
                }

                @Override
                protected Object getValue(Object element) {
                    return getter.apply((CalibrationInput)element);
                }

                @Override
                protected CellEditor getCellEditor(Object element) {
                    return cellEditor;
                }

                @Override
                protected boolean canEdit(Object element) {
                    return true;
                }
            });
        }
    }

    /**
     * origin holds one value per enabled row, in table order. For example, rows [A on, B off, C
     * on] with origin {1.5, 2.0} give A 1.5 and C 2.0, while B is unchanged. The array must have
     * at least as many values as there are enabled rows.
     */
    void setNewOrigin(double[] origin) {
        final var boundUserData = getInput();
        final var updated = List.copyOf(boundUserData);
        var index = 0;
        // The copy is a new list of the same element objects, so the initial-value setters change
        // the viewer's rows directly.
        for (var i = 0; i < boundUserData.size(); i++) {
            if (updated.get(i).isEnabled()) {
                updated.get(i).setInitialValue(page.formatDouble(origin[index], 6));
                index++;
            }
        }
        inputsViewer.setInput(updated);
        validate();
    }

    /**
     * Takes the first selected tree item. Its second column, the formatted root value, becomes the
     * initial value.
     */
    private void addInput() {
        if (inputsList.getSelectionCount() == 0) {
            return;
        }
        final var variable = inputsList.getSelection()[0].getText();
        final var boundUserData = getInput();
        final var inputData = TreeFactory.eINSTANCE.createCalibrationInput();
        inputData.setVariable(variable);
        inputData.setInitialValue(inputsList.getSelection()[0].getText(1));
        // Defaults of step 0.01 and bounds 0.00001 to 1 are then checked by validate like any
        // typed values.
        inputData.setInitialStep("0.01");
        inputData.setLowerBound("0.00001");
        inputData.setUpperBound("1");
        final var result = Stream.concat(boundUserData.stream(), Stream.of(inputData));
        inputsViewer.setInput(result.toList());
        // The new row is appended, so it becomes the selected row, and validate opens its Lower
        // Bound cell for editing.
        selectedRow = getInput().size() - 1;
        editLowerBound = true;
        validate();
    }

    /**
     * Builds a new list from the rows before and after the selected index.
     */
    private void deleteInput() {
        if (table.getSelectionCount() > 0) {
            final var selectionIndex = table.getSelectionIndex();
            final var boundUserData = getInput();
            final var l1 = boundUserData.subList(0, selectionIndex);
            final var l2 = boundUserData.subList(selectionIndex + 1, boundUserData.size());
            final var result = Stream.concat(l1.stream(), l2.stream());
            inputsViewer.setInput(result.toList());
            // Keeps the same index, so the next row becomes selected. After deleting the last of 3
            // rows, index 2 is clamped to 1 by validate.
            selectedRow = selectionIndex;
            validate();
        }
    }

    /**
     * Maps each variable to its root value, keeping only values that parse as numbers. A variable
     * with no root definition gets "0" and is kept with 0. Keys are sorted without regard to case,
     * and Guava's builder rejects keys that compare equal, so two names that differ only in case
     * make build throw.
     */
    private Map<String, Double> getAvailableVariables() {
        final var result = ImmutableSortedMap.<String, Double>orderedBy(String.CASE_INSENSITIVE_ORDER);
        for (var variable : page.getTreeDocument().getVariables()) {
            final var varName = variable.getNameID();
            final var varRootValue = getRootDefinition(varName);
            page.tryParseNumber(varRootValue).ifPresent(d -> result.put(varName, d));
        }
        return result.build();
    }

    /**
     * Clears the tree and refills it in sorted order. With the filter on, variables already in the
     * table are hidden; that match is exact and case-sensitive.
     */
    private void updateInputsList() {
        final var variables = getAvailableVariables().entrySet();
        inputsList.setItemCount(0);
        for (var v : variables) {
            if (!filterInputsList || getInput().stream().noneMatch(bu -> bu.getVariable().equals(v.getKey()))) {
                inputsList.setItemCount(inputsList.getItemCount() + 1);
                inputsList.getItem(inputsList.getItemCount() - 1).setText(0, v.getKey());
                inputsList.getItem(inputsList.getItemCount() - 1).setText(1, page.formatDouble(v.getValue(), 9));
            }
        }
        // Clearing the tree drops its selection, so the button states are recomputed.
        updateButtons();
    }

    /**
     * Returns the value text of the first definition of varName on the active root node. It
     * returns "0" when the node has no definition list or no matching entry.
     */
    private String getRootDefinition(String varName) {
        final var list = page.getTreeDocument().getActiveRootNode().getVariableDefinitionsOrNull();
        if (list == null) {
            return "0";
        }
        return list.stream()
                .filter(vd -> vd.getVariable().equals(varName))
                .map(VariableDefinition::getValue)
                .findFirst()
                .orElse("0");
    }

    /**
     * Unchecked cast of the viewer input. Depending on the last action it may be unmodifiable, so
     * callers build new lists instead of adding to it.
     */
    List<CalibrationInput> getInput() {
        return (List<CalibrationInput>)inputsViewer.getInput();
    }

    /**
     * Only the checked rows, in table order.
     */
    List<CalibrationInput> getEnabledInput() {
        return getInput().stream().filter(CalibrationInput::isEnabled).toList();
    }

    void validate() {
        validate(true);
    }

    /**
     * The steps run in order: reselect the row, open any pending editor, rebuild the left list,
     * check every enabled input, show or hide the run count, optionally save, then update the
     * page.
     */
    void validate(boolean save) {
        if (!doValidate) {
            return;
        }
        errorMessages.clear();

        if (inputsViewer.getTable().getItemCount() > 0) {
            // Clamps the row, so selectedRow 5 with 3 items gives 2, and -1 gives 0.
            final var clampedRow = Math.max(0, Math.min(selectedRow, inputsViewer.getTable().getItemCount() - 1));
            final var eltObject = inputsViewer.getTable().getItem(clampedRow).getData();
            inputsViewer.setSelection(new StructuredSelection(new Object[] { eltObject }));
            if (editLowerBound) {
                // The Lower Bound index (4 for grid search, 5 otherwise) follows the column order
                // built by updateTable. Keep them in step when columns change.
                inputsViewer.editElement(eltObject, optType == CalibrationConstants.OptimizerType.DETERMINISTIC_PARAMETER ? 4 : 5);
                editLowerBound = false;
            }
        }
        updateInputsList();
        final var inputsList = getEnabledInput();
        // Only enabled rows count, so a disabled duplicate is allowed; names are compared
        // case-sensitively.
        if (inputsList.stream().map(CalibrationInput::getVariable).distinct().count() != inputsList.size()) {
            error("All active input variables must be different.");
        }
        // Run count for grid search, the product of (intervals + 1) over the enabled inputs. For
        // example, intervals of 4 and 9 give 5 × 10 = 50 analyses.
        var uiLeafCount = 1;
        // Reads the algorithm from the page rather than the optType field set by updateTable.
        final var isGridSearch = page.getOptAlgorithm() == CalibrationConstants.OptimizerType.DETERMINISTIC_PARAMETER;
        for (var inp : inputsList) {
            final var variableName = inp.getVariable();
            try {
                var initialStep = 0.0;
                var lowerBound = 0.0;
                var upperBound = 0.0;
                // A step or bound that does not parse adds an error and stays 0.0, and the checks
                // below still run with it. For example, an unparsable upper bound in grid search
                // with a lower bound of 0 also reports that the lower bound must be less than the
                // upper.
                if (page.tryParseNumber(inp.getInitialStep()).isEmpty()) {
                    error(String.format("%s for the \"%s\" variable is not a number", isGridSearch ? "Number of steps" : "Initial step", variableName));
                } else {
                    initialStep = page.parseDouble(inp.getInitialStep());
                }
                if (page.tryParseNumber(inp.getLowerBound()).isEmpty()) {
                    error(String.format("A lower bound for the \"%s\" variable is not a number", variableName));
                } else {
                    lowerBound = page.parseDouble(inp.getLowerBound());
                }
                if (page.tryParseNumber(inp.getUpperBound()).isEmpty()) {
                    error(String.format("An upper bound for the \"%s\" variable is not a number", variableName));
                } else {
                    upperBound = page.parseDouble(inp.getUpperBound());
                }
                if (isGridSearch) {
                    try {
                        // When checkedCast throws IllegalArgumentException, the integer error is
                        // added and that input leaves the product unchanged.
                        uiLeafCount = uiLeafCount * (MathUtils.checkedCast(initialStep) + 1);
                    } catch (IllegalArgumentException e) {
                        error("Number of intervals for the \"" + variableName + "\" variable must be an integer.");
                    }
                    if (initialStep <= 0.0) {
                        error("Number of intervals for the \"" + variableName + "\" variable must be greater then 0.");
                    }
                    if (lowerBound >= upperBound) {
                        error("A lower bound of the \"" + variableName + "\" must be less than its upper bound");
                    }
                } else {
                    // The initial value is parsed without a prior check; a NumberFormatException
                    // from it falls through to the catch below with the generic message.
                    final var initialValue = page.parseDouble(inp.getInitialValue());
                    if (initialStep < 0.0) {
                        error("Value of step for the \"" + variableName + "\" variable must be non-negative.");
                    }
                    // The initial value must sit at least 2.99 steps inside each bound, so a gap
                    // of exactly three steps passes despite rounding. With lower 0, upper 1 and
                    // step 0.1, the initial value must lie between 0.299 and 0.701.
                    if (initialValue < lowerBound + initialStep * 2.99) {
                        error("A lower bound of the \"" + variableName + "\" has to be less than initial value by at least 3 times the initial step.");
                    }
                    if (initialValue > upperBound - initialStep * 2.99) {
                        error("An upper bound of the \"" + variableName + "\" has to be greater than initial value by at least 3 times the initial step.");
                    }
                }
            } catch (NumberFormatException e) {
                error("Initial value, step, lower bound and upper bound of the \"" + variableName + "\" variable must be a real number.");
            }
        }
        // The count is shown only for an error-free grid search; excluding the label and
        // requesting a layout reclaims its space.
        if (isGridSearch && errorMessages.isEmpty()) {
            totalCountLabel.setText("Number of analyses to run: " + uiLeafCount);
            ((GridData)totalCountLabel.getLayoutData()).exclude = false;
        } else {
            ((GridData)totalCountLabel.getLayoutData()).exclude = true;
        }
        totalCountLabel.getParent().requestLayout();
        // Passes saveData as the callback that writes the table into the page's calibration set.
        if (save) {
            page.performSave(Optional.of(this::saveData));
        }
        page.update(true);
    }

    void error(String message) {
        errorMessages.add(message);
    }

    List<String> getErrors() {
        return errorMessages;
    }

    /**
     * Replaces the table with copies of the set's inputs, dropping any whose variable no longer
     * has a numeric root value. Edits therefore reach the set only through saveData.
     */
    void setData(CalibrationSet calibrationUserData) {
        // Skipped while a cell is being edited, so an edit in progress is not replaced.
        if (inputsViewer.isCellEditorActive()) {
            return;
        }
        // Validation stays off while loading, and validate(false) then checks the new data without
        // saving it straight back.
        doValidate = false;
        final var list = new ArrayList<CalibrationInput>();
        final var availableVariables = getAvailableVariables();
        for (var bu : calibrationUserData.getInputs()) {
            if (availableVariables.containsKey(bu.getVariable())) {
                list.add(EcoreUtil.copy(bu));
            }
        }
        inputsViewer.setInput(list);
        doValidate = true;
        validate(false);
    }

    /**
     * Replaces the set's inputs with copies of every row, enabled or not, in table order.
     */
    void saveData(CalibrationSet calibrationUserData) {
        calibrationUserData.getInputs().clear();
        getInput().forEach(bu -> calibrationUserData.getInputs().add(EcoreUtil.copy(bu)));
    }
}
