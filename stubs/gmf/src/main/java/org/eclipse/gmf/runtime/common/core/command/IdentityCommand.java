// Stand-in for GMF's IdentityCommand: a command that runs and changes nothing
package org.eclipse.gmf.runtime.common.core.command;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

public class IdentityCommand extends AbstractCommand {
	public static final IdentityCommand INSTANCE = new IdentityCommand();

	public IdentityCommand() {
		super("");
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable info) {
		return CommandResult.newOKCommandResult();
	}

	@Override
	protected CommandResult doUndoWithResult(IProgressMonitor progressMonitor, IAdaptable info) {
		return CommandResult.newOKCommandResult();
	}

	@Override
	protected CommandResult doRedoWithResult(IProgressMonitor progressMonitor, IAdaptable info) {
		return CommandResult.newOKCommandResult();
	}
}
