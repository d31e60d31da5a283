/*
 * Builds a dialog that edits a terminal node's payoff expressions in a table. When the dialog is
 * not locked, it also shows a preferences toolbar, a custom-names checkbox and an add-set button.
 * createDialogArea reads the custom-name flag and the enabled-set count from the tree preferences
 * into fields. The checkbox, the add button and the preferences toolbar each change that state and
 * then call applyPreferences, which rebuilds the table rows and refreshes the calculation-method
 * and active-payoffs labels. updateModel later writes the rows back to the node and stores the
 * names and the count in the active preference set.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.google.common.base.Strings;
import com.google.common.collect.Streams;
import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.preferences.PayoffsData;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.utils.DialogApplicationUtilities;
import com.dradalia.treeagepro.ui.dialogs.utils.preferences.TreePreferencesDialog;
import com.dradalia.treeagepro.ui.editors.RecentExpressionsHelper;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 Payoffs editing dialog
 */
public final class PayoffsDialog extends BaseTerminalDialog
{
    /**
     * Created in createDialogArea and read by updateModel, so updateModel relies on the dialog
     * area having been built first.
     */
    private PayoffsDialogEditor payoffsEditor;

    /**
     * Zero-based table row to preselect. When it stays -1, ActivationListener picks a row from the
     * calculation preferences instead.
     */
    private int selectedPayoffSet = -1; // -1 means none is selected

    private Label lbCalcMethod;

    private Label lbActivePayoffs;

    /**
     * Starts from the preference count and grows by one for each click on the add button. Both the
     * table row count and the value saved by updateModel come from it.
     */
    private int enabledPayoffs;

    /**
     * Toggled by the checkbox and copied into the editor, where it controls whether the name
     * column can be edited.
     */
    private boolean customNames;

    public PayoffsDialog(Shell parentShell, TreeNode nd, boolean lockMode)
    {
        super(parentShell, nd, lockMode);
    }

    public PayoffsDialog(Shell parentShell, TreeNode nd, boolean lockMode, int selectedPayoffSet)
    {
        super(parentShell, nd, lockMode);
        this.selectedPayoffSet = selectedPayoffSet;
    }

