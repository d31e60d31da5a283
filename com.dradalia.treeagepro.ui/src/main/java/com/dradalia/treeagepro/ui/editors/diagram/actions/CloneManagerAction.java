/*
 * Groups the attach-clone and detach-clone actions for one workbench page into a single
 * MultiAction registered under the id cloneManager.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.util.MultiAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;

public class CloneManagerAction extends MultiAction {

    public static final String ID = "cloneManager";

    public CloneManagerAction(IWorkbenchPage page) {
        // The array order fixes the order in which the two wrapped actions are handed to
        // MultiAction.
        super(new IAction[] {
                new AttachCloneAction(page),
                new DetachCloneAction(page)
        });
        setId(ID);
    }
}
