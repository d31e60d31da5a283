/*
 * Builds a dialog page where the user turns weighted multi-attribute costs on and gives each
 * payoff a weight. fillFields reads the on/off flag from "useAttributesWeights" and the weights
 * from "attributeWeight" into the controls, and saveFields writes both back under the same keys.
 * refreshControls enables the weight table only while the check box is ticked. The payoff whose
 * index is stored under "ceEffPayoff" counts as effectiveness, so its weight cell shows a
 * placeholder and cannot be edited.
 */
package com.dradalia.treeagepro.ui.dialogs.pages;

import com.dradalia.treeagepro.preferences.PayoffsData;
import com.dradalia.treeagepro.preferences.TreePreferencesUtils;
import com.dradalia.treeagepro.ui.dialogs.DialogUtilities;
import com.dradalia.treeagepro.ui.l10n.Messages;
import com.dradalia.treeagepro.ui.widgets.PayoffsEditor;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class WeightedMultiAttributeCostsPage extends CEBaseParametersPage
{
    private PayoffsEditor payoffsEditor;
    private Button checkUse;

    public WeightedMultiAttributeCostsPage()
    {
        super(Messages.dlg_WeightedMultiAttributeCostsPage_weightedMultiAttributeCosts);
    }

    @Override
    protected Control createControls(Composite composite)
    {
        super.createControls(composite);
        // Two columns, so the check box, created with a span of 2, takes a whole row above the
        // editor.
        composite.setLayout(new GridLayout(2, false));
        checkUse = DialogUtilities
            .createCheckBox(composite, Messages.dlg_WeightedMultiAttributeCostsPage_useWeightedCosts, false, 2);

        payoffsEditor = new PayoffsEditor(composite,
                Messages.dlg_WeightedMultiAttributeCostsPage_payoff,
                Messages.dlg_WeightedMultiAttributeCostsPage_weight,
                true, null)
        {
            // The payoff chosen as effectiveness gets no weight, so its row shows a placeholder
            // and cannot be edited. The choice is read again each time a row is shown or edited.
            int effectivenessIndex()
            {
                // A value under "ceEffPayoff" that is not an integer makes parseInt throw
                // NumberFormatException whenever a row is drawn or checked for editing.
                return Integer.parseInt(get("ceEffPayoff"));
            }

            @Override
            protected CellLabelProvider getNameLabelProvider()
            {
                // Each row carries its payoff index, so the name column looks the name up from
                // that index and not from the stored value.
                return ColumnLabelProvider.createTextProvider(o -> getPayoffName((int) ((PayoffsData) o).getIndex()));
            }

            @Override
            protected ColumnLabelProvider getValueLabelProvider()
            {
                return ColumnLabelProvider.createTextProvider(o ->
                {
                    PayoffsData data = (PayoffsData) o;
                    // With "ceEffPayoff" set to "2", the row whose index is 2 shows the
                    // placeholder and every other row shows its stored weight.
                    return (int) data.getIndex() == effectivenessIndex() ? "{ EFFECTIVENESS }" : data.getValue();
                });
            }

            @Override
            protected boolean isValueEditable(Object element)
            {
                if ((int) ((PayoffsData) element).getIndex() != effectivenessIndex())
                {
                    return true;
                }
                return false;
            }
        };
        return composite;
    }

    @Override
    protected void relateControls()
    {
        DialogUtilities.relate(checkUse, payoffsEditor);
    }

    @Override
    protected void refreshControls()
    {
        payoffsEditor.setEnabled(checkUse.getSelection());
    }

    @Override
    protected void fillFields()
    {
        fill("useAttributesWeights", checkUse);
        // Passes the number of payoffs enabled in the current preference set to the editor before
        // the saved weights are loaded into it.
        payoffsEditor.applyNumberOfEnabledPayoffs(TreePreferencesUtils.getNumberOfEnabledPayoffs(getPrefSet()));
        payoffsEditor.setPayoffsList(loadPayoffs("attributeWeight"));
        enableControls(payoffsEditor, checkUse);
    }

    @Override
    protected void saveFields()
    {
        set("useAttributesWeights", checkUse);
        savePayoffs("attributeWeight", payoffsEditor.getPayoffsList());
    }

    @Override
    public String getDescription2()
    {
        return "Set the weight for each payoff set used to accumulate the overall cost";
    }
}
