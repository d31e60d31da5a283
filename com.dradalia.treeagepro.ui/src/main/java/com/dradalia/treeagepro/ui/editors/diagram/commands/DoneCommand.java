/*
 * Replays a CommandResult that is already known without changing anything. Execute, undo and redo
 * each return that same result, and the label is formed by binding the result into a message.
 */
package com.dradalia.treeagepro.ui.editors.diagram.commands;

import com.dradalia.treeagepro.ui.l10n.Messages;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.common.core.command.AbstractCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.osgi.util.NLS;

public class DoneCommand extends AbstractCommand {
	public DoneCommand(CommandResult commandResult) {
		super(NLS.bind(Messages.cmd_DoneCommand_name, commandResult));

		// The result is stored at construction, so getCommandResult returns it even before the
		// first execution.
		setResult(commandResult);
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
		return getCommandResult();
	}

	@Override
	protected CommandResult doRedoWithResult(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
		return getCommandResult();
	}

	@Override
	protected CommandResult doUndoWithResult(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
		return getCommandResult();
	}
}
