/*
 * Builds and runs the calibration-targets panel. A tree lists the available targets: the enabled
 * payoffs, then the trackers sorted by name. A table holds the chosen targets, each with a
 * strategy, a target value and a weight, and a combo picks the goodness-of-fit type. Every change
 * ends in validate(), which rebuilds the error list, regenerates the fit expression from the table
 * for the two built-in types and shows or hides the table for custom expressions. setData loads a
 * CalibrationSet with validation paused, saveData writes it back, and calcFitness evaluates the
 * expression for a run.
 */
package com.dradalia.treeagepro.ui.views.calibration;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Streams;
import com.dradalia.model.tree.CalibrationSet;
import com.dradalia.model.tree.CalibrationTarget;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.treeagepro.evaluation.Evaluator;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.CustomLabelProvider;
import com.dradalia.treeagepro.ui.util.ClipboardUtil;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class TargetsEditor {

    private final CalibrationPage page;

    private static final String[] GOF_TYPES = new String[] { "Simple Sum of Square Differences", "Expanded Sum of Square Differences", "Custom Expression" };
    private final Combo gofType;
    private final TableViewer viewer;
    private final Tree inputsList;
    private final Table table;
    private final Text expression;
    private final Composite leftComposite;
    private final Button addButton;
    private final Button deleteButton;
    private final ToolItem addItem;
    private final ToolItem delItem;
    private final ToolItem copyItem;
    private final ToolItem pasteItem;
    private final TreeDocument document;

    /**
     * One chosen target row. index points into the getTargetsName array, so it is only valid while
     * that name order is unchanged; strategy is a zero-based position in the page's strategy list;
     * value and weight stay as typed text and are parsed only when validated or evaluated.
     */
    private static final class TargetItem {
        int index;
        int strategy;
        String value;
        String weigth;

        TargetItem(int index, int strategy, String value, String weigth) {
            this.index = index;
            this.strategy = strategy;
            this.value = value;
            this.weigth = weigth;
        }
    }

    private final List<String> errorMessages = new ArrayList<>();
    /**
     * Kept false until every widget exists, and again while setData loads, so validate() does
     * nothing in those states.
     */
    private boolean doValidate = false;
    /**
     * Mirror of the combo selection, refreshed by validate(): 0 simple sum, 1 expanded (weighted)
     * sum, 2 custom expression.
     */
    private int gofTypeValue = 0;
    /**
     * Replaced as a whole on add, delete, paste and load rather than changed in place.
     */
    private List<TargetItem> items;
    /**
     * Tracks the expression text so the modify listener can ignore events that do not change it;
     * calcFitness evaluates this string.
     */
    private String expressionString;

    public TargetsEditor(CalibrationPage page, Composite parent, TreeDocument document) {
        this.page = page;
        this.document = document;
        parent.setLayout(new GridLayout(2, false));

        Composite buttonPanel = new Composite(parent, SWT.NONE);
        buttonPanel.setLayout(DialogUtilities.createNoMarginLayout(4, false));
        buttonPanel.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, false).create());

        ToolBar toolBar = new ToolBar(buttonPanel, SWT.NONE);
        toolBar.setLayoutData(new GridData(SWT.BEGINNING));

        addItem = DialogApplicationUtilities.createAddToolItem(toolBar, "Add variable");
        addItem.addSelectionListener((SimpleSelectionListener) this::addTarget);

        delItem = DialogApplicationUtilities.createRemoveToolItem(toolBar, "Delete variable");
        delItem.addSelectionListener((SimpleSelectionListener) this::deleteTarget);

        DialogApplicationUtilities.createSeparatorToolItem(toolBar);
        copyItem = DialogApplicationUtilities.createCopyToolItem(toolBar, "Copy targets table as tab-delimited text");
        copyItem.addSelectionListener((SimpleSelectionListener) this::copyTableData);
        pasteItem = DialogApplicationUtilities.createPasteToolItem(toolBar, "Paste targets table from tab-delimited text");
        pasteItem.addSelectionListener((SimpleSelectionListener) this::pasteTableData);
        DialogApplicationUtilities.createSeparatorToolItem(toolBar);

        gofType = DialogUtilities.createDropDownBoxAndLabel(buttonPanel, "Goodness of Fit type");
        gofType.setLayoutData(new GridData(SWT.BEGINNING));
        gofType.setItems(GOF_TYPES);
        gofType.select(gofTypeValue);

        leftComposite = new Composite(parent, SWT.NONE);
        leftComposite.setLayout(DialogUtilities.createNoMarginLayout(1, false));
        leftComposite.setLayoutData(GridDataFactory.fillDefaults().span(1, 2).grab(false, true).create());

        inputsList = new Tree(leftComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        inputsList.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.FILL).grab(false, true).hint(200, SWT.DEFAULT).create());
        inputsList.addSelectionListener((SimpleSelectionListener) this::updateButtons);

        TreeColumn c1 = new TreeColumn(inputsList, SWT.NONE);
        c1.setText("Available targets");
        c1.setWidth(200);
        inputsList.setHeaderBackground(ColorConstants.button);
        inputsList.setHeaderVisible(true);
        inputsList.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> addTarget()));

        Composite buttons = new Composite(leftComposite, SWT.NONE);
        buttons.setLayout(new GridLayout());
        buttons.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        addButton = new Button(buttons, SWT.NONE);
        addButton.setText("Add target  --->");
        addButton.setEnabled(false);
        addButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        addButton.addSelectionListener((SimpleSelectionListener) this::addTarget);
        deleteButton = new Button(buttons, SWT.NONE);
        deleteButton.setText("Delete target  <---");
        deleteButton.setEnabled(false);
        deleteButton.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        deleteButton.addSelectionListener((SimpleSelectionListener) this::deleteTarget);

        table = new Table(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        viewer = new TableViewer(table);
        // One slot per column; slot 2 (Strategy) is filled in by validate() because its choices
        // depend on the page's strategies.
        viewer.setCellEditors(new CellEditor[] { null, null, null, new TextCellEditor(table), new TextCellEditor(table) });
        viewer.setLabelProvider(new CustomLabelProvider() {

            @Override
            public String getColumnText(Object element, int index) {
                final TargetItem item = (TargetItem)element;
                switch (index) {
                // Position is looked up by identity, since TargetItem has no equals, giving a
                // 1-based row number.
                case 0: return Integer.toString(items.indexOf(element) + 1);
                case 1: return getTargetsName(true)[item.index];
                case 2: final var list = getStrategies();
                        final int s = item.strategy;
                        // A stored strategy beyond the current list is shown as the last entry,
                        // e.g. strategy 3 with two strategies shows list entry 1.
                        return list.get(Math.min(list.size() - 1, s));
                case 3: return item.value;
                case 4: return item.weigth;
                }
                return "";
            }
        });
        // Properties "1", "2" and "3" name the Strategy, Target value and Weight columns that the
        // cell modifier below switches on.
        viewer.setColumnProperties(new String[] { "_", "0", "1", "2", "3" });

        viewer.setCellModifier(new ICellModifier() {

            @Override
            public void modify(Object element, String property, Object value) {
                final TargetItem data = (TargetItem)((TableItem) element).getData();
                // Unchanged edits return early so no refresh or revalidation happens.
                if(getValue(data, property).equals(value))
                    return;
                switch (property) {
                // The combo editor yields -1 for text that is not one of its items; such an edit
                // is ignored.
                case "1": if((int) value < 0) return; data.strategy = (int) value; break;
                case "2": data.value = (String) value; break;
                case "3": data.weigth = (String) value; break;
                }
                viewer.refresh();
                validate();
            }

            @Override
            public Object getValue(Object element, String property) {
                final TargetItem item = (TargetItem) element;
                switch (property) {
                case "1": return item.strategy;
                case "2": return item.value;
                case "3": return item.weigth;
                }
                return null;
            }

            @Override
            public boolean canModify(Object element, String property) {
                switch (property) {
                // With only one strategy (or the "Undefined" placeholder) there is nothing to
                // choose.
                case "1": return getStrategies().size() > 1;
                // Weights take part only in the expanded sum, so they are editable only for that
                // type.
                case "3": return gofTypeValue == 1;
                }
                return true;
            }
        });
        viewer.setContentProvider(new ArrayContentProvider());
        // Gives items a value before any handler reads it; validate() returns early here because
        // doValidate is still false.
        setInput(Collections.emptyList());

        table.setHeaderVisible(true);
        table.setHeaderBackground(ColorConstants.button);
        table.setLinesVisible(true);
        String[] titles = {"#", "Payoff/Tracker", "Strategy", "Target value", "Weight"};
        int[] widths = {40, 150, 200, 100, 100};
        for (int i = 0; i < titles.length; ++i) {
            final TableColumn column = new TableColumn(table, SWT.NONE);
            column.setText(titles[i]);
            column.setWidth(widths[i]);
        }
        table.addSelectionListener((SimpleSelectionListener) this::updateButtons);
        table.addMouseListener(MouseListener.mouseDoubleClickAdapter(e -> deleteTarget()));

        final Group exprComposite = new Group(parent, SWT.NONE);
        exprComposite.setLayout(new GridLayout());
        exprComposite.setText("Final expression:");
        exprComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

        expression = new Text(exprComposite, SWT.MULTI | SWT.BORDER | SWT.WRAP);
        expression.setLayoutData(GridDataFactory.fillDefaults().hint(100, 50).grab(true, false).create());
        // validate() itself sets this text, which fires this listener again; the equality check
        // stops that nested call from going further.
        expression.addModifyListener(e ->{
            if(!expression.getText().equals(expressionString)) {
                expressionString = expression.getText();
                validate();
            }
        });

        // Starts read-only to match the default type; validate() flips it only when the custom
        // type is chosen.
        expression.setEditable(false);

        gofType.addModifyListener(e -> validate());

        // Turned on once all widgets exist, then one pass fills the target tree, the expression
        // and the Strategy editor.
        doValidate = true;
        validate();
    }

    private void copyTableData() {
        // Starts at column 1 so the row-number column is left out of the copied text.
        ClipboardUtil.copyTableData(table, IntStream.range(1, table.getColumnCount()).toArray());
    }

    /**
     * Replaces the whole table with the pasted rows. Each row is matched by its decorated target
     * name and strategy name, and rows where either is not found are dropped without any message.
     */
    private void pasteTableData() {
        var data = ClipboardUtil.getTableData(4);
        if(data == null)
            return;
        table.removeAll();
        var builder = ImmutableList.<TargetItem>builder();
        for(var row: data) {
            var index = Arrays.asList(getTargetsName(true)).indexOf(row.get(0));
            var strategy = getStrategies().indexOf(row.get(1));
            if(index >= 0 && strategy >= 0)
                builder.add(new TargetItem(index, strategy, (String) row.get(2), (String) row.get(3)));
        }
        setInput(builder.build());
        validate();
        updateButtons();
    }

    private void updateButtons() {
        // Adding needs exactly one available target selected, since addTarget uses only the first
        // selection.
        addButton.setEnabled(inputsList.getSelectionCount() == 1);
        addItem.setEnabled(inputsList.getSelectionCount() == 1);
        deleteButton.setEnabled(table.getSelectionCount() > 0);
        delItem.setEnabled(table.getSelectionCount() > 0);
        copyItem.setEnabled(table.getItemCount() > 0);
    }

    /**
     * Never returns an empty list, so the label and combo code can always index into it.
     */
    private List<String> getStrategies(){
        final var list = page.getStrategies();
        return list.isEmpty() ? Collections.singletonList("Undefined") : list;
    }

    /**
     * New rows start at the first strategy with target "0" and weight "1"; adding the same target
     * twice is allowed here and reported by validate().
     */
    private void addTarget() {
        if(inputsList.getSelectionCount() == 0)
            return;
        setInput(ImmutableList.<TargetItem>builder()
                .addAll(items)
                .add(new TargetItem((int)inputsList.getSelection()[0].getData(), 0, "0", "1"))
                .build());
        updateButtons();
    }

    private void deleteTarget() {
        if(table.getSelectionCount() > 0) {
            // Removes only the row at the selection index.
            var index = table.getSelectionIndex();
            setInput(ImmutableList.<TargetItem>builder()
                    .addAll(items.subList(0, index))
                    .addAll(items.subList(index + 1, items.size()))
                    .build());
            updateButtons();
        }
    }

    /**
     * Each tree item's data is its position, which addTarget copies into TargetItem.index.
     */
    private void updateTargetsList() {
        var list = Arrays.stream(getTargetsName(true)).collect(Collectors.toList());
        inputsList.setItemCount(list.size());
        for(int i=0; i<list.size(); i++) {
            inputsList.getItem(i).setText(list.get(i));
            inputsList.getItem(i).setData(i);
        }
        updateButtons();
    }

    /**
     * Every change of rows goes through here, so the table and the checks stay in step with items.
     */
    private void setInput(List<TargetItem> items) {
        this.items = items;
        viewer.setInput(items);
        validate();
    }

    /**
     * For the built-in types, reportData is cleared and gets two entries per row in table order:
     * the evaluated variable (e.g. "Payoff1_2" for payoff 1, strategy index 1) and its absolute
     * distance from the parsed target value. For the custom type reportData is left untouched.
     * Both cases return the value of the current expression.
     */
    public double calcFitness(Evaluator evaluator, List<Double> reportData) {
        if(gofTypeValue != 2) {
            var names = getTargetsName(false);
            reportData.clear();
            items.forEach(data -> {
                var fitness = evaluator.evaluateNumeric(names[data.index] + "_" + (data.strategy + 1));
                reportData.add(fitness);
                reportData.add(Math.abs(fitness - page.parseDouble(data.value)));
            });
        }
        return evaluator.evaluateNumeric(this.expressionString);
    }

    /**
     * Gives payoffs 1..N then trackers sorted case-insensitively. Decorated names look like
     * "Payoff 1 (cost)" or "T (tracker)" for display; plain names look like "Payoff1" or "T" and
     * are the variable prefixes used in expressions and saved targets. A fresh preferences cache
     * is built on each call.
     */
    public String[] getTargetsName(boolean decorate) {
        final var cache = new TreePreferencesCache(document.getActivePreferencesSet());

        var payoffs = IntStream.range(1, TreePreferencesUtils.getNumberOfEnabledPayoffs(cache, null) + 1).mapToObj(
                p -> {
                    if(decorate) {
                        var name = "Payoff " + p;
                        var pname = TreePreferencesUtils.getPayoffName(p, cache);
                        if(!pname.isEmpty())
                            name += String.format(" (%s)", pname);
                        return name;
                    }
                    return "Payoff" + p;
                });
        var trackers = document.getTrackers().stream().sorted(Comparator.comparing(TreeElement::getNameID, String.CASE_INSENSITIVE_ORDER)).map((Tracker tracker) -> tracker.getNameID() +  (decorate ? " (tracker)" : ""));
        return Streams.concat(payoffs, trackers).toArray(String[]::new);
    }

    /**
     * Names match the variables calcFitness evaluates, in the same row order as its reportData
     * pairs.
     */
    public String[] getReportTargetNames(){
        if(gofTypeValue == 2)
            return new String[0];
        var trackers = getTargetsName(false);
        return items.stream().map(i -> trackers[i.index] + "_" + (i.strategy + 1)).toArray(String[]::new);
    }

    private void validate() {
        if(!doValidate)
            return;
        this.errorMessages.clear();
        gofTypeValue = gofType.getSelectionIndex();
        final boolean isCustom = gofTypeValue == 2;

        // The layout is switched only when the mode has changed; exclude removes the hidden
        // widgets from the grid so the expression box takes their space.
        if(expression.getEditable() != isCustom) {
            expression.setEditable(isCustom);
            table.setVisible(gofTypeValue != 2);
            ((GridData)table.getLayoutData()).exclude = isCustom;
            leftComposite.setVisible(gofTypeValue != 2);
            ((GridData)leftComposite.getLayoutData()).exclude = isCustom;
            leftComposite.getParent().layout();
        }

        // The tree is rebuilt on every pass so added or removed payoffs and trackers show up.
        if(!isCustom)
            updateTargetsList();

        var itmList = items;

        if(itmList.isEmpty())
            error("You should select at least one target for calibration.");
        // Each row is keyed as index * 1000 + strategy, e.g. target 2 with strategy 1 gives 2001;
        // fewer distinct keys than rows means a duplicate.
        if(itmList.stream().map(i -> i.index * 1000 + i.strategy).distinct().count() != items.size())
            error("All targets must be different.");

        var names = getTargetsName(true);
        for(var data: itmList) {
            if(!page.tryParseNumber(data.value).isPresent())
                error(String.format("Target value of '%s' is not a number", names[data.index]));
            if(!page.tryParseNumber(data.weigth).isPresent())
                error(String.format("Weigth of '%s' is not a number", names[data.index]));
        }
        // Builds one term per row and joins them with " + ", with target text and weight copied in
        // as typed. For example, Payoff1, strategy 0, target "5" and weight "2" give "(Payoff1_1 -
        // 5) ^ 2" for the simple type and "((Payoff1_1 - 5) * 2) ^ 2" for the expanded type.
        if(!isCustom) {
            var plainNames = getTargetsName(false);

            var expr = gofTypeValue == 0  ?
                       "(%s_%d - %s) ^ 2" :
                       "((%s_%d - %s) * %s) ^ 2";

            var result = this.items.stream()
                                   .map(data -> String.format(expr, plainNames[data.index], data.strategy + 1, data.value, data.weigth))
                                   .collect(Collectors.joining(" + "));
            expression.setText(result);
        }
        // The Strategy combo editor's choices are refreshed on every validation so that they follow
        // the current strategies. Slot 2 is the Strategy column, and it stays null until the first
        // validation.
        final var editors = viewer.getCellEditors();
        if(editors[2] instanceof ComboBoxCellEditor)
            ((ComboBoxCellEditor) editors[2]).setItems(getStrategies().toArray(new String[0]));
        else
            editors[2] = new ComboBoxCellEditor(table, getStrategies().toArray(new String[0]));
        // Runs after the error list has been rebuilt, so the page sees this pass's messages.
        page.update(true);
    }

    void error(String message) {
        this.errorMessages.add(message);
    }

    /**
     * Returns the live list, which is cleared and refilled on each validation.
     */
    public List<String> getErrors() {
        return this.errorMessages;
    }

    /**
     * Skipped while a cell is being edited so the loaded data does not replace the value in
     * progress. Validation is held off until both the parameters and the rows are in place, then
     * run once.
     */
    public void setData(CalibrationSet data) {
        if(viewer.isCellEditorActive())
            return;
        doValidate = false;
        for (Map.Entry<String, String> entry : data.getCalibrationParameter()) {
            var key = entry.getKey();
            var value = entry.getValue();
            switch (key) {
            case "gofType": gofType.select(Integer.parseInt(value)); break;
            // Expression text being typed by the user is not overwritten.
            case "expression": if(!expression.isFocusControl()) expression.setText(value); break;
            }
        }
        var list = new ArrayList<TargetItem>();
        var names = Arrays.asList(getTargetsName(false));
        for(var t: data.getTargets()) {
            var name = t.getName();
            // strip the " (tracker)" decoration
            if(name.endsWith("(tracker)"))
                name = name.substring(0, name.length() - 10);
            // Targets whose names no longer exist, such as a payoff that is now disabled, are
            // dropped.
            if(names.contains(name))
                list.add(new TargetItem(names.indexOf(name), t.getStrategyIndex(), t.getTargetValue(), t.getWeigth()));
        }
        setInput(list);
        doValidate = true;
        validate();
    }

    public void saveData(CalibrationSet data) {
        var params = data.getCalibrationParameter();
        params.put("gofType", Integer.toString(gofType.getSelectionIndex()));
        params.put("expression", expression.getText());

        // Appends to whatever targets the set already holds.
        items.forEach(t -> data.getTargets().add(createTarget(t)));
    }

    private CalibrationTarget createTarget(TargetItem data) {
        var target = TreeFactory.eINSTANCE.createCalibrationTarget();
        // Stores the plain name, which setData matches against getTargetsName(false) on load.
        target.setName(getTargetsName(false)[data.index]);
        target.setStrategyIndex(data.strategy);
        target.setTargetValue(data.value);
        target.setWeigth(data.weigth);
        return target;
    }
}
