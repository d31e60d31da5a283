/*
 * Bundles the create and destroy clone-master actions for a page into one MultiAction identified
 * as cloneMasterManager.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.util.MultiAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;

public class CloneMasterManagerAction extends MultiAction {
    public static final String ID = "cloneMasterManager";

    public CloneMasterManagerAction(IWorkbenchPage page) {
        // Both wrapped actions are built with the same page, and the array order sets the order
        // MultiAction receives them in.
        super(new IAction[] {
                new CreateCloneMasterAction(page),
                new DestroyCloneMasterAction(page)
        });
        setId(ID);
    }
}
