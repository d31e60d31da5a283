/*
 * Collapses a tree node's subtree in a transaction, optionally hard-collapsing it as well, and
 * reverses both on undo. Redo simply runs the execute logic again.
 */
package com.dradalia.treeagepro.ui.editors.diagram.commands;

import com.dradalia.treeagepro.ui.editors.diagram.editparts.TreeNodeEditPart;
import com.dradalia.treeagepro.ui.editors.diagram.util.ExpandCollapseUtil;
import com.dradalia.treeagepro.ui.editors.diagram.util.TreeEditUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;

public class CollapseSubtreeNodesCommand  extends AbstractTransactionalCommand {
	
	protected final TreeNodeEditPart root;
	protected boolean hardCollapse;
	
	public CollapseSubtreeNodesCommand(TreeNodeEditPart ep, boolean hardCollapse) {
		super(ep.getEditingDomain(), Messages.cmd_CollapseTreeNodeCommand_label, Collections.EMPTY_LIST);
		this.hardCollapse = hardCollapse;
		this.root = ep;
	}

	@Override
	public boolean canExecute() {
		// Execution is permitted only when the edit utility allows collapsing this root node.
		return TreeEditUtil.isCollapseAllowed(root);
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		ExpandCollapseUtil.collapseNode(root);
		
		// The hard collapse is applied after the ordinary collapse, and undo likewise expands the
		// ordinary collapse first.
		if (hardCollapse) {
			ExpandCollapseUtil.hardCollapseNode(root);
		}
		
		return CommandResult.newOKCommandResult();
	}


	@Override
	protected IStatus doUndo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		
		// Undo calls the expand utilities directly instead of relying on the transaction's default
		// undo behaviour.
		ExpandCollapseUtil.expandTreeNode(root, false);
		if (hardCollapse) {
			ExpandCollapseUtil.expandHardCollapsedNode(root, false);
		}
		return Status.OK_STATUS;
	}
	
	
	@Override
	protected IStatus doRedo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// Rerunning execution means redo collapses from the node's current state rather than
		// replaying recorded changes.
		return doExecuteWithResult(monitor, info).getStatus();
	}	
}
