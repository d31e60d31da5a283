/*
 * Writes the edited value and comment into the child of the first Markov info entry, then closes
 * through the inherited okPressed. superOkPressed lets subclasses that override okPressed reach
 * that inherited behavior, and context calculations are always enabled.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoPrefs.ParentIndexChild;

public class DefineMarkovDialog extends AbstractDefinitionDialog {

    protected final ParentIndexChild[] markovInfo;

    public DefineMarkovDialog(final TreeNode node, final ParentIndexChild[] markovInfo) {
        super(node);
        this.markovInfo = markovInfo;
    }

    @Override
    protected void okPressed() {
        ((Parseable) markovInfo[0].getChild()).setValue(getNewValue());
        ((Parseable) markovInfo[0].getChild()).setComment(getNewComment());
        superOkPressed();
    }

    @Override
    protected boolean doContextCalcs() {
        return true;
    }

    protected void superOkPressed() {
        super.okPressed();
    }
}
