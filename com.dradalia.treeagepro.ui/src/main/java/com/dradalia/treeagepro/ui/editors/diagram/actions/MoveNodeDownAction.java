/*
 * Diagram action that moves a node down by passing false to MoveNodeAction, where MoveNodeUpAction
 * passes true, and binds itself to the command id built from ID.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import org.eclipse.ui.IWorkbenchPage;

public final class MoveNodeDownAction extends MoveNodeAction {

    public static final String ID = "moveNodeDown";

    public static final String COMMAND_ID = "com.dradalia.treeagepro.ui.diagram.command." + ID;

    public MoveNodeDownAction(IWorkbenchPage page) {
        super(page, false);
		setActionDefinitionId(COMMAND_ID);
	}
}
