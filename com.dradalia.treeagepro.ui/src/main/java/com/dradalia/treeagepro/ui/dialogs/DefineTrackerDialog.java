/*
 * Edits the tracker modification that a node holds for a given tracker, with formatting turned
 * off. The node's existing modification seeds the dialog. On OK the new value and comment go to
 * SemanticUtil.defineTracker. If a modification comes back, its value is pushed onto the recent
 * expressions before the base class completes.
 */
package com.dradalia.treeagepro.ui.dialogs;

import com.dradalia.model.tree.Parseable;
import com.dradalia.model.tree.Tracker;
import com.dradalia.model.tree.TrackerModification;
import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.editors.RecentExpressionsHelper;
import com.dradalia.treeagepro.ui.l10n.Messages;

public class DefineTrackerDialog extends AbstractDefinitionDialog {

    public DefineTrackerDialog(TreeNode node, Tracker tracker) {
        super(node, tracker);

        setFormattingAvailable(false);

        TrackerModification model = node.findTrackerModification(tracker);

        setDefinition(new Parseable[] {model});
        setElementType(Messages.dlg_DefineTrackerDialog_Tracker);
        setValueType(new String[] {Messages.dlg_DefineTrackerDialog_Tracker});
    }

    @Override
    protected void okPressed() {
        TrackerModification trackerModification =
                SemanticUtil.defineTracker(getNode(),
                                           (Tracker) getTreeElement(),
                                           getNewValue(),
                                           getNewComment());

        // When defineTracker returns no modification, nothing is recorded as a recent expression.
        if (trackerModification != null) {
            RecentExpressionsHelper.push(trackerModification.getValue());
        }

        super.okPressed();
    }
}
