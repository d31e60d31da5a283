/*
 * Builds the SWT dialog that collects settings for a price threshold analysis on a decision node,
 * then writes them into the tree document's price threshold preferences when OK is pressed. The
 * settings are a price variable with start, low and high bounds, the analysis type, a pair of
 * strategies, variable sets, a list of WTP values and a calculation count flag. The constructor
 * reads the document, stored preferences and strategies. createDialogArea then builds every
 * widget, and createContents runs validateInput once they all exist. Edits to widgets update the
 * row objects and fields and run validateInput again. okPressed writes everything in one
 * transaction through setPreferences.
 */
package com.dradalia.treeagepro.ui.report.pricethreshold;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.dradalia.model.tree.PriceThresholdPreferences;
import com.dradalia.model.tree.PriceThresholdVariable;
import com.dradalia.model.tree.RangeType;
import com.dradalia.model.tree.TreeDocument;
import com.dradalia.model.tree.TreeElement;
import com.dradalia.model.tree.TreeFactory;
import com.dradalia.model.tree.ValueRange;
import com.dradalia.model.tree.Variable;
import com.dradalia.model.tree.VariableSet;
import com.dradalia.treeagepro.analysis.node.DecisionAnalysisNode;
import com.dradalia.treeagepro.analysis.node.proxy.IAnalysisNodeProxy;
import com.dradalia.treeagepro.analysis.node.proxy.TreeNodeProxyUtilities;
import com.dradalia.treeagepro.analysis.tree.ITreeCalculationPreferences;
import com.dradalia.treeagepro.core.util.EMFUtil;
import com.dradalia.treeagepro.core.util.NumericFormatting;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesCache;
import com.dradalia.treeagepro.preferences.TreePreferencesRegistry;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.report.ReportParameters;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.dialogs.IPersistableDialog;
import com.dradalia.treeagepro.ui.dialogs.variables.FormulaEditor;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.FormulaCellEditor;
import com.dradalia.treeagepro.ui.report.dialogs.CheckedList;
import com.dradalia.treeagepro.ui.report.dialogs.CheckedListItem;
import com.dradalia.treeagepro.ui.report.dialogs.ReportParametersDialog;
import com.dradalia.treeagepro.ui.util.AnalysisPreconditions;
import com.dradalia.treeagepro.ui.util.SimpleSelectionListener;
import com.dradalia.treeagepro.ui.views.ViewsHelpContants;
import com.dradalia.treeagepro.util.IterableUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.IntStream;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog state lives in fields shared by the build methods, validateInput and setPreferences. Most
 * widget fields stay null until createDialogArea runs, and strategiesList and variableSetsList
 * stay null when their lists are not shown.
 */
final class PriceThresholdParametersDialog extends ReportParametersDialog {
    private static final int HORIZONTAL_SPACING = 20;
    private static final int VERTICAL_SPACING = 15;
    private static final String START_VALUE = "Start value";
    private static final String LOW_VALUE = "Low value";
    private static final String HIGH_VALUE = "High value";
    /**
     * Number of fraction digits used when a numeric default bound is formatted into the bounds
     * table.
     */
    private static final int FRACTION_DIGITS = 9;
    private final TreeDocument doc;
    private final DecisionAnalysisNode ceDecisionNode;
    private final TreePreferencesCache treePrefs;
    private final NumericFormatting numericFormatting;
    private final PriceThresholdPreferences pricePrefs;
    /**
     * Sorted once, so an index in priceVariableCombo is the same index in this list;
     * refreshPriceVariable relies on that when it maps the combo selection back to a Variable.
     */
    private final List<Variable> variables;
    /**
     * Child nodes of the decision node whose strategy is not excluded; its size decides whether
     * the strategy list is shown and whether validation can pass.
     */
    private final List<IAnalysisNodeProxy> strategies;
    private TableViewer wtpTableViewer;
    /**
     * Editable WTP rows backing wtpTableViewer; after sortWTPList the list ends with exactly one
     * blank row for typing a new value.
     */
    private List<WTPListItem> wtpListItems;
    /**
     * Null only when the document has no variables; most widgets are then disabled and
     * validateInput stops at its first check.
     */
    private Variable selectedVariable;
    /**
     * Assigned only by refreshPriceVariable, so it stays null when there is no variable;
     * validateInput reads it only after its null check on selectedVariable.
     */
    private List<Map.Entry<String, String>> priceBounds;
    private Combo priceVariableCombo;
    private TableViewer priceBoundsTableViewer;
    private Combo analysisTypeCombo;
    private Button showCalcCountCheckbox;
    private CheckedList<IAnalysisNodeProxy> strategiesList;
    private CheckedList<VariableSet> variableSetsList;

