// Stand-in for GMF's SetViewMutabilityCommand: marks the view an adapter stands for as mutable (or not)
package org.eclipse.gmf.runtime.diagram.ui.commands;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.AbstractCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.View;

public final class SetViewMutabilityCommand {

	private SetViewMutabilityCommand() {
	}

	public static ICommandProxy makeMutable(IAdaptable viewAdapter) {
		return new ICommandProxy(setMutable(viewAdapter, true));
	}

	public static ICommandProxy makeImmutable(IAdaptable viewAdapter) {
		return new ICommandProxy(setMutable(viewAdapter, false));
	}

	/** The view may not exist yet when the command is made, so it is looked up (and its domain found) when the command runs. */
	private static ICommand setMutable(IAdaptable viewAdapter, boolean mutable) {
		return new AbstractCommand("Set view mutability") {
			private ICommand done;

			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) throws org.eclipse.core.commands.ExecutionException {
				View view = viewAdapter.getAdapter(View.class);
				if (view == null) {
					return CommandResult.newOKCommandResult();
				}
				TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(view);
				if (domain == null) {
					view.setMutable(mutable);
					return CommandResult.newOKCommandResult();
				}
				done = new AbstractTransactionalCommand(domain, getLabel(), (List) null) {
					@Override
					protected CommandResult doExecuteWithResult(IProgressMonitor m, IAdaptable i) {
						view.setMutable(mutable);
						return CommandResult.newOKCommandResult();
					}
				};
				done.execute(monitor, info);
				return CommandResult.newOKCommandResult();
			}

			@Override
			protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) throws org.eclipse.core.commands.ExecutionException {
				if (done != null) {
					done.undo(monitor, info);
				}
				return CommandResult.newOKCommandResult();
			}

			@Override
			protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) throws org.eclipse.core.commands.ExecutionException {
				if (done != null) {
					done.redo(monitor, info);
				}
				return CommandResult.newOKCommandResult();
			}
		};
	}
}
