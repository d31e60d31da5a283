/*
 * Table editor with one row per enabled payoff set, showing a name column and a value column.
 * applyNumberOfEnabledPayoffs rebuilds the rows, keeping typed values by position and falling back
 * to the node's stored payoffs. The name column accepts edits only while customPayoffNames is set.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.Payoff;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.preferences.PayoffsData;
import com.dradalia.treeagepro.preferences.TreePreferences;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.widgets.PayoffsEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

final class PayoffsDialogEditor extends PayoffsEditor
{
    /**
     * Package-private so PayoffsDialog can flip it. canEdit reads it on every edit attempt.
     */
    boolean customPayoffNames;

    private final TreeNode terminalNode;

    PayoffsDialogEditor(Composite parent, TreePreferences preferences, boolean customPayoffNames, TreeNode terminalNode)
    {
        super(parent, Messages.dlg_PayoffsDialogEditor_Payoff, Messages.dlg_PayoffsDialogEditor_Value, true, preferences);
        this.customPayoffNames = customPayoffNames;
        this.terminalNode = terminalNode;
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    @Override
    protected CellLabelProvider getNameLabelProvider()
    {
        return ColumnLabelProvider.createTextProvider(l -> ((PayoffsData) l).getName());
    }

    @Override
    protected EditingSupport getNameEditingSupport()
    {
        return new EditingSupport(tableViewer)
        {
            @Override
            protected void setValue(Object element, Object value)
            {
                ((PayoffsData) element).setName(String.valueOf(value));
                // Refreshes the row so the label provider shows the new name.
                getViewer().update(element, null);
            }

            @Override
            protected Object getValue(Object element)
            {
                return ((PayoffsData) element).getName();
            }

            private CellEditor nameCellEditor;

            @Override
            protected CellEditor getCellEditor(Object element)
            {
                // Created lazily on first edit and reused for every row.
                if (nameCellEditor == null)
                    nameCellEditor = new TextCellEditor(tableViewer.getTable());
                return nameCellEditor;
            }

            @Override
            protected boolean canEdit(Object element)
            {
                return customPayoffNames;
            }
        };
    }

    @Override
    public void applyNumberOfEnabledPayoffs(int enabledPayoffs, boolean customNames)
    {
        // Copied first because payoffsList is cleared next and its values are still needed.
        List<PayoffsData> payoffsDataList = new ArrayList<>(payoffsList);

        EList<Payoff> currentPayoffs = terminalNode.getPayoffs();
        payoffsList.clear();
        // Rows are kept by position. Shrinking from 3 to 2 drops row 3's typed value, while
        // growing to 3 looks up the node's payoff whose set is 3.
        for (int i = 0; i < enabledPayoffs; i++)
        {
            // Names use the one-based set number. With no preferences, every name is null.
            String name = prefs == null ? null : prefs.getPayoffName(i + 1, customNames);
            String payoffValue = "";

            if (i < payoffsDataList.size())
                payoffValue = payoffsDataList.get(i).getValue();
            else
            {
                // fall back to the node's stored payoff for this set
                for (Payoff p : currentPayoffs)
                    if (p.getSet() == i + 1)
                    {
                        payoffValue = p.getValue();
                        break;
                    }

            }

            // Empty values become the placeholder text, which PayoffsDialog.updateModel skips when
            // saving.
            if (payoffValue.isEmpty())
                payoffValue = "Enter payoff";
            PayoffsData data = new PayoffsData(i + 1, name, payoffValue);
            payoffsList.add(data);
        }
        tableViewer.refresh();
    }

}
