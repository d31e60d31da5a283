/*
 * Expands a tree node's edit part, either the node alone or its whole subtree, inside an
 * editing-domain transaction. Execution is refused while the node is hard-collapsed. Undo
 * collapses the node whatever mode was used, and redo re-runs the expansion.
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

public final class ExpandTreeNodeCommand extends AbstractTransactionalCommand {
		
	private final TreeNodeEditPart node;
	private final boolean expandEntireSubtree;

	public ExpandTreeNodeCommand(TreeNodeEditPart node, boolean expandEntireSubtree) {
		// No affected files are listed, so the transaction reports none.
		super(node.getEditingDomain(), Messages.cmd_ExpandTreeNodeCommand_label, Collections.EMPTY_LIST);
		this.node = node;
		this.expandEntireSubtree = expandEntireSubtree;
	}

	@Override
	public boolean canExecute() {
		// Checked before every execution, so a hard-collapsed node can never be expanded through
		// this command.
		return !TreeEditUtil.isHardCollapsed(node);
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable info) {
		ExpandCollapseUtil.expandTreeNode(node, expandEntireSubtree);
		return CommandResult.newOKCommandResult();
	}

	@Override
	protected IStatus doUndo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// Only this node is collapsed, even when the whole subtree was expanded.
		ExpandCollapseUtil.collapseNode(node);
		return Status.OK_STATUS;
	}

	@Override
	protected IStatus doRedo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		// The expansion is repeated with the same flag instead of replaying recorded state.
		return doExecuteWithResult(monitor, info).getStatus();
	}
}
