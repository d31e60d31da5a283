// Stand-in for GMF's CompositeCommand: runs its children in order, undoes them in reverse order
package org.eclipse.gmf.runtime.common.core.command;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class CompositeCommand extends AbstractCommand implements ICompositeCommand {
	private final List<IUndoableOperation> children = new ArrayList<>();

	public CompositeCommand(String label) {
		super(label);
	}

	public CompositeCommand(String label, List children) {
		super(label);
		if (children != null) {
			for (Object child : children) {
				add((IUndoableOperation) child);
			}
		}
	}

	public void add(IUndoableOperation operation) {
		if (operation != null && operation != this) {
			children.add(operation);
			for (org.eclipse.core.commands.operations.IUndoContext context : operation.getContexts()) {
				addContext(context);
			}
		}
	}

	public void remove(IUndoableOperation operation) {
		children.remove(operation);
	}

	public Iterator iterator() {
		return children.iterator();
	}

	protected List getChildren() {
		return children;
	}

	public boolean isEmpty() {
		return children.isEmpty();
	}

	public int size() {
		return children.size();
	}

	@Override
	public ICommand compose(IUndoableOperation operation) {
		add(operation);
		return this;
	}

	/** One child left alone stands for the whole composite. */
	@Override
	public ICommand reduce() {
		for (ListIterator<IUndoableOperation> i = children.listIterator(); i.hasNext();) {
			IUndoableOperation child = i.next();
			if (child instanceof ICommand) {
				i.set(((ICommand) child).reduce());
			}
		}
		if (children.size() == 1 && children.get(0) instanceof ICommand) {
			return (ICommand) children.get(0);
		}
		return this;
	}

	@Override
	public List getAffectedFiles() {
		List result = new ArrayList(super.getAffectedFiles());
		for (IUndoableOperation child : children) {
			if (child instanceof ICommand) {
				result.addAll(((ICommand) child).getAffectedFiles());
			}
		}
		return result;
	}

	@Override
	public boolean canExecute() {
		for (IUndoableOperation child : children) {
			if (!child.canExecute()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean canUndo() {
		for (IUndoableOperation child : children) {
			if (!child.canUndo()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean canRedo() {
		for (IUndoableOperation child : children) {
			if (!child.canRedo()) {
				return false;
			}
		}
		return true;
	}

	private CommandResult resultOf(List<IStatus> statuses, List<Object> values) {
		IStatus status;
		if (statuses.isEmpty()) {
			status = Status.OK_STATUS;
		} else if (statuses.size() == 1) {
			status = statuses.get(0);
		} else {
			MultiStatus multi = new MultiStatus("org.eclipse.gmf.runtime.common.core", 0, getLabel(), null);
			statuses.forEach(multi::add);
			status = multi;
		}
		return new CommandResult(status, values.isEmpty() ? null : values.size() == 1 ? values.get(0) : values);
	}

	private static void collect(IUndoableOperation child, IStatus status, List<IStatus> statuses, List<Object> values) {
		statuses.add(status);
		if (child instanceof ICommand && ((ICommand) child).getCommandResult() != null) {
			Object value = ((ICommand) child).getCommandResult().getReturnValue();
			if (value != null) {
				values.add(value);
			}
		}
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
		List<IStatus> statuses = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		List<IUndoableOperation> done = new ArrayList<>();
		for (IUndoableOperation child : children) {
			IStatus status = child.execute(progressMonitor, info);
			collect(child, status, statuses, values);
			if (status.getSeverity() >= IStatus.ERROR || status.getSeverity() == IStatus.CANCEL) {
				// roll back what already ran, so the composite is all or nothing
				for (int j = done.size() - 1; j >= 0; j--) {
					if (done.get(j).canUndo()) {
						done.get(j).undo(progressMonitor, info);
					}
				}
				break;
			}
			done.add(child);
		}
		return resultOf(statuses, values);
	}

	@Override
	protected CommandResult doUndoWithResult(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
		List<IStatus> statuses = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		for (int i = children.size() - 1; i >= 0; i--) {
			IUndoableOperation child = children.get(i);
			collect(child, child.undo(progressMonitor, info), statuses, values);
		}
		return resultOf(statuses, values);
	}

	@Override
	protected CommandResult doRedoWithResult(IProgressMonitor progressMonitor, IAdaptable info) throws ExecutionException {
		List<IStatus> statuses = new ArrayList<>();
		List<Object> values = new ArrayList<>();
		for (IUndoableOperation child : children) {
			collect(child, child.redo(progressMonitor, info), statuses, values);
		}
		return resultOf(statuses, values);
	}

	@Override
	public void dispose() {
		for (IUndoableOperation child : children) {
			child.dispose();
		}
	}
}
