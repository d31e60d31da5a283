/*
 * Diagram action that moves a node up by passing true to MoveNodeAction, where MoveNodeDownAction
 * passes false, and binds to the command id built from ID.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import org.eclipse.ui.IWorkbenchPage;

public final class MoveNodeUpAction extends MoveNodeAction {

    public static final String ID = "moveNodeUp";

    public static final String COMMAND_ID = "com.dradalia.treeagepro.ui.diagram.command." + ID;

  public MoveNodeUpAction(IWorkbenchPage page) {
    super(page, true);
		setActionDefinitionId(COMMAND_ID);
	}
}
