/*
 * Opens the BIA output dialog for the active tree diagram document. It bypasses the usual request
 * handling: it creates no target request, does not follow selection, and is always enabled.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.ui.dialogs.bia.BIAOutputDialog;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.ui.IWorkbenchPage;

public class BuildBIAOutputs extends TreeDiagramAction {

	public BuildBIAOutputs(IWorkbenchPage page) {
		super(page);
	}

	@Override
	protected Request createTargetRequest() {
		// No request is needed because getCommand is overridden to return a command that does not
		// use one.
		return null;
	}

	@Override
	protected boolean isSelectionListener() {
		return false;
	}
	
	@Override
	public boolean isEnabled() {
		return true;
	}
	
	@Override
	protected Command getCommand() {
		return new Command() {
			@Override
			public void execute() {
				// The dialog is parented to the workbench page's window shell. Its document comes
				// from EditorsUtil's active tree diagram, not from this action's own page.
				new BIAOutputDialog(getWorkbenchPage().getWorkbenchWindow().getShell(), EditorsUtil.getActiveTreeDiagramDocument()).open();
			}
			
		};
	}

}
