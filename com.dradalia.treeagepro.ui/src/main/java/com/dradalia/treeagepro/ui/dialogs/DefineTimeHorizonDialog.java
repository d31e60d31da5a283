/*
 * Edits a node's time horizon, which is held as its first termination condition, through the base
 * definition dialog. On OK the new value and comment are written into that condition before the
 * base class finishes.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TerminationCondition;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.ui.l10n.Messages;

public final class DefineTimeHorizonDialog extends AbstractDefinitionDialog {

    private final TerminationCondition condition;

    public DefineTimeHorizonDialog(TreeNode node) {
        super(node, node);

        condition = node.getTerminations().get(0);

        setDefinition(new Parseable[] {condition});
        setElementType(Messages.TimeHorizon);
        setValueType(new String[] {Messages.TimeHorizon});
    }

    @Override
    protected void okPressed() {
        condition.setValue(getNewValue());
        condition.setComment(getNewComment());

        super.okPressed();
    }
}
