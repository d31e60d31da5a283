// Stand-in for GMF's CompositeTransactionalCommand: child operations run together in one transaction of the editing domain
package org.eclipse.gmf.runtime.emf.commands.core.command;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.Transaction;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.emf.workspace.CompositeEMFOperation;
import org.eclipse.emf.workspace.IWorkspaceCommandStack;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.core.command.ICompositeCommand;

public class CompositeTransactionalCommand extends CompositeEMFOperation implements ICompositeCommand {
	private CommandResult commandResult;

	public CompositeTransactionalCommand(TransactionalEditingDomain domain, String label) {
		super(domain, label == null ? "" : label);
		addDomainContext(domain);
	}

	public CompositeTransactionalCommand(TransactionalEditingDomain domain, String label, List children) {
		super(domain, label == null ? "" : label, children == null ? new ArrayList() : children);
		addDomainContext(domain);
	}

	private void addDomainContext(TransactionalEditingDomain domain) {
		if (domain != null && domain.getCommandStack() instanceof IWorkspaceCommandStack) {
			addContext(((IWorkspaceCommandStack) domain.getCommandStack()).getDefaultUndoContext());
		}
	}

	/** Runs the children in the transaction that is already open instead of a nested one (EMF workspace keeps this switch package-private). */
	public void setReuseParentTransaction(boolean reuse) {
		try {
			Method m = AbstractEMFOperation.class.getDeclaredMethod("setReuseParentTransaction", boolean.class);
			m.setAccessible(true);
			m.invoke(this, reuse);
		} catch (ReflectiveOperationException | RuntimeException e) {
			// the transaction is then nested, which does the same work
		}
	}

	@Override
	public void add(IUndoableOperation operation) {
		if (operation != null) {
			super.add(operation);
		}
	}

	public ICommand compose(IUndoableOperation operation) {
		add(operation);
		return this;
	}

	public ICommand reduce() {
		if (size() == 1) {
			Object only = iterator().next();
			if (only instanceof ICommand) {
				return ((ICommand) only).reduce();
			}
		}
		return this;
	}

	public boolean isEmpty() {
		return size() == 0;
	}

	public List getAffectedFiles() {
		List result = new ArrayList();
		for (Iterator i = iterator(); i.hasNext();) {
			Object child = i.next();
			if (child instanceof ICommand) {
				result.addAll(((ICommand) child).getAffectedFiles());
			}
		}
		return result;
	}

	/** The status of the last run, with the children's return values (one value alone, else the list). */
	public CommandResult getCommandResult() {
		return commandResult;
	}

	private void collectResult(IStatus status) {
		List<Object> values = new ArrayList<>();
		for (Iterator i = iterator(); i.hasNext();) {
			Object child = i.next();
			if (child instanceof ICommand && ((ICommand) child).getCommandResult() != null
					&& ((ICommand) child).getCommandResult().getReturnValue() != null) {
				values.add(((ICommand) child).getCommandResult().getReturnValue());
			}
		}
		commandResult = new CommandResult(status, values.isEmpty() ? null : values.size() == 1 ? values.get(0) : values);
	}

	@Override
	protected void didCommit(Transaction transaction) {
		super.didCommit(transaction);
		// This stub stores OPTION_OK status at every commit and keeps the result null until the
		// first commit, and undo or redo keep no return values; GMF's composite instead builds its
		// result from the children's statuses and return values when asked.
		collectResult(Status.OK_STATUS);
	}

	@Override
	protected void didUndo(Transaction transaction) {
		super.didUndo(transaction);
		commandResult = new CommandResult(Status.OK_STATUS);
	}

	@Override
	protected void didRedo(Transaction transaction) {
		super.didRedo(transaction);
		commandResult = new CommandResult(Status.OK_STATUS);
	}
}
