// Stand-in for GMF's ICompositeCommand: a command made of child operations
package org.eclipse.gmf.runtime.common.core.command;

import java.util.Iterator;

import org.eclipse.core.commands.operations.IUndoableOperation;

public interface ICompositeCommand extends ICommand {

	void add(IUndoableOperation operation);

	void remove(IUndoableOperation operation);

	Iterator iterator();

	boolean isEmpty();

	int size();
}
