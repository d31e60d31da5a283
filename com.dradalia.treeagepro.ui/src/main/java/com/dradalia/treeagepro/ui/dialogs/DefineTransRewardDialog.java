/*
 * Edits a transition reward for one reward set of a Markov node. It is labelled an event reward
 * when SemanticUtil.isWCC holds for the node and a transition reward otherwise. The entry's child
 * is the single definition, and on OK it takes the new value and comment before the base class
 * finishes.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.TransitionReward;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.core.util.VariablesMarkovInfoPrefs;

public class DefineTransRewardDialog extends DefineMarkovDialog {

    protected static final String MARKOV_TRANSITION = "Markov Transition";

    protected static final String MARKOV_EVENT = "Markov Event";

    private final Parseable[] child;

    public DefineTransRewardDialog(TreeNode node, VariablesMarkovInfoPrefs.ParentIndexChild child) {
        super(node, new VariablesMarkovInfoPrefs.ParentIndexChild[] {child});

        this.child = new Parseable[] {(Parseable)child.getChild()};

        setDefinition(this.child);
        setTreeElement(node);

        boolean isWCC = SemanticUtil.isWCC(node);

        setElementType(isWCC ? MARKOV_EVENT : MARKOV_TRANSITION);

        final String type = isWCC ? "Event Reward" : "Transition Reward";

        // For example, a node that is not WCC with set 3 shows "Transition Reward, Set #3". A
        // child that is not a TransitionReward throws ClassCastException here.
        setValueType(new String[] {type + ", Set #" + ((TransitionReward)this.child[0]).getSet()});
    }

    @Override
    protected void okPressed() {
        child[0].setValue(getNewValue());
        child[0].setComment(getNewComment());

        super.okPressed();
    }
}
