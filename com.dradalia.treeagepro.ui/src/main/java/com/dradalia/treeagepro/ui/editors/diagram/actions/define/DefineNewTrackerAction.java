/*
 * Action that starts defining a new tracker on a given node. Running it opens, on the display
 * thread, a dialog to add a tracker to the node's document and, after OK, a dialog defining that
 * tracker at the node. The root node is refused with an information message, and the action is
 * disabled while the active tree diagram editor is in rollback.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions.define;

import com.dradalia.model.tree.TreeNode;
import com.dradalia.treeagepro.core.util.SemanticUtil;
import com.dradalia.treeagepro.ui.dialogs.DefineTrackerDialog;
import com.dradalia.treeagepro.ui.dialogs.variables.AddChangeTrackerDialog;
import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class DefineNewTrackerAction extends Action {

    public static final String ID = "newVariable";
    /**
     * Fixed at construction; every dialog opened by run works on this node.
     */
    private TreeNode node;

    public DefineNewTrackerAction(TreeNode eNode) {
        super();
        setId(ID);
        setText(Messages.dlg_NewTrackerAction_New);
        setToolTipText(Messages.dlg_NewTrackerAction_New);
        this.node = eNode;
    }

    @Override
    public void run() {
        // asyncExec queues the dialogs on the display's event loop, so run returns before any
        // dialog opens.
        PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
            // Used only as the parent of the root-node message.
            Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
            if (!SemanticUtil.isRoot(node)) {
                AddChangeTrackerDialog dialog = new AddChangeTrackerDialog(node.getDocument(), false);
                // The define dialog opens only after OK; cancelling the add dialog ends the
                // action.
                if (dialog.open() == Dialog.OK) {
                    new DefineTrackerDialog(node, dialog.getTracker()).open();
                }
            } else {
                MessageDialog.openInformation(shell, Messages.dlg_NewTrackerAction_Title, Messages.dlg_NewTrackerAction_RootNotAllowed);
            }
        });
    }

    @Override
    public boolean isEnabled() {
        // Recomputed on every call from the active editor instead of being stored.
        return !isRolledBack();
    }

    protected boolean isRolledBack() {
        TreeDiagramEditor activeEditor = EditorsUtil.getActiveTreeDiagramEditor();

        if (activeEditor != null
                && activeEditor.isRollback()) {
            return true;
        }

        return false;
    }
}
