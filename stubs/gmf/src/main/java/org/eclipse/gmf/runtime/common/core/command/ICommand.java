// Stand-in for GMF's ICommand: an undoable operation that reports a CommandResult and can be composed
package org.eclipse.gmf.runtime.common.core.command;

import java.util.List;

import org.eclipse.core.commands.operations.IUndoableOperation;

public interface ICommand extends IUndoableOperation {

	CommandResult getCommandResult();

	/** A command that runs this one and then the given one. */
	ICommand compose(IUndoableOperation operation);

	/** The simplest command that does the same work. */
	ICommand reduce();

	List getAffectedFiles();
}
