// Stand-in for GMF's CommandProxy: an ICommand that runs a GEF command
package org.eclipse.gmf.runtime.diagram.ui.commands;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.core.command.AbstractCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;

public class CommandProxy extends AbstractCommand {
	private final Command command;

	public CommandProxy(Command command) {
		super(command == null ? "" : command.getLabel());
		this.command = command;
	}

	public Command getCommand() {
		return command;
	}

	@Override
	public boolean canExecute() {
		return command != null && command.canExecute();
	}

	@Override
	public boolean canUndo() {
		return command != null && command.canUndo();
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable info) {
		command.execute();
		return CommandResult.newOKCommandResult();
	}

	@Override
	protected CommandResult doUndoWithResult(IProgressMonitor progressMonitor, IAdaptable info) {
		command.undo();
		return CommandResult.newOKCommandResult();
	}

	@Override
	protected CommandResult doRedoWithResult(IProgressMonitor progressMonitor, IAdaptable info) {
		command.redo();
		return CommandResult.newOKCommandResult();
	}

	@Override
	public void dispose() {
		if (command != null) {
			command.dispose();
		}
	}
}