    /**
     * Collects everything the widgets need before any of them is built; createDialogArea reads
     * these fields later.
     */
    PriceThresholdParametersDialog(DecisionAnalysisNode ceDecisionNode) {
        doc = ceDecisionNode.getTreeDocumentProxy().getTreeDocument();
        pricePrefs = doc.getPriceThresholdPreferences();
        this.ceDecisionNode = ceDecisionNode;
        // The calculation preference cache supplies numeric formatting, the WTP default, the
        // calculation count flag and values used for default bounds.
        treePrefs = ((ITreeCalculationPreferences)ceDecisionNode.getTreeDocumentProxy().getPreferences()).getTreePreferencesCache();
        numericFormatting = treePrefs.getNumericFormattingHelper();
        // variables list is used in the variable combo, keep the same order
        variables = doc.getVariables().stream().sorted(SemanticUtil.TREE_ELEMENT_COMPARATOR).toList();
        // Excluded strategies are dropped here, so they can never be offered or stored as
        // strategy1 or strategy2.
        strategies = ceDecisionNode.getKids().stream().filter(node -> !node.getTreeNodeMaster().isStrategyExcluded()).toList();
        // initialize to the last selected variable
        selectedVariable = getInitialSelectedVariable(pricePrefs, treePrefs, variables);

        setHelpAvailable(true);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Price Threshold Analysis Parameters");
        PlatformUI.getWorkbench().getHelpSystem().setHelp(newShell, ViewsHelpContants.HELP_PREFIX + "PriceThreshold");
    }

    @Override protected void initializeBounds() {
        IPersistableDialog.computeMinimumSize(getShell());
        super.initializeBounds();
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    /**
     * Returns the variable whose name matches the remembered one case-insensitively, else the
     * first sorted variable, else null when there are none; a null remembered name matches nothing
     * and falls back to the first variable.
     */
    private static Variable getInitialSelectedVariable(PriceThresholdPreferences prefs, TreePreferencesCache treePrefs, List<Variable> variables) {
        // Without stored price threshold preferences, the name is read from a tree preference key
        // instead.
        String lastTornAmountVariableName = (prefs == null) ? treePrefs.get("1saWay0") : prefs.getActiveVariable();
        final Variable firstVariable = variables.isEmpty() ? null : variables.get(0);
        return variables.stream()
                .filter(v -> v.getNameID().equalsIgnoreCase(lastTornAmountVariableName))
                .findFirst()
                .orElse(firstVariable);
    }

    /**
     * Looks up the stored bounds of a variable by case-insensitive name; returns null when there
     * are no preferences or no entry for that name, and the caller then builds default bounds.
     */
    private static PriceThresholdVariable getPriceThresholdVariable(PriceThresholdPreferences prefs, String variableName) {
        if (prefs == null) {
            return null;
        } else {
            return prefs.getVariables().stream().filter(pv -> pv.getName().equalsIgnoreCase(variableName)).findFirst().orElse(null);
        }
    }

    @Override
    protected Control createContents(Composite parent) {
        // The base class builds the dialog area and buttons first; validation runs only afterwards
        // because it reads the widget fields set during that build.
        Control contents = super.createContents(parent);
        validateInput();
        return contents;
    }

    @Override
    protected Composite createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);

        // The strategy checklist is skipped only when there are exactly two strategies, since that
        // pair is then used as is; with fewer than two it is still shown and validateInput reports
        // the error.
        boolean hasStrategyList = strategies.size() != 2;

        // One column each for the settings and the WTP list, plus one for the strategy list and
        // one for the variable sets when those are shown; for example three strategies and no
        // variable sets give 3 columns.
        int columns = 2 + (hasStrategyList ? 1 : 0) + (doc.getVariableSets().isEmpty() ? 0 : 1);
        Composite mainComposite = createMainComposite(composite, columns);
        // first column holds the price, bounds, analysis type and report settings
        Composite settingsComposite = createMainComposite(mainComposite, 1);
        // The price composite must come before the bounds composite, because building the bounds
        // calls refreshPriceVariable, which reads priceVariableCombo.
        createPriceComposite(settingsComposite);
        createPriceBoundsComposite(settingsComposite);
        createAnalysisTypeComposite(settingsComposite, "Select analysis type:");
        createReportSettingsComposite(settingsComposite);
        if (hasStrategyList) {
            createStrategiesList(mainComposite);
        }
        createVariableSetsList(mainComposite);

