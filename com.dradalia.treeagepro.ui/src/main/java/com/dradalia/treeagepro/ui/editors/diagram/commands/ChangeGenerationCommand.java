/*
 * Shifts a diagram node's generation gap by a signed amount inside an editing-domain transaction.
 * The new gap is recomputed from the node's current gap whenever it is needed, so canExecute and
 * execution both read the live value.
 */
package com.dradalia.treeagepro.ui.editors.diagram.commands;

import com.dradalia.treeagepro.core.util.TreeViewUtil;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.Node;

public class ChangeGenerationCommand extends AbstractTransactionalCommand {

	private final Node node;
	private final int shift;

	public ChangeGenerationCommand(TransactionalEditingDomain domain, Node node, int shift) {
		super(domain, Messages.cmd_ChangeGenerationCommand_label, Collections.EMPTY_LIST);
		this.node = node;
		this.shift = shift;

	}

	protected int calculateNewGap() {
		return TreeViewUtil.getGenerationGap(node) + shift;
	}	
	
	@Override
	public boolean canExecute() {
		// Rejects shifts that would make the gap negative: a gap of 1 with shift -2 gives -1 and
		// is refused, while shift -1 gives 0 and is allowed.
		if (calculateNewGap() >= 0) {
			return true;
		}
		return false;
	}


	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		TreeViewUtil.setGenerationGap(node, calculateNewGap());
		return CommandResult.newOKCommandResult();
	}
}