    // ------------------------------------------------------------------------

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite) super.createDialogArea(parent);
        ToolBar tool = null;
        customNames = getTreePreferences().getBoolean("useCustomPayoffNames");
        enabledPayoffs = TreePreferencesUtils.getNumberOfEnabledPayoffs(getTreePreferences().getPrefsSet());

        if (!lock)
        {
            tool = createToolBar(area);
            Button but = DialogUtilities.createCheckBox(area, Messages.dlg_CustomNamesPage_useCustomPayoffsNames, false);
            but.setSelection(customNames);
            but.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent se)
                {
                    // Flips the field rather than reading the button, which stays consistent
                    // because the button's initial selection was set from this same field.
                    customNames = !customNames;
                    // The editor checks this flag in canEdit, so it must be updated before
                    // applyPreferences rebuilds the rows.
                    payoffsEditor.customPayoffNames = customNames;
                    applyPreferences();
                }
            });

        }
        // The terminal node is handed over so the editor can fill rows beyond its current list
        // from the node's stored payoffs.
        payoffsEditor = new PayoffsDialogEditor(area, getTreePreferences(), customNames, terminalNode);
        Composite lastLine = new Composite(area, SWT.NONE);
        lastLine.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // Three columns: caption, value label, then a button or placeholder spanning two rows, so
        // the active-payoffs caption and label fill the second row beside it.
        lastLine.setLayout(new GridLayout(3, false));
        new Label(lastLine, SWT.NONE).setText("Calculation Method: ");
        lbCalcMethod = new Label(lastLine, SWT.NONE);
        if (!lock)
        {
            Button addPayoff = new Button(lastLine, SWT.NONE);
            addPayoff.setText("Add Payoff Set to Model");
            final GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.FILL_HORIZONTAL);
            data.verticalSpan = 2;
            addPayoff.setLayoutData(data);
            addPayoff.addSelectionListener(new SelectionAdapter()
            {
                @Override
                public void widgetSelected(SelectionEvent e)
                {
                    // No upper bound is checked here. The new row takes the node's stored payoff
                    // for that set if one exists, otherwise the placeholder text.
                    enabledPayoffs++;
                    applyPreferences();
                }
            });
        }
        else
        {
            // An empty label keeps the same grid arrangement when the add button is not created.
            final Label placeHolder = new Label(lastLine, SWT.NONE);
            final GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.FILL_HORIZONTAL);
            data.verticalSpan = 2;
            placeHolder.setLayoutData(data);
        }
        new Label(lastLine, SWT.NONE).setText("Active Payoffs: ");
        lbActivePayoffs = new Label(lastLine, SWT.NONE);
        // The tab list is set only when unlocked because tool stays null in lock mode.
        if (!lock)
            area.setTabList(new Control[] {payoffsEditor, tool});
        applyDialogFont(area);
        payoffsEditor.setEnabled(!lock);
        // A preselected row replaces the automatic cell editing that ActivationListener would
        // otherwise start on first activation.
        if (selectedPayoffSet != -1)
            payoffsEditor.getTableViewer().getTable().select(selectedPayoffSet);
        else
            payoffsEditor.addListener(SWT.Activate, new ActivationListener());
        // Fills the rows and both labels. It must run after the labels exist, since it writes to
        // them.
        applyPreferences();
        // The bottom line's natural width becomes the table's preferred width, so the columns
        // match the controls below.
        payoffsEditor.setPreferredSize(lastLine.computeSize(-1, -1).x);
        return area;
    }

    // ------------------------------------------------------------------------

    private ToolBar createToolBar(Composite comp)
    {
        ToolBar tool = DialogUtilities.createToolBar(comp);
        ToolItem itemPreferences = DialogApplicationUtilities.createToolItem(tool, Messages.dlg_PayoffsDialog_Preferences, "tree_pref");
        itemPreferences.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Opens the tree preferences on the calculation-method page. The following
                // applyPreferences picks up any change to the method or the active payoffs made
                // there.
                TreePreferencesDialog treePreferencesDialog = new TreePreferencesDialog((Shell) getShell().getParent(), getTreeDocument());
                treePreferencesDialog.create();
                treePreferencesDialog.getTreeViewer().expandToLevel(2);
                treePreferencesDialog.setCurrentPageId("TreePreferences_CalcMethod");
                treePreferencesDialog.open();
                applyPreferences();
            }
        });

        return tool;
    }

    // ------------------------------------------------------------------------

    @Override
    protected void updateModel()
    {
        // Pairs the node's old payoffs with the rows by position. Streams.forEachPair stops at the
        // shorter list. A changed, non-empty value is pushed to the recent expressions. This must
        // run before the clear below, which discards the old values.
        List<Payoff> currentPayoffs = terminalNode.getPayoffs();
        List<PayoffsData> payoffs = payoffsEditor.getPayoffsList();
        Streams.forEachPair(currentPayoffs.stream(), payoffs.stream(), (pValue, pData) -> {
            String old = pValue.getValue();
            String cur = pData.getValue();
            if (!Strings.isNullOrEmpty(cur) && !cur.equals(old))
            {
                RecentExpressionsHelper.push(cur);
            }
        });

        // The node's payoffs are rebuilt from scratch, and rows still holding the placeholder are
        // skipped. For example, rows 1 "c1" and 2 "Enter payoff" leave only set 1 on the node.
        currentPayoffs.clear();
        for (PayoffsData data : payoffs)
        {
            if (!data.getValue().trim().equalsIgnoreCase("Enter payoff"))
                SemanticUtil.setPayoff(terminalNode, (int) data.getIndex(), data.getValue());
        }

        String CUSTOM_PAYOFF_NAME_PREF_STRING = "customPayoffName";
        // Stored custom names are removed before indexed keys such as customPayoffName2 are
        // written, and they are written only when custom names are on.
        TreePreferencesUtils.removePreferences(getTreePreferences().getPrefsSet(), CUSTOM_PAYOFF_NAME_PREF_STRING);
        TreePreferencesSet prefSet = getTreeDocument().getActivePreferencesSet();
        if (customNames)
        {
            for (PayoffsData data : payoffsEditor.getPayoffsList())
            {
                TreePreferencesUtils.setPref(prefSet, CUSTOM_PAYOFF_NAME_PREF_STRING + (int) data.getIndex(), data.getName().trim());
            }
        }

        TreePreferencesUtils.setPrefBoolean(prefSet, "useCustomPayoffNames", customNames);
        TreePreferencesUtils.setNumberOfEnabledPayoff(prefSet, enabledPayoffs);
        getTreeDocument().setActivePreferencesSet(prefSet);
    }

    // ------------------------------------------------------------------------

    private static String getPayoffNameNumber(final TreePreferences prefs, int payoffIndex, boolean customNames)
    {
        // Appends the index unless the name already is that number. For example, name "Cost" with
        // index 1 gives "Cost (1)", while name "1" stays "1".
        String payoffName = prefs.getPayoffName(payoffIndex, customNames);
        return payoffName.equals(Integer.toString(payoffIndex)) ? payoffName : payoffName + " (" + payoffIndex + ")";
    }

    private void applyPreferences()
    {
        TreePreferences preferences = getTreePreferences();
        payoffsEditor.applyNumberOfEnabledPayoffs(enabledPayoffs, customNames);
        lbCalcMethod.setText(getCalcMethodLabel(getTreePreferences()));
        lbActivePayoffs.setText(getActivePayoffsLabel(preferences, customNames));
    }

    /**
     * The switch covers each calculation method without a default, so a new enum constant must be
     * added here.
     */
    static String getCalcMethodLabel(TreePreferences prefs)
    {
        return switch (prefs.getCalculationMethod())
        {
            case ct_simple -> Messages.dlg_CalculationMethodPage_Simple;
            case ct_costEff -> Messages.dlg_CalculationMethodPage_CostEffec;
            case ct_benCost -> Messages.dlg_CalculationMethodPage_BenefCost;
            case ct_multiAttr -> "Multi-attribute";
        };
    }

    /**
     * Cost-effectiveness and benefit-cost show two names on separate lines. Multi-attribute falls
     * to the default and shows an empty label.
     */
    static String getActivePayoffsLabel(TreePreferences preferences, boolean customNames)
    {
        return switch (preferences.getCalculationMethod())
        {
            case ct_simple -> getPayoffNameNumber(preferences, preferences.activePayoff(), customNames);
            case ct_costEff -> MessageFormat.format("{0}\n{1}", getPayoffNameNumber(preferences, preferences.costPayoffCE(), customNames),
                    getPayoffNameNumber(preferences, preferences.effectivenessPayoffCE(),
                            customNames));
            case ct_benCost -> MessageFormat.format("{0}\n{1}", getPayoffNameNumber(preferences, preferences.benefitPayoffBenCost(), customNames),
                    getPayoffNameNumber(preferences, preferences.costPayoffBenCost(), customNames));
            default -> "";
        };
    }

    @Override
    protected String getTitle()
    {
        return Messages.dlg_PayoffsDialog_title;
    }

    /**
     * On the table's first activation, starts editing the value column of a row chosen from the
     * preferences. asyncExec runs this after the activation event finishes.
     */
    private class ActivationListener implements Listener
    {
        @Override
        public void handleEvent(Event ev)
        {
            Display current = Display.getCurrent();
            final PayoffsDialogEditor editor = payoffsEditor;
            current.asyncExec(() -> {
                int row = 1;
                TreePreferencesSet prefSet = getTreePreferences().getPrefsSet();
                String calcType = TreePreferencesUtils.getPref(prefSet, "calcType");
                // Preference rows are one-based. For example, cost-effectiveness with ceCostPayoff
                // 3 and ceEffPayoff 2 gives row 2, which is element index 1.
                if (calcType.equals(PrefConst.V_SIMPLE))
                    row = TreePreferencesUtils.getInt(prefSet, "mainPayoff");
                else if (calcType.equals(PrefConst.V_COST_EFFECTIVENESS))
                    row = Math.min(TreePreferencesUtils.getInt(prefSet, "ceCostPayoff"),
                            TreePreferencesUtils.getInt(prefSet, "ceEffPayoff"));
                else if (calcType.equals(PrefConst.V_BENEFIT_COST))
                {
                    int rbc = TreePreferencesUtils.getInt(prefSet, "bcBenPayoff");
                    int lbc = TreePreferencesUtils.getInt(prefSet, "bcCostPayoff");
                    row = Math.min(lbc, rbc);
                }

                if (row < 1)
                    row = 1; //for case when index is 0
                // Returns null when the preferred row is past the last enabled row, for example
                // preference 5 with 3 rows, and then no editing starts.
                Object element = editor.getTableViewer().getElementAt(row - 1);
                if (element != null)
                    editor.getTableViewer().editElement(element, 1);
                // Inside the lambda, this is the listener instance, so removing it makes the
                // auto-edit happen only once.
                editor.removeListener(SWT.Activate, this);
            });
        }
    }

}