        createWTPList(mainComposite);

        return composite;
    }

    private Composite createPriceComposite(Composite parent) {
        Composite composite = createGroup(parent);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Label label = new Label(composite, SWT.NONE);
        label.setText("Select price/price discount variable:");

        priceVariableCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        priceVariableCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true));
        // Combo items follow the sorted variables list, so the index passed to select below lines
        // up with the combo entries.
        priceVariableCombo.setItems(variables.stream().map(TreeElement::getNameID).toArray(String[]::new));
        if (selectedVariable == null) {
            // empty combo
            priceVariableCombo.setEnabled(false);
        } else {
            priceVariableCombo.select(variables.indexOf(selectedVariable));
            // Without a variable no listener is added, so refreshPriceVariable never runs with an
            // empty combo.
            priceVariableCombo.addSelectionListener((SimpleSelectionListener)() -> {
                refreshPriceVariable();
                validateInput();
            });
        }

        return composite;
    }

    private Composite createPriceBoundsComposite(Composite parent) {
        Composite composite = createGroup(parent);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Label label = new Label(composite, SWT.NONE);
        label.setText("Enter price bounds:");

        final DialogUtilities.SimpleFormulaEditingTableViewerConfiguration<Map.Entry<String, String>> cfg = new DialogUtilities.SimpleFormulaEditingTableViewerConfiguration<>();
        cfg.headerVisible = false;
        cfg.getName = Map.Entry::getKey;
        cfg.getValue = Map.Entry::getValue;
        // Edits write straight into the mutable entry held in priceBounds, so findPriceBound sees
        // the new text without any copy back.
        cfg.setValue = (entry, value) -> {
            entry.setValue(value);
            validateInput();
        };
        cfg.getValueCellEditor = table -> FormulaCellEditor.create(table, ceDecisionNode.getTreeNodeMaster(), FormulaEditor.FormulaEditorContext.UNKNOWN);

        priceBoundsTableViewer = DialogUtilities.createSimpleFormulaEditingTableViewer(composite, cfg);

        priceBoundsTableViewer.getTable().getParent().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        // The placeholder rows are immutable entries that are not stored in priceBounds; the table
        // is disabled so they are never edited.
        if (selectedVariable == null) {
            // create empty placeholder values
            priceBoundsTableViewer.setInput(List.of(
                    Map.entry(START_VALUE, ""),
                    Map.entry(LOW_VALUE, ""),
                    Map.entry(HIGH_VALUE, "")));
            priceBoundsTableViewer.getTable().setEnabled(false);
        } else {
            refreshPriceVariable();
        }
        DialogUtilities.refreshSimpleFormulaEditingTableViewer(priceBoundsTableViewer);
        return composite;
    }

    private Composite createAnalysisTypeComposite(Composite parent, String comboLabelText) {
        Composite composite = createGroup(parent);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

        Label label = new Label(composite, SWT.NONE);
        label.setText(comboLabelText);

        analysisTypeCombo = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        analysisTypeCombo.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        analysisTypeCombo.setItems(new String[] {"Expected Value / Cohort", "Microsimulation"});
        // The stored analysis type is the combo index, 0 for Expected Value / Cohort and 1 for
        // Microsimulation; okPressed and setPreferences use the same indexes.
        analysisTypeCombo.select(pricePrefs == null ? 0 : pricePrefs.getAnalysisType());
        // keep UI consistent; the user should not be able to make any selections if there is no input
        analysisTypeCombo.setEnabled(selectedVariable != null);

        return composite;
    }

    private Composite createReportSettingsComposite(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setLayout(new GridLayout());
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        group.setText("Output report settings:");

        showCalcCountCheckbox = new Button(group, SWT.CHECK);
        showCalcCountCheckbox.setText("Show calculation count");
        showCalcCountCheckbox.setToolTipText("Include the \"Calculation count\" column into the output report");
        // The flag is read from the tree preferences, not from the price threshold preferences,
        // and setPreferences writes it back there.
        showCalcCountCheckbox.setSelection(treePrefs.getBoolean("priceThresholdShowCalculationCount"));

        return group;
    }

    private void createStrategiesList(Composite composite) {
        List<CheckedListItem<IAnalysisNodeProxy>> strategiesModelList =
                IntStream.range(0, strategies.size()).
                        mapToObj(index -> {
                        IAnalysisNodeProxy strategy = strategies.get(index);
                        String name = strategy.getTreeNodeMaster().getNameID();
                        // Without stored preferences the first two strategies start checked;
                        // otherwise a strategy is checked when its name equals one of the two
                        // stored strategy names.
                        boolean checked = pricePrefs == null && (index == 0 || index == 1) ||
                                pricePrefs != null && (name.equals(pricePrefs.getStrategy1()) || name.equals(pricePrefs.getStrategy2()));
                        return new CheckedListItem<>(strategy, strategy.getLabelTrimmed(), checked);
                }).toList();

        // Each check change calls validateInput, which requires exactly two checked strategies.
        strategiesList = new CheckedList<>(composite, "Select pair of strategies:", strategiesModelList, this::validateInput);
        strategiesList.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        // keep UI consistent; the user should not be able to make any selections if there is no input
        strategiesList.setEnabled(selectedVariable != null);
    }

    private void createVariableSetsList(Composite composite) {
        if (doc.getVariableSets().isEmpty()) {
            return;
        }

        List<CheckedListItem<VariableSet>> model = IterableUtil.mapList(doc.getVariableSets(), vs -> {
            // A stored empty set list means every variable set starts checked, as it does when
            // there are no preferences at all.
            boolean checked = pricePrefs == null || pricePrefs.getVariableSets().isEmpty() || pricePrefs.getVariableSets().contains(vs.getName());
            return new CheckedListItem<>(vs, vs.getName(), checked);
        });
        variableSetsList = new CheckedList<>(composite, "Select variable sets:", model, this::validateInput);
        variableSetsList.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        // keep UI consistent; the user should not be able to make any selections if there is no input
        variableSetsList.setEnabled(selectedVariable != null);
    }

    private void createWTPList(Composite parent) {
        Composite composite = createGroup(parent);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        if (pricePrefs != null && !pricePrefs.getWTPList().isEmpty()) {
            // Stored WTP strings are copied into fresh mutable rows so edits do not touch the
            // preferences before OK.
            wtpListItems = new ArrayList<>(Lists.transform(pricePrefs.getWTPList(), WTPListItem::new));
        } else {
            // prefill with the WTP value from options
            String defaultWTP = treePrefs.get("willingnessToPay");
            // With no stored WTP values, the list starts with the default WTP from the tree
            // preferences.
            wtpListItems = Lists.newArrayList(new WTPListItem(defaultWTP));
        }
        // always keep an empty row for entering a new value
        wtpListItems.add(new WTPListItem(""));

        Label label = new Label(composite, SWT.NONE);
        label.setText("Enter list of WTP values:");

        final DialogUtilities.SimpleFormulaEditingTableViewerConfiguration<WTPListItem> cfg = new DialogUtilities.SimpleFormulaEditingTableViewerConfiguration<>();
        cfg.style = SWT.BORDER | SWT.FULL_SELECTION;
        cfg.headerVisible = false;
        cfg.getName = null;
        cfg.getValue = item -> item.wtp();
        // Cell edits set the row's text only; validation and reordering wait for the focus-lost
        // action below.
        cfg.setValue = (item, value) -> item.wtp = value;
        cfg.getValueCellEditor = table -> FormulaCellEditor.create(table, ceDecisionNode.getTreeNodeMaster(), FormulaEditor.FormulaEditorContext.UNKNOWN);
        // When a cell loses focus the rows are re-sorted and the blank row count is normalised,
        // which also runs validateInput if anything changed.
        cfg.valueFocusLostAction = this::sortWTPList;

        wtpTableViewer = DialogUtilities.createSimpleFormulaEditingTableViewer(composite, cfg);

        wtpTableViewer.getTable().getParent().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        wtpTableViewer.setInput(wtpListItems);
        // Rows stay visible but cannot be edited when there is no variable.
        wtpTableViewer.getTable().setEnabled(selectedVariable != null);
    }

    private static Composite createMainComposite(Composite parent, int numColumns) {
        Composite mainComposite = new Composite(parent, SWT.NONE);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        mainComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(numColumns).spacing(HORIZONTAL_SPACING, VERTICAL_SPACING).create());
        return mainComposite;
    }

    private static Composite createGroup(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutFactory.fillDefaults().spacing(2, 2).create());
        return composite;
    }

    /**
     * Rebuilds the three price bound rows for the variable now chosen in the combo, from stored
     * bounds when present or from computed defaults otherwise. Any edits made to the previous
     * variable's bounds are dropped because priceBounds is replaced; only okPressed stores bounds.
     */
    private void refreshPriceVariable() {
        final int selectedIndex = priceVariableCombo.getSelectionIndex();
        // Valid only because the combo items and the variables list share the same order.
        selectedVariable = variables.get(selectedIndex);
        // Provide a default bounds for a new variable
        PriceThresholdVariable priceThresholdVariable = getPriceThresholdVariable(pricePrefs, selectedVariable.getNameID());
        String startValue;
        String lowValue;
        String highValue;
        if (priceThresholdVariable == null) {
            // no user data, generate initial bounds from the default value and sensitivity ranges
            Double startDefault = TreeNodeProxyUtilities.getVariableDefinitionNumeric(treePrefs, ceDecisionNode.getTreeNodeMaster(), selectedVariable.getNameID());
            Double lowDefault = null;
            Double highDefault = null;
            // Without sensitivity ranges the defaults run from 0 to the variable's value; for
            // example a value of 40 gives start 40, low 0, high 40.
            if (selectedVariable.getSensitivityRanges().isEmpty()) {
                if (startDefault != null) {
                    lowDefault = 0.0;
                    highDefault = startDefault;
                }
            } else {
                // Only the first sensitivity range is used to derive the defaults.
                ValueRange sensitivityRange = selectedVariable.getSensitivityRanges().get(0);
                // Percentage ranges scale the value; for example start 10 with low 0.2 and high
                // 0.3 gives low 10 - 2 = 8 and high 10 + 3 = 13.
                if (sensitivityRange.getType() == RangeType.BY_PERCENTAGE) {
                    if (startDefault != null) {
                        lowDefault = startDefault - sensitivityRange.getLowValue() * startDefault;
                        highDefault = startDefault + sensitivityRange.getHighValue() * startDefault;
                    }
                } else if (sensitivityRange.getType() == RangeType.BY_VALUE) {
                    if (startDefault != null) {
                        // Value ranges shift the value; for example start 10 with low 2 and high 3
                        // gives low 8 and high 13.
                        lowDefault = startDefault - sensitivityRange.getLowValue();
                        highDefault = startDefault + sensitivityRange.getHighValue();
                    }
                } else {
                    // a 0,0 range is treated as an empty sensitivity range
                    if (sensitivityRange.getLowValue() == 0.0 && sensitivityRange.getHighValue() == 0.0) {
                        if (startDefault != null) {
                            lowDefault = 0.0;
                            highDefault = startDefault;
                        }
                    } else {
                        // Any other range type uses the range's low and high as absolute bounds,
                        // even when no start value could be computed.
                        lowDefault = sensitivityRange.getLowValue();
                        highDefault = sensitivityRange.getHighValue();
                    }
                }
            }

            // A null default becomes an empty string, which validateInput reports as an empty
            // bound.
            startValue = formatPrice(startDefault);
            lowValue = formatPrice(lowDefault);
            highValue = formatPrice(highDefault);
        } else {
            startValue = priceThresholdVariable.getStartValue();
            lowValue = priceThresholdVariable.getLowValue();
            highValue = priceThresholdVariable.getHighValue();
        }

        // SimpleEntry is mutable, which the table's setValue needs; findPriceBound expects exactly
        // these three keys.
        priceBounds = List.of(
                new AbstractMap.SimpleEntry<>(START_VALUE, startValue),
                new AbstractMap.SimpleEntry<>(LOW_VALUE, lowValue),
                new AbstractMap.SimpleEntry<>(HIGH_VALUE, highValue));
        priceBoundsTableViewer.setInput(priceBounds);
    }

    private String formatPrice(Double defValue) {
        // Null maps to an empty cell; otherwise the value is formatted with FRACTION_DIGITS digits
        // by the tree's numeric formatting.
        return defValue == null ? "" : numericFormatting.formatDouble(defValue, FRACTION_DIGITS);
    }

    /**
     * Sorts a copy of the rows and trims blanks so exactly one blank row remains, and swaps it in
     * only when the text sequence differs.
     */
    private void sortWTPList() {
        List<WTPListItem> newList = new ArrayList<>(wtpListItems);
        // Sorts ascending by parsed value. Blank and unparsable entries map to positive infinity,
        // so they end up after every number, with blank entries last. Example: 5, blank, 3, blank
        // becomes 3, 5, blank, blank.
        newList.sort((x, y) -> x.wtp().isBlank() != y.wtp().isBlank()
                ? Boolean.compare(x.wtp().isBlank(), y.wtp().isBlank())
                : Double.compare(parseValue(x), parseValue(y)));
        // keep at least one empty row for adding
        final int numBlanks = (int)newList.stream().filter(item -> item.wtp().isBlank()).count();
        if (numBlanks == 0) {
            newList.add(new WTPListItem(""));
        } else if (numBlanks > 1){
            // Blanks sort last, so cutting the tail keeps the first blank; for example [3, 5,
            // blank, blank] has size 4 and two blanks, giving subList(0, 3) = [3, 5, blank].
            newList = newList.subList(0, newList.size() - numBlanks + 1);
        }

        // Compares row texts in order; when nothing moved and no blank was added or removed, the
        // viewer is left alone and validation is not repeated.
        if (!Lists.transform(wtpListItems, WTPListItem::wtp).equals(Lists.transform(newList, WTPListItem::wtp))) {
            wtpListItems = new ArrayList<>(newList);
            wtpTableViewer.setInput(wtpListItems);
            wtpTableViewer.refresh();
            validateInput();
        }
    }

    // blank and unparsable values are sorted to the end
    private double parseValue(Object item) {
        // The comparator only ever passes WTPListItem rows, so the cast holds.
        WTPListItem listItem = (WTPListItem)item;
        if (listItem.wtp().isBlank()) {
            return Double.POSITIVE_INFINITY;
        }
        try {
            // A parse exception, or a null result unboxed to double inside the try, is caught and
            // the row is sorted to infinity like a blank.
            return numericFormatting.parseDouble(listItem.wtp());
        } catch (RuntimeException e) {
            return Double.POSITIVE_INFINITY;
        }
    }

    @Override protected void okPressed() {
        // Microsimulation (index 1) skips the expected value check; otherwise
        // AnalysisPreconditions.verifyEV must pass, and if it fails the dialog stays open and
        // nothing is written.
        if (analysisTypeCombo.getSelectionIndex() == 1 || AnalysisPreconditions.verifyEV(doc)) {
            // All preference writes happen in one transaction on the document before the base
            // class closes the dialog.
            EMFUtil.doInTransaction(doc, true, this::setPreferences);
            super.okPressed();
        }
    }

    private void setPreferences() {
        // Creates the preference object and attaches it to the document when none existed, so
        // later writes have a target.
        final PriceThresholdPreferences prefs = Objects.requireNonNullElseGet(pricePrefs, () -> {
           PriceThresholdPreferences newPrefs = TreeFactory.eINSTANCE.createPriceThresholdPreferences();
           doc.setPriceThresholdPreferences(newPrefs);
           return newPrefs;
        });

        prefs.setActiveVariable(selectedVariable.getNameID());

        // Bounds are kept per variable, matched by case-insensitive name; a new entry is added
        // only the first time a variable is saved.
        PriceThresholdVariable priceThresholdVariable = prefs.getVariables().stream()
                .filter(v -> v.getName().equalsIgnoreCase(selectedVariable.getNameID()))
                .findFirst()
                .orElseGet(() -> {
                    PriceThresholdVariable v = TreeFactory.eINSTANCE.createPriceThresholdVariable();
                    v.setName(selectedVariable.getNameID());
                    prefs.getVariables().add(v);
                    return v;
                });

        priceThresholdVariable.setStartValue(findPriceBound(START_VALUE));
        priceThresholdVariable.setLowValue(findPriceBound(LOW_VALUE));
        priceThresholdVariable.setHighValue(findPriceBound(HIGH_VALUE));

        prefs.setAnalysisType(analysisTypeCombo.getSelectionIndex());

        // When no checklist exists there are exactly two strategies, so indexes 0 and 1 exist;
        // otherwise validation has required exactly two checked items.
        List<IAnalysisNodeProxy> selectedStrategies = (strategiesList == null) ? strategies : strategiesList.getSelectedItems();
        prefs.setStrategy1(selectedStrategies.get(0).getTreeNodeMaster().getNameID());
        prefs.setStrategy2(selectedStrategies.get(1).getTreeNodeMaster().getNameID());

        // Stored set names are rebuilt from scratch; with no variable sets in the document the
        // list stays empty.
        prefs.getVariableSets().clear();
        if (variableSetsList != null) {
            for (VariableSet vs : variableSetsList.getSelectedItems()) {
                prefs.getVariableSets().add(vs.getName());
            }
        }

        prefs.getWTPList().clear();
        // The blank entry row and any other blank rows are not stored.
        for (WTPListItem item : wtpListItems) {
            if (!item.wtp.isBlank()) {
                prefs.getWTPList().add(item.wtp);
            }
        }

        // The calculation count flag goes into the tree preferences set and is committed there,
        // separate from the document's price threshold preferences.
        final TreePreferences treePreferences = TreePreferencesRegistry.getTreePreferences(doc);
        TreePreferencesUtils.setPrefBoolean(treePreferences.getPrefsSet(), "priceThresholdShowCalculationCount", showCalcCountCheckbox.getSelection());
        treePreferences.commit();
    }

    private String findPriceBound(String name) {
        // Assumes priceBounds was built and holds the key; it throws if the name is missing.
        return priceBounds.stream().filter(e -> e.getKey().equals(name)).findFirst().get().getValue();
    }

    @Override public ReportParameters getReportParameters() {
        return null;
    }

    /**
     * Checks the inputs in a fixed order and shows the first failure only; a null message is set
     * only when every check passes.
     */
    protected void validateInput() {
        if (selectedVariable == null) {
            setErrorMessage("The model has no variables. Create at least one variable to run the Price Threshold analysis.");
            return;
        }
        // Text is checked for emptiness before any parsing, so the numeric checks below never see
        // an empty bound.
        for (Map.Entry<String, String> priceBound : priceBounds) {
            if (Strings.isNullOrEmpty(priceBound.getValue())) {
                setErrorMessage(priceBound.getKey() + " must not be empty");
                return;
            }
        }

        // Bounds may parse to null, and each comparison below is skipped when one of its values is
        // null.
        final Double startValue = numericFormatting.parseDouble(findPriceBound(START_VALUE));
        final Double lowValue = numericFormatting.parseDouble(findPriceBound(LOW_VALUE));
        final Double highValue = numericFormatting.parseDouble(findPriceBound(HIGH_VALUE));

        // Checks the ordering low ≤ start ≤ high; for example start 5 with low 6 fails here.
        if ((startValue != null && lowValue != null && startValue < lowValue) ||
            (startValue != null && highValue != null && startValue > highValue)) {
            setErrorMessage("Condition violated: Low Value ≤ Start Value ≤ High Value");
            return;
        }

        // Low must be strictly below high, so equal bounds such as 4 and 4 are rejected even when
        // start is also 4.
        if (lowValue != null && highValue != null) {
            if (lowValue >= highValue) {
                setErrorMessage("Condition violated: Low Value < High Value");
                return;
            }
        }

        // Checked after the bounds, so a node with one strategy still reports bound problems
        // first.
        if (strategies.size() < 2) {
            setErrorMessage("The decision node must have at least two strategies to run the Price Threshold analysis.");
            return;
        }

        // Exactly two checked strategies are required because setPreferences stores only the first
        // two selected.
        if (strategiesList != null) {
            if (strategiesList.getSelectedCount() != 2) {
                setErrorMessage("Select two strategies");
                return;
            }
        }

        // Only applies when the document has variable sets and the list was built.
        if (variableSetsList != null && variableSetsList.getSelectedCount() == 0) {
            setErrorMessage("Select at least one variable set");
            return;
        }

        // Counts rows, not values; because sorting keeps one blank row, a size of one means only
        // that row is left.
        if (wtpListItems.size() <= 1) {
            setErrorMessage("WTP value must not be empty");
            return;
        }

        setErrorMessage(null);
    }

    /**
     * Mutable row holder so the table's cell editor can write the edited text back into the same
     * object held in wtpListItems.
     */
    private static final class WTPListItem {
        private String wtp;

        private WTPListItem(String wtp) {
            this.wtp = wtp;
        }

        private String wtp() {
            return wtp;
        }
    }
}
