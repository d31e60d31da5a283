/*
 * Edits the list of calibration inputs in two panes: a left tree of document variables whose root
 * definition parses as a number and that are not yet chosen, and a right table of chosen
 * CalibrationInput rows whose columns depend on the optimization type. Toolbar items, buttons and
 * double-clicks add, delete, reorder, copy and paste rows. Reordering, adding, deleting and
 * pasting replace the viewer's input list with a new list, while cell edits change a row in place.
 * After each change validate() rebuilds the left tree, gathers error messages, shows or hides the
 * run count and notifies the page. setData loads copies from a CalibrationSet, saveData appends
 * copies back, and updateTable must run to create the table columns.
 */
package com.dradalia.treeagepro.ui.views.calibration;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Lists;
import com.dradalia.model.tree.CalibrationInput;
import com.dradalia.model.tree.CalibrationSet;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableDefinition;
import com.dradalia.treeagepro.analysis.calibration.CalibrationAnalysis.OptType;
import com.dradalia.treeagepro.ui.Activator;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.util.ClipboardUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.util.DradaLiaResourceRegistry;
import com.dradalia.treeagepro.util.math.MathUtils;

import io.atlassian.fugue.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.IntStream;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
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
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class InputsEditor {
  private final CalibrationPage page;
  private final Tree inputsList;
  private final Table table;
  private final TableViewer inputsViewer;
  private final Button addButton;
  private final Button deleteButton;

  private final Label totalCountLabel;
  private final ToolItem addItem;
  private final ToolItem delItem;
  private final ToolItem copyItem;
  private final ToolItem pasteItem;

  /**
   * Error messages from the last call of Input Editor's validate() method.
   */
  private final List<String> errorMessages = new ArrayList<>();

  /**
   * Validation is off until the constructor has created every widget, and again while setData
   * reloads rows, because validate() reads the table, tree and count label.
   */
  private boolean doValidate = false;
  private final TreeDocument document;
  /**
   * Set by updateTable and read only by pasteTableData to map pasted cells to fields; validate()
   * asks the page for the algorithm instead.
   */
  private OptType optType;

  @SuppressWarnings("boxing")
  public InputsEditor(final CalibrationPage page, final Composite parent, final TreeDocument document) {
    this.page = page;
    this.document = document;
    parent.setLayout(new GridLayout(2,false));
    parent.setLayoutData(GridDataFactory.fillDefaults().grab(true,true).create());

    ToolBar toolbar = new ToolBar(parent, SWT.NONE);
    toolbar.setLayoutData(GridDataFactory.defaultsFor(toolbar).span(2, 1).create());

    addItem = DialogApplicationUtilities.createAddToolItem(toolbar, "Add variable");
    addItem.addSelectionListener((SimpleSelectionListener) this::addInput);

    delItem = DialogApplicationUtilities.createRemoveToolItem(toolbar, "Delete variable");
    delItem.addSelectionListener((SimpleSelectionListener) this::deleteInput);

    DialogApplicationUtilities.createSeparatorToolItem(toolbar);

    copyItem = DialogApplicationUtilities.createCopyToolItem(toolbar, "Copy variables table as tab-delimited text");
    copyItem.addSelectionListener((SimpleSelectionListener) this::copyTableData);

    pasteItem = DialogApplicationUtilities.createPasteToolItem(toolbar, "Paste variables table from tab-delimited text");
    pasteItem.addSelectionListener((SimpleSelectionListener) this::pasteTableData);

    DialogApplicationUtilities.createSeparatorToolItem(toolbar);

    Composite treePanel = new Composite(parent, SWT.NONE);
    treePanel.setLayout(DialogUtilities.createNoMarginLayout(1,false));
    treePanel.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).create());

    Composite treeBorder = new Composite(treePanel, SWT.BORDER);
    TreeColumnLayout treeLayout = new TreeColumnLayout(true);
    treeBorder.setLayout(treeLayout);
    treeBorder.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.FILL)
        .grab(false, true).hint(300, -1).create());
    // The tree has two columns, variable name and its numeric root value; the second column's text
    // later becomes a new row's initial value.
    inputsList = new Tree(treeBorder, SWT.FULL_SELECTION | SWT.V_SCROLL);


    {
      TreeColumn column = new TreeColumn(inputsList, SWT.NONE);
      column.setText("Available inputs");
    }

    {
      TreeColumn column = new TreeColumn(inputsList, SWT.NONE);
      column.setText("Initial Value");
    }

    inputsList.setHeaderBackground(ColorConstants.button);
    inputsList.setHeaderVisible (true);
    inputsList.setLinesVisible (true);
    // Double-clicking a tree row adds that variable, the same as the add button.
    inputsList.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> addInput()));
    // Column weights 3:2 share the tree's 300-pixel width hint, about 180 and 120 pixels.
    treeLayout.setColumnData(inputsList.getColumn(0),  new ColumnWeightData(3));
    treeLayout.setColumnData(inputsList.getColumn(1),  new ColumnWeightData(2));

    Composite buttonPanel =  new Composite(treePanel, SWT.NONE);
    buttonPanel.setLayout(new GridLayout(1,false));
    buttonPanel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

    addButton = new Button(buttonPanel, SWT.NONE);
    addButton.setText("Add variable  --->");
    addButton.setEnabled(false);
    addButton.setLayoutData(GridDataFactory.fillDefaults().grab(true,false).create());
    addButton.addSelectionListener((SimpleSelectionListener) this::addInput);

    deleteButton = new Button(buttonPanel, SWT.NONE);
    deleteButton.setText("Delete variable  <---");
    deleteButton.setEnabled(false);
    deleteButton.setLayoutData(GridDataFactory.fillDefaults().grab(true,false).create());
    deleteButton.addSelectionListener((SimpleSelectionListener) this::deleteInput);

    Composite tablePanel = new Composite(parent, SWT.NONE);
    tablePanel.setLayout(DialogUtilities.createNoMarginLayout(2,false));
    tablePanel.setLayoutData(GridDataFactory.fillDefaults().grab(true,true).create());

    table = new Table(tablePanel, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
    table.setLayoutData(GridDataFactory.fillDefaults().span(1,2).grab(true,true).create());
    table.setHeaderVisible(true);
    table.setHeaderBackground(ColorConstants.button);
    table.setLinesVisible(true);

    // Create a TableViewer
    inputsViewer = new TableViewer(table);
    inputsViewer.setContentProvider(new ArrayContentProvider());
    // Starting with an empty list keeps getInput() non-null, so validate() and the handlers work
    // before setData is called.
    inputsViewer.setInput(Collections.emptyList());


    Button upButton = new Button(tablePanel, SWT.FLAT);
    upButton.setFont(DradaLiaResourceRegistry.getFont(upButton.getDisplay(), "Arial", 20, SWT.BOLD));
    upButton.setImage(Activator.getDefault().getImage("icons/etool16/up.png"));
    upButton.setLayoutData(GridDataFactory.fillDefaults().align(GridData.BEGINNING, GridData.BEGINNING).create());
    // Swaps the selected row with the one above it. selectedRow < 1 covers both no selection (-1)
    // and the first row; for example, selecting index 2 swaps rows 1 and 2.
    upButton.addSelectionListener((SimpleSelectionListener) () -> {
      final int selectedRow = table.getSelectionIndex();
      if (selectedRow < 1)
        return;

      final List<CalibrationInput> inputs = getInput();
      final List<CalibrationInput> newInputs = new ArrayList<>(inputs);
      newInputs.set(selectedRow - 1, inputs.get(selectedRow));
      newInputs.set(selectedRow, inputs.get(selectedRow - 1));
      inputsViewer.setInput(newInputs);
      validate();
      // The swapped item is looked up by its new index and reselected, so the selection follows
      // the moved row.
      inputsViewer.setSelection(new StructuredSelection(inputsViewer.getTable().getItem(selectedRow - 1).getData()));
    });

    Button downButton = new Button(tablePanel, SWT.FLAT);
    downButton.setFont(upButton.getFont());
    downButton.setImage(Activator.getDefault().getImage("icons/etool16/down.png"));
    downButton.setLayoutData(GridDataFactory.copyData((GridData)upButton.getLayoutData()));
    downButton.addSelectionListener((SimpleSelectionListener)() -> {
      final int selectedRow = table.getSelectionIndex();
      final List<CalibrationInput> inputs = getInput();
      // Rejects no selection and the last row; on an empty list size() - 1 is -1, so any index
      // returns here.
      if (selectedRow < 0 || selectedRow >= inputs.size() - 1)
        return;

      final List<CalibrationInput> newInputs = new ArrayList<>(inputs);
      newInputs.set(selectedRow + 1, inputs.get(selectedRow));
      newInputs.set(selectedRow, inputs.get(selectedRow + 1));
      inputsViewer.setInput(newInputs);
      validate();
      inputsViewer.setSelection(new StructuredSelection(inputsViewer.getTable().getItem(selectedRow + 1).getData()));
    });

    totalCountLabel = new Label(tablePanel, SWT.NONE);
    totalCountLabel.setLayoutData(GridDataFactory.fillDefaults().create());

    inputsList.addSelectionListener((SimpleSelectionListener) this::updateButtons);
    table.addSelectionListener((SimpleSelectionListener) this::updateButtons);
    // A double-click left of the third column (Index or Variable, neither editable) deletes the
    // selected row; clicks on editable columns open the cell editor instead. Bounds of column 2
    // exist because updateTable always creates at least five columns.
    table.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> {
      if (table.getItemCount() > 0 &&
          e.x < table.getItem(0).getBounds(2).x) {
        deleteInput();
      }
    }));

    // Turned on only now so the first validate() finds all fields assigned.
    doValidate = true;
    validate();
  }

  private void copyTableData() {
    // Copies every column from 1 on, leaving out the computed Index column.
    ClipboardUtil.copyTableData(table, IntStream.range(1, table.getColumnCount()).toArray());
  }

  private void pasteTableData() {
    // Asks the clipboard for one cell fewer than the column count, since Index is not pasted; a
    // null result leaves the table as it was.
    final List<List<String>> columns = ClipboardUtil.getTableData(table.getColumnCount() - 1);
    if (columns == null)
      return;
    table.removeAll();

    final Map<String, Double> availableVariables = getAvailableVariables();

    // Each element is one pasted row whose first cell is the variable name. Rows naming no
    // available variable are dropped; containsKey follows the map's case-insensitive order, so
    // "Rate" matches "rate".
    final List<CalibrationInput> calibrationInputs =
        columns.stream().filter(s -> availableVariables.containsKey(s.get(0))).
            map(c -> {
              final CalibrationInput ci = TreeFactory.eINSTANCE.createCalibrationInput();
              ci.setVariable(c.get(0));

              // Cell positions match the columns built by updateTable: deterministic rows are
              // name, intervals, lower, upper; other rows are name, initial value, step, lower,
              // upper.
              if (optType == OptType.DETERMINISTIC_PARAMETER) {
                ci.setInitialStep(c.get(1));
                ci.setLowerBound(c.get(2));
                ci.setUpperBound(c.get(3));
              } else {
                ci.setInitialValue(c.get(1));
                ci.setInitialStep(c.get(2));
                ci.setLowerBound(c.get(3));
                ci.setUpperBound(c.get(4));
              }

              return ci;
            }).collect(ImmutableList.toImmutableList());

    inputsViewer.setInput(calibrationInputs);
    this.validate();
    updateInputsList();
    updateButtons();
  }

  /**
   * Add needs exactly one tree row selected, delete needs a selected table row, and copy needs at
   * least one row; paste is left always enabled.
   */
  private void updateButtons() {
    addButton.setEnabled(inputsList.getSelectionCount() == 1);
    addItem.setEnabled(inputsList.getSelectionCount() == 1);
    deleteButton.setEnabled(table.getSelectionCount() > 0);
    delItem.setEnabled(table.getSelectionCount() > 0);
    copyItem.setEnabled(table.getItemCount() > 0);
  }

  /**
   * Disposes the old columns, which also disposes their cell editors through the dispose listener,
   * then rebuilds them. Deterministic mode gives Index, Variable, Intervals, Lower Bound, Upper
   * Bound; other modes add Initial Value and Initial Step in place of Intervals.
   */
  public void updateTable(final OptType type) {
    this.optType = type;
    for (final TableColumn column : table.getColumns())
      column.dispose();

    // The shown index is 1-based and comes from the row's position in the current input list, so
    // it changes after reordering.
    createColumn("Index", 40, input -> Integer.toString(1 + getInput().indexOf(input)), null);
    createColumn("Variable", 200, CalibrationInput::getVariable, null);

    if (type == OptType.DETERMINISTIC_PARAMETER) {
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
   * Passing a null setter makes the column read-only, as for Index and Variable.
   */
  private void createColumn(final String name, final int width, final Function<CalibrationInput, String> getter,
                            final BiConsumer<CalibrationInput, String> setter) {
    final TableViewerColumn column = new TableViewerColumn(inputsViewer, SWT.NONE);
    column.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(final Object element) {
        return getter.apply((CalibrationInput)element);
      }
    });
    column.getColumn().setText(name);
    column.getColumn().setWidth(width);

    if (setter != null) {
      final CellEditor cellEditor = new TextCellEditor(table);
      // Each column owns its TextCellEditor, so it is disposed along with the column when
      // updateTable rebuilds.
      column.getColumn().addDisposeListener(e -> cellEditor.dispose());
      column.setEditingSupport(new EditingSupport(inputsViewer) {
        @Override
        protected void setValue(final Object element, final Object value) {
          // Writes the edited text straight into the row object, then validates and refreshes so
          // error state and other cells redraw.
          setter.accept((CalibrationInput)element, value.toString());
          validate();
          inputsViewer.refresh();
        }

        @Override
        protected Object getValue(final Object element) {
          return getter.apply((CalibrationInput)element);
        }

        @Override
        protected CellEditor getCellEditor(final Object element) {
          return cellEditor;
        }

        @Override
        protected boolean canEdit(final Object element) {
          return true;
        }
      });
    }
  }

  /**
   * Writes values into the initial value of the first min(values.length, rows) inputs, formatted
   * by the page with 6 as its second argument; with 3 values and 2 rows only two rows change. The
   * list is copied but the rows are the same objects, and no validation runs here.
   */
  void setNewOrigin(final double [] values) {
    final List<CalibrationInput> current = getInput();
    final List<CalibrationInput> inputs = ImmutableList.copyOf(current);

    for (int i = 0; i < Math.min(values.length, current.size()); i++) {
      inputs.get(i).setInitialValue(page.formatDouble(values[i], 6));
    }

    inputsViewer.setInput(inputs);
  }

  /**
   * Builds a row from the selected tree item with its name, its tree value text as initial value,
   * step "0" and bounds "0" to "1", and appends it at the end.
   */
  private void addInput() {
    if (inputsList.getSelectionCount() == 0) {
      return;
    }
    final String varName = inputsList.getSelection()[0].getText();
    final List<CalibrationInput> inputs = getInput();

    final CalibrationInput ci = TreeFactory.eINSTANCE.createCalibrationInput();
    ci.setVariable(varName);
    ci.setInitialValue(inputsList.getSelection()[0].getText(1));
    ci.setInitialStep("0");
    ci.setLowerBound("0");
    ci.setUpperBound("1");

    final List<CalibrationInput> newInputs = ImmutableList.<CalibrationInput>builder().
        addAll(inputs).
        add(ci).
        build();

    inputsViewer.setInput(newInputs);
    updateButtons();
    // validate() rebuilds the tree, so the added variable drops off the left list.
    validate();
  }

  private void deleteInput() {
    if (table.getSelectionCount() <= 0) {
      return;
    }

    // getSelectionIndex gives the first selected row, and only that row is removed by splicing the
    // sublists around it.
    final int index = table.getSelectionIndex();
    final List<CalibrationInput> inputs = getInput();

    final List<CalibrationInput> newInputs = ImmutableList.<CalibrationInput>builder().
        addAll(inputs.subList(0, index)).
        addAll(inputs.subList(index + 1, inputs.size())).
        build();
    inputsViewer.setInput(newInputs);
    updateButtons();
    validate();
  }

  /**
   * Collects each document variable whose root definition (or "0" when none is found) is accepted
   * by page.tryParseNumber, keyed by name in case-insensitive sorted order.
   */
  private Map<String, Double> getAvailableVariables() {
    final ImmutableSortedMap.Builder<String, Double> builder = ImmutableSortedMap.orderedBy(String.CASE_INSENSITIVE_ORDER);
    for (final Variable item : document.getVariables()) {
      final String nameID = item.getNameID();
      final String rootDefinition = getRootDefinition(nameID);
      page.tryParseNumber(rootDefinition).ifPresent(aDouble -> builder.put(nameID, aDouble));
    }

    return builder.build();
  }

  /**
   * Refills the tree with available variables not used by any table row. This membership test uses
   * String.equals, so it is case-sensitive, unlike the map lookup.
   */
  private void updateInputsList () {
    final List<Pair<String, Double>> leftList = Lists.newArrayList();
    final Map<String, Double> availableVariables = getAvailableVariables();

    for (final Entry<String, Double> entry : availableVariables.entrySet()) {
      boolean add = true;
      for(final TableItem i : table.getItems())
        if(((String)entry.getKey()).equals(((CalibrationInput)i.getData()).getVariable())){
          add = false;
          break;
        }
      if(add)
        leftList.add(Pair.pair((String)entry.getKey(), entry.getValue()));
    }

    //reload list of remaining variables
    inputsList.setItemCount(leftList.size());
    for(int i = 0; i < leftList.size(); i++){
      inputsList.getItem(i).setText(0, leftList.get(i).left());
      inputsList.getItem(i).setText(1, String.valueOf(leftList.get(i).right()));
    }
    updateButtons();
  }

  private String getRootDefinition(final String variable) {
    // Takes the first definition on the active root node whose variable equals the name, and "0"
    // when the node has no definition list or no match.
    final EList<VariableDefinition> definitions = document.getActiveRootNode().getVariableDefinitionsOrNull();
    if (definitions == null)
      return "0";

    return definitions.stream().filter(d -> d.getVariable().equals(variable)).map(VariableDefinition::getValue).
        findFirst().orElse("0");
  }

  @SuppressWarnings("unchecked")
  public List<CalibrationInput> getInput() {
    // The cast holds because this class only ever sets List instances as the viewer input.
    return (List<CalibrationInput>)inputsViewer.getInput();
  }

  public void validate() {
    if (!doValidate) {
      return;
    }
    errorMessages.clear();
    updateInputsList();
    final List<CalibrationInput> inputDefs = getInput();

    // Duplicates make the distinct count smaller than the size; for [a, b, a], 2 differs from 3
    // and one message is added.
    if (inputDefs.stream().map(CalibrationInput::getVariable).distinct().count() != inputDefs.size()) {
      error("All input variables must be different.");
    }

    // In deterministic mode the run count is the product of (intervals + 1) per input; intervals 4
    // and 9 give 5 * 10 = 50.
    int totalRuns = 1;
    for (final CalibrationInput calibrationInput : inputDefs) {
      final String variable = calibrationInput.getVariable();
      try {
        final double stepValue = page.parseDouble(calibrationInput.getInitialStep());
        final double lowerBound = page.parseDouble(calibrationInput.getLowerBound());
        final double upperBound = page.parseDouble(calibrationInput.getUpperBound());

        if (page.getOptAlgorithm() == OptType.DETERMINISTIC_PARAMETER) {
          try {
            // When checkedCast throws IllegalArgumentException, the integer message is recorded
            // and this input leaves the product unchanged.
            totalRuns *= (1 + MathUtils.checkedCast(stepValue));
          } catch (IllegalArgumentException ex) {
            error("Number of intervals for the \"" + variable + "\" variable must be an integer.");
          }

          // Written as !(stepValue > 0) so NaN fails as well as zero and negatives.
          if (!(stepValue > 0)) {
            error("Number of intervals for the \"" + variable + "\" variable must be greater then 0.");
          }

          if (!(lowerBound < upperBound)) {
            error("A lower bound of the \"" + variable + "\" must be less than its upper bound");
          }
          // Deterministic inputs have no initial value, so the remaining checks are skipped.
          continue;
        }

        final double initialValue = page.parseDouble(calibrationInput.getInitialValue());
        if (stepValue == 0) {
          error("Value of step for the \"" + variable + "\" variable must be non-zero.");
        }

        // The initial value must lie at least 2.99 steps inside each bound; with bounds 0 and 10
        // and step 1 it must fall between 2.99 and 7.01. Using 2.99 rather than 3 leaves a little
        // slack for rounding.
        if (!(initialValue >= lowerBound + 2.99 * stepValue)) {
          error("A lower bound of the \"" + variable + "\" has to be less than initial value" +
              " by at least 3 times the initial step.");
        }

        if (!(initialValue <= upperBound - 2.99 * stepValue)) {
          error("An upper bound of the \"" + variable + "\" has to be greater than initial value" +
              " by at least 3 times the initial step.");
        }
      } catch (final NumberFormatException ex) {
        error("Initial value, step, lower bound and upper bound of the \"" + variable + "\" variable must be a real number.");
      }
    }

    // The count shows only in deterministic mode with no errors; exclude drops the label from the
    // grid layout, and requestLayout reflows the panel either way.
    if (page.getOptAlgorithm() == OptType.DETERMINISTIC_PARAMETER && errorMessages.isEmpty()) {
      totalCountLabel.setText("Number of analyses to run: " + totalRuns);
      ((GridData) totalCountLabel.getLayoutData()).exclude = false;
    } else {
      ((GridData) totalCountLabel.getLayoutData()).exclude = true;
    }
    totalCountLabel.getParent().requestLayout();

    page.update(true);
  }

  void error(String string) {
    // Messages build up until the next validate() clears the list.
    errorMessages.add(string);
  }

  public List<String> getErrors() {
    // Returns the live list, which the next validate() clears and refills.
    return errorMessages;
  }

  public void setData(final CalibrationSet calibration) {
    // While a cell is being edited the call returns without change, so reloading does not replace
    // rows under the open editor.
    if (inputsViewer.isCellEditorActive()) {
      return;
    }
    doValidate = false;

    final List<CalibrationInput> inputs = new ArrayList<>();

    Map<String, Double> vars = getAvailableVariables();

    for (final CalibrationInput input : calibration.getInputs()) {
      if (vars.containsKey(input.getVariable())) {
        // Only inputs whose variable is still available (matched case-insensitively) are kept, and
        // each is copied so edits do not touch the CalibrationSet until saveData.
        inputs.add(EcoreUtil.copy(input));
      }
    }

    inputsViewer.setInput(inputs);

    doValidate = true;
    // Validation is held off while loading and run once here, after the new rows are in place.
    validate();
  }

  public void saveData(final CalibrationSet calibration) {
    // Appends copies of the current rows to the set's inputs without clearing the ones already
    // there.
    getInput().forEach(i -> calibration.getInputs().add(EcoreUtil.copy(i)));
  }

}
