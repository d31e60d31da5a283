// Stand-in for GMF's AbstractTransactionalCommand: an EMF operation run in a write transaction of the editing domain; undo and redo replay the recorded changes.
// A command made while this thread reads the domain (post-commit listeners: the edit parts refreshing) runs unprotected, as a write can't nest in a read otherwise
package org.eclipse.gmf.runtime.emf.commands.core.command;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.impl.InternalTransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.emf.workspace.IWorkspaceCommandStack;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.common.core.command.ICommand;

public abstract class AbstractTransactionalCommand extends AbstractEMFOperation implements ICommand {
	private CommandResult commandResult;
	private final List affectedFiles;

	public AbstractTransactionalCommand(TransactionalEditingDomain domain, String label, List affectedFiles) {
		this(domain, label, null, affectedFiles);
	}

	public AbstractTransactionalCommand(TransactionalEditingDomain domain, String label, Map options, List affectedFiles) {
		// Unlike GMF's command, which passes its options to AbstractEMFOperation as given, this
		// stub adds OPTION_UNPROTECTED when the calling thread holds a read-only transaction of
		// the domain.
		super(domain, label == null ? "" : label, isReading(domain) ? withUnprotected(options) : options);
		this.affectedFiles = affectedFiles == null ? new ArrayList() : new ArrayList(affectedFiles);
		if (domain != null && domain.getCommandStack() instanceof IWorkspaceCommandStack) {
			addContext(((IWorkspaceCommandStack) domain.getCommandStack()).getDefaultUndoContext());
		}
	}

	private static boolean isReading(TransactionalEditingDomain domain) {
		Transaction active = domain instanceof InternalTransactionalEditingDomain d ? d.getActiveTransaction() : null;
		return active != null && active.isReadOnly() && active.getOwner() == Thread.currentThread();
	}

	private static Map withUnprotected(Map options) {
		Map all = options == null ? new HashMap() : new HashMap(options);
		all.put(Transaction.OPTION_UNPROTECTED, Boolean.TRUE);
		return all;
	}

	public CommandResult getCommandResult() {
		return commandResult;
	}

	protected void setResult(CommandResult result) {
		this.commandResult = result;
	}

	public List getAffectedFiles() {
		return affectedFiles;
	}

	public ICommand compose(IUndoableOperation operation) {
		if (operation == null) {
			return this;
		}
		CompositeCommand composite = new CompositeCommand(getLabel());
		composite.add(this);
		composite.add(operation);
		return composite;
	}

	public ICommand reduce() {
		return this;
	}

	@Override
	protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		CommandResult result = doExecuteWithResult(monitor, info);
		setResult(result);
		return result == null ? Status.OK_STATUS : result.getStatus();
	}

	@Override
	protected IStatus doUndo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		IStatus status = super.doUndo(monitor, info);
		setResult(new CommandResult(status));
		return status;
	}

	@Override
	protected IStatus doRedo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		IStatus status = super.doRedo(monitor, info);
		setResult(new CommandResult(status));
		return status;
	}

	protected abstract CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws ExecutionException;
}
