// Stand-in for GMF's UnexecutableCommand: a command that can never run
package org.eclipse.gmf.runtime.common.core.command;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

public class UnexecutableCommand extends AbstractCommand {
	public static final UnexecutableCommand INSTANCE = new UnexecutableCommand();

	protected UnexecutableCommand() {
		super("");
	}

	@Override
	public boolean canExecute() {
		return false;
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public boolean canRedo() {
		return false;
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable info) {
		return CommandResult.newErrorCommandResult("command cannot be executed");
	}

	@Override
	protected CommandResult doUndoWithResult(IProgressMonitor progressMonitor, IAdaptable info) {
		return CommandResult.newErrorCommandResult("command cannot be undone");
	}

	@Override
	protected CommandResult doRedoWithResult(IProgressMonitor progressMonitor, IAdaptable info) {
		return CommandResult.newErrorCommandResult("command cannot be redone");
	}
}
