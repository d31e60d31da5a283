/*
 * Lets the user enter, for 2 to 6 conditions and 2 to 6 test results, each condition's probability
 * and each result's probability given that condition, then builds a subtree from them.
 * refreshMatrix rebuilds the input grid from the BayesRevisionData model, and each edit of an
 * editable probability cell runs processProbabilityChange, which fills the last cell of each row
 * and the last condition probability as one minus the others, marks cells that cannot be evaluated
 * or fall outside 0 to 1, and computes each result's total probability into testProbs.
 * updateOkState then enables Create only when validStatus has no false entry and every total is
 * non-zero. An optional extra grid shows those totals, the reversed probabilities of each
 * condition given each result, and the joint probabilities. fillBayesData copies the entered texts
 * back to the model, which is saved to preferences on count changes and on close.
 */
package com.dradalia.treeagepro.ui.dialogs.bayes;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.editors.diagram.widgets.TextButtonControl;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.gmf.runtime.draw2d.ui.graphics.ColorRegistry;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class BayesRevisionDialog extends TitleAreaDialog {
    /**
     * Preference key under which the model is read in the constructor and by Refresh, and written
     * on spinner changes and on close.
     */
    private final String BAYES_PREF = "bayesPrefs1"; //$NON-NLS-1$

    /**
     * Create uses 0, the value JFace uses for OK, while Clear and Refresh are offset from
     * CLIENT_ID so they do not clash with the standard ids passed on to super.buttonPressed.
     */
    private final int CREATE_ID = 0;
    private final int CLEAR_ID = IDialogConstants.CLIENT_ID;
    private final int REFRESH_ID = IDialogConstants.CLIENT_ID + 1;
    private Composite dialogArea;
    private Composite matrix;
    private Spinner conditionsSpinner;
    private Spinner resultsSpinner;
    private Link showGrid;
    private Link refreshGrid;
    /**
     * Re-entry guard: while true, probability modify listeners return at once; it is raised while
     * a cell is built and its saved text set, and while processProbabilityChange runs from a
     * listener.
     */
    private boolean shouldProcessProbabilityValues = false;

    /**
     * Cell backgrounds looked up from the shared registry: GRAY marks captions and computed
     * read-only cells, RED invalid input, WHITE valid input.
     */
    private final Color GRAY = ColorRegistry.getInstance().getColor(Integer.valueOf(15658734));
    private final Color RED = ColorRegistry.getInstance().getColor(Integer.valueOf(14540287));
    private final Color WHITE = ColorRegistry.getInstance().getColor(Integer.valueOf(16777215));

    /**
     * Tracks whether the extra grid is currently appended below the input grid; toggled by the
     * show-grid link.
     */
    private boolean bayesGridShown = false;

    /**
     * Any false entry disables Create, the show-grid link and the refresh link; probability
     * entries are rewritten on each processProbabilityChange, short-name entries only when that
     * cell is edited.
     */
    private final Map<Control, Boolean> validStatus = new HashMap<>(); // valid/invalid status for data validation, controls should be updated accordingly
    /**
     * Every control added by showBayesGrid, so hideBayesGrid can dispose exactly those and leave
     * the input grid in place.
     */
    private final List<Control> bayesGridControls = new ArrayList<>();

    /**
     * Text widgets of the current grid; refilled by refreshMatrix and read by fillBayesData and
     * showBayesGrid.
     */
    private final ArrayList<Text> conditionsNames = new ArrayList<>();
    private final ArrayList<Text> resultsNames = new ArrayList<>();

    private final ArrayList<Text> conditionsShortNames = new ArrayList<>();
    /**
     * Entry j is the sum over conditions of condition probability times probability of result j
     * given that condition.
     */
    private final ArrayList<Double> testProbs = new ArrayList<>(); // values for bayes probs grid
    private final ArrayList<Text> resultsShortNames = new ArrayList<>();
    /**
     * Probability cells in row order: for each condition, its own probability at condIndex *
     * (resultsNum + 1) followed by its resultsNum conditional cells; e.g. with 3 results,
     * condition 1 and result 2 sit at 1 * 4 + 2 + 1 = 7.
     */
    private final ArrayList<StyledText> allProbs = new ArrayList<>();
    /**
     * One label per condition showing its name after the "given" caption, kept in step by that
     * condition's name listener.
     */
    private final ArrayList<Label> givens = new ArrayList<>();

    private final BayesRevisionData bayesData;
    /**
     * False when any result total could not be computed or is exactly zero; Create then stays
     * disabled.
     */
    boolean correctMarginals;

    public BayesRevisionDialog(Shell shell, TreeNode node) {
        super(shell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        // The model starts from the given tree node and is then overwritten with any saved state.
        bayesData = new BayesRevisionData(node);

        // A failing preference read is ignored, and the model keeps what its constructor set.
        try {
            bayesData.readFromPreference(BAYES_PREF);
        } catch (Exception e) {
            // Just receive data without any propagation from preference store
        }
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.dlg_BayesRevisionDialog_ShellTitle);
        setHelpAvailable(true);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        setTitle(Messages.dlg_BayesRevisionDialog_DialogTitle);
        setMessage(Messages.dlg_BayesRevisionDialog_FillEmptyFields, IMessageProvider.INFORMATION);

        dialogArea = DialogUtilities.createComposite(parent, 1);
        // create area with conditions and results number spinners
        Composite spinnersArea = new Composite(dialogArea, SWT.NONE);
        spinnersArea.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        spinnersArea.setLayout(new GridLayout(4, false));
        // Both spinners share one listener that saves the current grid and rebuilds it with the
        // new counts.
        conditionsSpinner = DialogUtilities.createSpinnerAndLabel(spinnersArea,
                Messages.dlg_BayesRevisionDialog_ConditionsNumber);
        conditionsSpinner.addSelectionListener(listener);
        // Counts are limited to 2 through 6 with no decimals; at most 6 results plus the condition
        // cell fit each condition's stride of 7 slots in the model.
        conditionsSpinner.setValues(bayesData.condNum, 2, 6, 0, 1, 1);

        resultsSpinner = DialogUtilities.createSpinnerAndLabel(spinnersArea,
                "    " + Messages.dlg_BayesRevisionDialog_ResultsNumber); //$NON-NLS-1$
        resultsSpinner.addSelectionListener(listener);
        resultsSpinner.setValues(bayesData.resultsNum, 2, 6, 0, 1, 1);

        // Built once and afterwards emptied and refilled by refreshMatrix, so the same composite
        // survives count changes.
        matrix = new Composite(dialogArea, SWT.NONE);
        refreshMatrix();

        return parent;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // updateOkState runs here because getButton(CREATE_ID) returns null until the button
        // exists, so the enablement computed during createDialogArea could not yet be applied to
        // it.
        createButton(parent, CLEAR_ID, Messages.dlg_BayesRevisionDialog_Clear, false);
        getButton(CLEAR_ID).setToolTipText(Messages.dlg_BayesRevisionDialog_ClearTooltip);
        createButton(parent, REFRESH_ID, Messages.dlg_BayesRevisionDialog_Refresh, false);
        getButton(REFRESH_ID).setToolTipText(Messages.dlg_BayesRevisionDialog_RefreshTooltip);
        createButton(parent, CREATE_ID, Messages.dlg_BayesRevisionDialog_CreateBayesSubtree, false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        updateOkState();
    }

    /**
     * Rebuilds the whole input grid for the current counts from the model; widget lists and
     * validation entries are cleared first because the old widgets are disposed below.
     */
    private void refreshMatrix() {
        allProbs.clear();
        validStatus.clear();
        givens.clear();
        matrix.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Four fixed columns (description, short name, condition probability, given label) plus
        // one per result.
        matrix.setLayout(new GridLayout(4 + bayesData.resultsNum, false));

        // Disposing every child also removes any shown extra grid and the old show-grid link.
        for(Control control : matrix.getChildren()) {
            control.dispose();
        }

        // create result names
        Label aaa = new Label(matrix, SWT.NONE);
        // First row: a blank span of 3 columns, a caption cell, then one editable name cell per
        // result.
        GridData data = new GridData();
        data.horizontalSpan = 3;
        aaa.setLayoutData(data);
        createLabeledCell(matrix, Messages.dlg_BayesRevisionDialog_TestResult, 80);

        resultsNames.clear();
        resultsShortNames.clear();

        for (int i = 0; i < bayesData.resultsNum; i++) {
            Text resultNameCell = new Text(matrix, SWT.BORDER);
            resultNameCell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
            ((GridData)resultNameCell.getLayoutData()).widthHint = 90;
            resultNameCell.setText(bayesData.resultsNames.get(i));
            resultsNames.add(resultNameCell);
        }
        // headers
        createLabeledCell(matrix, Messages.dlg_BayesRevisionDialog_ConditionDescription, 120);
        createLabeledCell(matrix, Messages.dlg_BayesRevisionDialog_ConditionShortName, 80);
        createLabeledCell(matrix, Messages.dlg_BayesRevisionDialog_VariableDefinition, 80);
        createLabeledCell(matrix, Messages.dlg_BayesRevisionDialog_TestResultShortName, 80);

        for (int i = 0; i < bayesData.resultsNum; i++) {
            Text resultShortNameCell = new Text(matrix, SWT.BORDER);
            resultShortNameCell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
            resultsShortNames.add(resultShortNameCell);
            resultShortNameCell.setText(bayesData.resultsShortNames.get(i));
            // The validator is attached only after the saved text is set, so restored text is not
            // checked until the user edits it.
            resultShortNameCell.addModifyListener(varNameValidator);
        }

        conditionsNames.clear();
        conditionsShortNames.clear();
        // fill other cells
        for (int condIndex = 0; condIndex < bayesData.condNum; condIndex++) {
            // Final copy of the loop index for the listener below.
            final int idx = condIndex;

            Text conditionNameCell = new Text(matrix, SWT.BORDER);
            conditionNameCell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
            conditionNameCell.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent event) {
                    // Keeps this row's label showing the condition's current name.
                    givens.get(idx).setText(Messages.dlg_BayesRevisionDialog_Given + conditionNameCell.getText());
                }
            });
            conditionsNames.add(conditionNameCell);

            Text conditionShortNameCell = new Text(matrix, SWT.BORDER);
            conditionShortNameCell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
            conditionsShortNames.add(conditionShortNameCell);
            conditionShortNameCell.setText(bayesData.conditionsShortNames.get(condIndex));
            conditionShortNameCell.addModifyListener(varNameValidator);

            // This condition's probability; only the last condition's cell is read-only, being
            // computed as one minus the others, and its model slot is condIndex * 7.
            addTextButton(matrix, condIndex != bayesData.condNum - 1, condIndex * 7);

            // Label written by the name cell's listener.
            Label cell = createLabeledCell(matrix, "", 80);
            givens.add(cell);

            // Set only after the label is in givens: setText fires the name listener, which calls
            // givens.get(idx) and would fail if the label were not there yet.
            conditionNameCell.setText(bayesData.conditionsNames.get(condIndex));

            for (int resultIndex = 0; resultIndex < bayesData.resultsNum; resultIndex++) {
                // Conditional cells, the last result's cell read-only and computed; model slot
                // condIndex * 7 + resultIndex + 1, e.g. condition 2, result 1 is slot 16.
                addTextButton(matrix, resultIndex != bayesData.resultsNum - 1, condIndex * 7 + resultIndex + 1);
            }
        }

        String bayesGridShow = Messages.dlg_BayesRevision_ShowBayesGrid;
        String bayesGridHide = Messages.dlg_BayesRevision_HideBayesGrid;
        // Link below the input grid that toggles the extra grid; its caption switches between show
        // and hide.
        showGrid = new Link(matrix, SWT.NONE);
        showGrid.setText("<a>" + bayesGridShow + "</a>      "); //$NON-NLS-1$ //$NON-NLS-2$
        showGrid.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Hiding disposes the extra grid; showing appends it, and an evaluation failure
                // there is only logged, leaving whatever rows were already built.
                if (bayesGridShown) {
                    showGrid.setText("<a>" + bayesGridShow + "</a>      "); //$NON-NLS-1$ //$NON-NLS-2$
                    hideBayesGrid();
                } else {
                    showGrid.setText("<a>" + bayesGridHide + "</a>      "); //$NON-NLS-1$ //$NON-NLS-2$
                    try {
                        showBayesGrid();
                    } catch (Exception e) {
                        LoggingUtil.getLog().error("", e); //$NON-NLS-1$
                    }
                }
                bayesGridShown = !bayesGridShown;
                // Packs so the shell grows or shrinks with the added or removed rows.
                getShell().pack();
            }
        });
        GridData gd = new GridData(SWT.END, SWT.CENTER, true, false);
        // Spans all columns so the link gets its own row, at the right end.
        gd.horizontalSpan = ((GridLayout) matrix.getLayout()).numColumns;
        gd.heightHint = 30;
        showGrid.setLayoutData(gd);
        // Any earlier extra grid was disposed with the other children, so the flag restarts at
        // hidden.
        bayesGridShown = false;
        matrix.layout();

        // Computes the read-only cells and validity for the fresh grid, which also sets Create's
        // enablement.
        processProbabilityChange();
    }

    private Label createLabeledCell(Composite matrix, String labelText, int widthHint) {
        // Gray, bordered, centered caption cell that grows in both directions; widthHint gives its
        // preferred width in pixels.
        Label label = new Label(matrix, SWT.BORDER);
        label.setText(labelText);
        label.setAlignment(SWT.CENTER);
        label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        label.setBackground(GRAY);
        ((GridData)label.getLayoutData()).widthHint = widthHint;
        return label;
    }

    /**
     * Adds one probability cell: read-only cells are grayed and left empty for
     * processProbabilityChange to fill, editable cells get a listener and their saved text from
     * model slot index. Every cell of either kind is appended to allProbs, so cells must be added
     * in the row order the index arithmetic expects.
     */
    protected TextButtonControl addTextButton(Composite parent, boolean editable, int index) {
        // Raised during construction so the setText below, which fires the new listener, does not
        // start a recalculation while the grid is only partly built and allProbs lacks later
        // cells.
        shouldProcessProbabilityValues = true;

        TextButtonControl button = getTextButtonControl(parent);
        button.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

        if(!editable) {
            button.getTextControl().setEditable(false);
            button.getTextControl().setBackground(GRAY);
        } else {
            button.addTextModifyListener(event -> {
                // Skips events raised while construction or a recalculation is already under way.
                if(shouldProcessProbabilityValues)
                    return;

                shouldProcessProbabilityValues = true;
                processProbabilityChange();
                shouldProcessProbabilityValues = false;
            });
            button.getTextControl().setText(bayesData.allProbs.get(index));
        }
        allProbs.add(button.getTextControl());

        shouldProcessProbabilityValues = false;
        return button;
    }

    TextButtonControl getTextButtonControl(Composite parent) {
        // factored out for mocking purposes
        TextButtonControl button = new TextButtonControl(parent, SWT.BORDER, SWT.NONE);
        button.setProcessor(bayesData.getProcessor());
        button.setNode(bayesData.node);
        button.setTreeDocument(bayesData.node.getDocument());
        button.setHideButton(true);
        return button;
    }

    /**
     * Recomputes everything derived from the probability cells and refreshes their validation;
     * each cell is first reset to valid with no tooltip, then marked red if its expression cannot
     * be evaluated or is outside 0 to 1.
     */
    protected void processProbabilityChange() {
        // fix conditions marginals
        for (int condIndex = 0; condIndex < bayesData.condNum; condIndex++) {
            // process all non-last conditions markings
            double probsSum = 0;
            // Conditional cells of all but the last result; a cell that fails to evaluate adds
            // nothing to the sum.
            for (int resultIndex = 0; resultIndex < bayesData.resultsNum - 1; resultIndex++) {
                StyledText cell = allProbs
                        .get(condIndex * (bayesData.resultsNum + 1) + resultIndex + 1);
                String input = cell.getText();
                validStatus.put(cell, true);
                cell.setToolTipText(null);
                cell.setBackground(WHITE);
                try {
                    double prob = bayesData.evaluate(input);
                    validateProbValue(cell, prob);
                    probsSum += prob;
                } catch (Exception e) {
                    cell.setBackground(RED);
                    cell.setToolTipText(Messages.dlg_BayesRevisionDialog_UnableToEvaluateProb);
                    validStatus.put(cell, false);
                }
            }
            // process last conditions marking
            StyledText lastCell = allProbs
                    .get((condIndex + 1) * (bayesData.resultsNum + 1) - 1);
            validStatus.put(lastCell, true);
            lastCell.setToolTipText(null);
            lastCell.setBackground(GRAY);
            validateProbValue(lastCell, 1 - probsSum);
            lastCell.setText(bayesData.format(1 - probsSum));
        }

        // fix results marginals
        double zerosSum = 0;
        // Same complement rule down the condition column: with 0.25 and 0.35 entered for three
        // conditions, the last becomes 0.4.
        for (int condIndex = 0; condIndex < bayesData.condNum - 1; condIndex++) {
            StyledText cell = allProbs.get(condIndex * (bayesData.resultsNum + 1));
            validStatus.put(cell, true);
            cell.setToolTipText(null);
            cell.setBackground(WHITE);
            String input = cell.getText();
            try {
                double prob = bayesData.evaluate(input);
                validateProbValue(cell, prob);
                zerosSum += prob;
            } catch (Exception e) {
                cell.setBackground(RED);
                cell.setToolTipText(Messages.dlg_BayesRevisionDialog_UnableToEvaluateProb);
                validStatus.put(cell, false);
            }
        }
        // process last conditions marking
        StyledText cell = allProbs.get((bayesData.condNum - 1) * (bayesData.resultsNum + 1));
        validStatus.put(cell, true);
        cell.setToolTipText(null);
        cell.setBackground(GRAY);
        validateProbValue(cell, 1 - zerosSum);
        cell.setText(bayesData.format(1 - zerosSum));

        // Total for result j is the sum of condition probability times conditional probability;
        // e.g. 0.4 and 0.6 with 0.5 and 0.25 give 0.2 + 0.15 = 0.35. A failing evaluation is
        // logged, keeps the partial sum and disables Create, as does a total of exactly zero,
        // since the reversed probabilities divide by it.
        correctMarginals = true;
        testProbs.clear();
        for (int resultIndex = 0; resultIndex < bayesData.resultsNum; resultIndex++) {
            double testProb = 0;
            try {
                for (int condIndex = 0; condIndex < bayesData.condNum; condIndex++) {
                    String condProb = allProbs.get((bayesData.resultsNum + 1) * condIndex).getText();
                    String marginalProb = allProbs
                            .get((bayesData.resultsNum + 1) * condIndex + resultIndex + 1)
                                    .getText();
                    testProb += bayesData.evaluate(condProb) * bayesData.evaluate(marginalProb);
                }
            } catch (Exception e) {
                LoggingUtil.getLog().error("", e); //$NON-NLS-1$
                correctMarginals = false;
            }
            testProbs.add(testProb);
            if (testProb == 0) {
                correctMarginals = false;
            }
        }

        updateOkState();
    }

    private boolean isDataSuccess() {
        // True when no control is currently marked invalid, including when the map is empty.
        return !validStatus.containsValue(false);
    }

    private void updateOkState() {
        boolean success = isDataSuccess();
        // Create needs valid data and usable totals; the show-grid link follows validity only
        // while the grid is hidden, so the hide caption stays clickable. The null and disposed
        // checks cover calls made before the buttons or links exist and after refreshMatrix
        // disposed them.
        Button okButton = getButton(CREATE_ID);
        if (okButton != null) {
            okButton.setEnabled(success && correctMarginals); // for create
        }
        if (showGrid != null && !bayesGridShown && !showGrid.isDisposed()) {
            showGrid.setEnabled(success);
        }
        if (refreshGrid != null && !refreshGrid.isDisposed()) {
            refreshGrid.setEnabled(success);
        }
    }

    /**
     * Shared by both spinners. The current texts are copied into the model and saved before
     * condNum and resultsNum change, because fillBayesData walks the widget lists with the old
     * counts; the rebuilt grid then reads the model with the new counts.
     */
    private final SelectionListener listener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent e) {
            fillBayesData();
            bayesData.saveToPreference(BAYES_PREF);

            bayesData.condNum = Integer.parseInt(conditionsSpinner.getText());
            bayesData.resultsNum = Integer.parseInt(resultsSpinner.getText());

            refreshMatrix();
            getShell().pack();
        }
    };

    /**
     * Applied to condition and result short names: text past 10 characters is cut back, which
     * fires this listener again with the shorter text, and the caret moves to the end. The text is
     * then checked with SemanticUtil and the cell marked red and invalid, or white and valid.
     */
    private final ModifyListener varNameValidator = event -> {
        Text widget = (Text) event.getSource();

        final int varNameMaxLength = 10;
        String text = widget.getText();
        if (text.length() > varNameMaxLength) {
            text = text.substring(0, varNameMaxLength);
            widget.setText(text);
            widget.setSelection(varNameMaxLength);
        }
        if (!SemanticUtil.isValidNameVariableTrackerTableDist(text)) {
            widget.setBackground(RED);
            widget.setToolTipText(Messages.dlg_BayesRevisionDialog_InvalidVariableName);
            validStatus.put(widget, false);
        } else {
            widget.setBackground(WHITE);
            widget.setToolTipText(null);
            validStatus.put(widget, true);
        }
    };

    private final void validateProbValue(Control control, double prob) {
        // Only ever marks a control invalid; callers reset it to valid first, so an in-range value
        // keeps that state. Bounds are inclusive, so 0 and 1 pass.
        if (prob < 0 || prob > 1) {
            control.setBackground(RED);
            control.setToolTipText(MessageFormat.format(
                    Messages.dlg_BayesRevisionDialog_ProbabilityMustBelongToInterval,
                    bayesData.format(prob)));
            validStatus.put(control, false);
        }
    }

    private void showBayesGrid() throws Exception {
        // Appends three read-only blocks after the show-grid link, each row filling all 4 +
        // resultsNum columns: result totals, condition given result, and joint probabilities, from
        // the current cell texts and testProbs. Every control created is recorded in
        // bayesGridControls, and an evaluation failure propagates, leaving the rows built so far.
        Composite spacer0 = new Composite(matrix, SWT.NONE);
        // Zero-height spacer of 4 columns that lines the result names up over the probability
        // columns.
        final GridData gdSpacer = new GridData(SWT.FILL, SWT.FILL, false, false);
        gdSpacer.horizontalSpan = 4;
        gdSpacer.heightHint = 0;
        spacer0.setLayoutData(gdSpacer);
        bayesGridControls.add(spacer0);


        // add columns (resultsNames)
        for (int j = 0; j < bayesData.resultsNum; j++) {
            addBayesGridLabel(SWT.CENTER, 1, 1, resultsNames.get(j).getText());
        }
        // add columns headers
        addBayesGridLabel(SWT.RIGHT, 2, 1, Messages.dlg_BayesRevision_MarginalProbs);
        // Two labels of 2 columns each fill the 4 fixed columns before the totals.
        addBayesGridLabel(SWT.RIGHT, 2, 1, Messages.dlg_BayesRevisionDialog_Test);
        // add values for first row
        for (int j = 0; j < bayesData.resultsNum; j++) {
            Text cell = new Text(matrix, SWT.BORDER);
            cell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
            cell.setEditable(false);
            cell.setText(bayesData.format(testProbs.get(j)));
            bayesGridControls.add(cell);
        }

        // spacer
        Composite spacer1 = new Composite(matrix, SWT.NONE);
        final GridData gdSpacer2 = new GridData(SWT.FILL, SWT.FILL, false, false);
        gdSpacer2.horizontalSpan = ((GridLayout) matrix.getLayout()).numColumns;
        gdSpacer2.heightHint = 0;
        spacer1.setLayoutData(gdSpacer2);
        bayesGridControls.add(spacer1);

        // columns
        addBayesGridLabel(SWT.RIGHT, 2, bayesData.condNum,
                Messages.dlg_BayesRevision_InvertedConditionalProbabilities);
        // condition row
        for (int i = 0; i < bayesData.condNum; i++) {
            addBayesGridLabel(SWT.RIGHT, 2, 1, conditionsNames.get(i).getText() + "  "); //$NON-NLS-1$

            for (int j = 0; j < bayesData.resultsNum; j++) {
                Text cell = new Text(matrix, SWT.BORDER);
                cell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
                cell.setEditable(false);

                String marginalConditional = allProbs.get((bayesData.resultsNum + 1) * i).getText();
                String conditionalTest = allProbs.get(i * (bayesData.resultsNum + 1) + j + 1).getText();

                // Prior times likelihood over the result total, e.g. 0.4 * 0.5 / 0.35 ≈ 0.571; a
                // total of zero or less shows "-".
                double a = bayesData.evaluate(marginalConditional);
                double b = bayesData.evaluate(conditionalTest);
                double c = testProbs.get(j);
                if (c > 0) {
                    cell.setText(bayesData.format(a * b / c));
                } else {
                    cell.setText("-"); //$NON-NLS-1$
                }
                bayesGridControls.add(cell);
            }
        }

        // spacer
        Composite spacer2 = new Composite(matrix, SWT.NONE);
        final GridData gd = new GridData(SWT.FILL, SWT.FILL, false, false);
        gd.horizontalSpan = ((GridLayout) matrix.getLayout()).numColumns;
        gd.heightHint = 0;
        spacer2.setLayoutData(gd);
        bayesGridControls.add(spacer2);

        // columns headers
        addBayesGridLabel(SWT.RIGHT, 2, bayesData.condNum, Messages.dlg_BayesRevision_JointProbs);
        // values
        for (int i = 0; i < bayesData.condNum; i++) {
            addBayesGridLabel(SWT.RIGHT, 2, 1, conditionsNames.get(i).getText() + "  "); //$NON-NLS-1$

            for (int j = 0; j < bayesData.resultsNum; j++) {
                Text cell = new Text(matrix, SWT.BORDER);
                cell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
                cell.setEditable(false);

                String marginalConditional = allProbs.get((bayesData.resultsNum + 1) * i).getText();
                String conditionalTest = allProbs.get((bayesData.resultsNum + 1) * i + j + 1).getText();

                // Joint probability of condition and result, e.g. 0.4 * 0.5 = 0.2.
                double a = bayesData.evaluate(marginalConditional);
                double b = bayesData.evaluate(conditionalTest);
                cell.setText(bayesData.format(a * b));
                bayesGridControls.add(cell);
            }
        }

        // The refresh link belongs to the extra grid, so hiding disposes it and showing makes a
        // new one; it rebuilds the grid from the current cell texts but reuses testProbs as last
        // computed.
        refreshGrid = new Link(matrix, SWT.NONE);
        refreshGrid.setText(Messages.dlg_BayesRevision_RefreshBayesGrid);
        refreshGrid.setEnabled(true);
        refreshGrid.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                if (bayesGridShown) {
                    hideBayesGrid();
                    try {
                        showBayesGrid();
                    } catch (Exception e) {
                        LoggingUtil.getLog().error("", e); //$NON-NLS-1$
                    }
                }
                matrix.layout();
            }
        });
        GridData data = new GridData(SWT.END, SWT.CENTER, true, false);
        data.horizontalSpan = ((GridLayout) matrix.getLayout()).numColumns;
        refreshGrid.setLayoutData(data);
        bayesGridControls.add(refreshGrid);
    }

    private void addBayesGridLabel(int alignment, int horisontalSpan, int verticalSpan,
            String labelText) {
        // Gray bordered label with the given alignment and spans, recorded so hiding removes it.
        Label label = new Label(matrix, alignment | SWT.BORDER);

        GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
        data.horizontalSpan = horisontalSpan;
        data.verticalSpan = verticalSpan;
        label.setLayoutData(data);
        label.setText(labelText);
        label.setBackground(GRAY);
        bayesGridControls.add(label);
    }

    private void hideBayesGrid() {
        // Disposes only the extra-grid controls. The show-grid link is disabled here on invalid
        // data because updateOkState leaves it untouched while the grid is shown.
        for (Control c : bayesGridControls) {
            c.dispose();
        }
        bayesGridControls.clear();
        if (!isDataSuccess()) {
            showGrid.setEnabled(false);
        }
    }

    private void fillBayesData() {
        // Copies every name, short name and probability text, computed cells included, into the
        // model; does nothing when any control is invalid, so the model keeps its earlier values.
        if (!isDataSuccess()) {
            return;
        }

        for (int i = 0; i < bayesData.condNum; i++) {
            bayesData.conditionsNames.set(i, conditionsNames.get(i).getText());
        }

        for (int j = 0; j < bayesData.resultsNum; j++) {
            bayesData.resultsNames.set(j, resultsNames.get(j).getText());
        }

        for (int i = 0; i < bayesData.condNum; i++) {
            bayesData.conditionsShortNames.set(i, conditionsShortNames.get(i).getText());
        }

        for (int j = 0; j < bayesData.resultsNum; j++) {
            bayesData.resultsShortNames.set(j, resultsShortNames.get(j).getText());
        }

        for (int i = 0; i < bayesData.condNum; i++) {
            // Widget index i * (resultsNum + 1) maps to model slot i * 7; e.g. with 3 results,
            // condition 1's own cell moves from 4 to 7 and its second conditional cell from 6 to
            // 9.
            bayesData.allProbs.set(i * 7, allProbs.get(i * (bayesData.resultsNum + 1)).getText());
            for (int j = 0; j < bayesData.resultsNum; j++) {
                bayesData.allProbs.set(i * 7 + j + 1,
                        allProbs.get(i * (bayesData.resultsNum + 1) + j + 1).getText());
            }
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Clear resets the model and Refresh reloads it from preferences, both then rebuilding the
        // grid and resizing the shell; Cancel and other ids get the default handling.
        switch (buttonId) {
            case CLEAR_ID:
                bayesData.init();
                refreshMatrix();
                getShell().pack();
                break;
            case REFRESH_ID:
                bayesData.readFromPreference(BAYES_PREF);
                refreshMatrix();
                getShell().pack();
                break;
            case CREATE_ID: {
                // Stores the texts first so the subtree creator sees the current entries, then
                // closes the dialog with OK.
                fillBayesData();
                BayesSubtreeCreator c = new BayesSubtreeCreator(bayesData);
                c.createBayesSubtree();
                super.okPressed();
            }
            break;
            default:
                super.buttonPressed(buttonId);
        }
    }

    /**
     * Each close, including Cancel and the one after Create, stores the current texts when valid
     * and saves the model under the preference key.
     */
    @Override
    public boolean close() {
        fillBayesData();
        bayesData.saveToPreference(BAYES_PREF);
        return super.close();
    }
}
