// Stand-in for GMF's DeleteCommand: removes a notation view in a transaction
package org.eclipse.gmf.runtime.diagram.core.commands;

import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.View;

public class DeleteCommand extends AbstractTransactionalCommand {
	private final View view;

	public DeleteCommand(TransactionalEditingDomain domain, View view) {
		super(domain, "Delete", (List) null);
		this.view = view;
	}

	protected View getView() {
		return view;
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		ViewUtil.destroy(view);
		return CommandResult.newOKCommandResult();
	}
}
