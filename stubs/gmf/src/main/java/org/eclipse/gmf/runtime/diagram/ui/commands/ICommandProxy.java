// Stand-in for GMF's ICommandProxy: a GEF command that runs an ICommand (through the operation history when the ICommand has an undo context)
package org.eclipse.gmf.runtime.diagram.ui.commands;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.core.command.ICommand;

public class ICommandProxy extends Command {
	private final ICommand iCommand;

	public ICommandProxy(ICommand command) {
		super(command == null ? "" : command.getLabel());
		this.iCommand = command;
	}

	public ICommand getICommand() {
		return iCommand;
	}

	@Override
	public boolean canExecute() {
		return iCommand != null && iCommand.canExecute();
	}

	@Override
	public boolean canUndo() {
		return iCommand != null && iCommand.canUndo();
	}

	@Override
	public void execute() {
		run(0);
	}

	@Override
	public void undo() {
		run(1);
	}

	@Override
	public void redo() {
		run(2);
	}

	/**
	 * GMF's ICommandProxy logs a failed ICommand call; this stub throws instead: an
	 * ExecutionException as IllegalStateException, and any RuntimeException found in the returned
	 * status.
	 */
	private void run(int what) {
		try {
			IStatus status = what == 0 ? iCommand.execute(null, null) : what == 1 ? iCommand.undo(null, null) : iCommand.redo(null, null);
			if (status != null && status.getException() instanceof RuntimeException) {
				throw (RuntimeException) status.getException();
			}
		} catch (ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String getLabel() {
		return iCommand == null ? super.getLabel() : iCommand.getLabel();
	}

	@Override
	public void dispose() {
		if (iCommand != null) {
			iCommand.dispose();
		}
	}
}
