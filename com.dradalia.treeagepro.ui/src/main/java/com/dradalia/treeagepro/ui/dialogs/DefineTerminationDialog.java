/*
 * Edits the value and comment of one termination condition on a Markov node, using the Markov
 * definition dialog it extends. The condition is the child of the given parent-index-child entry
 * and is wrapped in a one-element array that serves as the dialog's definition. The value type is
 * labelled by calculation type. On OK the condition takes the new value and comment, the base
 * class completes, and a change notification is sent with the node.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoPrefs;
import com.dradalia.treeagepro.preferences.PrefConst;
import com.dradalia.treeagepro.ui.editors.diagram.sheets.markov.TerminationConditionChangedDialog;
import com.dradalia.treeagepro.ui.l10n.Messages;

public class DefineTerminationDialog extends DefineMarkovDialog {

    protected static final String MARKOV_NODE = "Markov Node";

    private final TerminationCondition[] termCondition;

    public DefineTerminationDialog(TreeNode node, PrefConst.CalcType calcType,
            VariablesMarkovInfoPrefs.ParentIndexChild termCondIndexChild) {
        super(node, new VariablesMarkovInfoPrefs.ParentIndexChild[] {termCondIndexChild});

        // The child is cast to TerminationCondition, so an entry holding any other type throws
        // ClassCastException here.
        termCondition = new TerminationCondition[] {(TerminationCondition)termCondIndexChild.getChild()};

        setDefinition(termCondition);
        setTreeElement(node);
        setElementType(MARKOV_NODE);

        String valueType = String.format("Termination Condition (%s)", getLabel(calcType));

        setValueType(new String[] {valueType});
    }

    /**
     * Cost-effectiveness, multi-attribute and benefit-cost map to their message texts. Any other
     * type falls back to "Payoff " plus the condition's set, so set 2 gives "Termination Condition
     * (Payoff 2)". This reads termCondition, which the constructor assigns before calling here.
     */
    private Object getLabel(PrefConst.CalcType calcType) {
        switch (calcType) {
            case ct_costEff:
                return Messages.dlg_CalculationMethodPage_CostEffec;
            case ct_multiAttr:
                return Messages.dlg_CalculationMethodPage_MultiAttrib;
            case ct_benCost:
                return Messages.dlg_CalculationMethodPage_BenefCost;
            default:
                return "Payoff " + termCondition[0].getSet();
        }
    }

    @Override
    protected void okPressed() {
        String newValue = getNewValue();

        termCondition[0].setValue(newValue);
        termCondition[0].setComment(getNewComment());

        TreeNode node = this.node;

        super.okPressed();

        // notify with the node captured before super.okPressed
        TerminationConditionChangedDialog.onTerminationConditionChanged(newValue, node);
    }
}
