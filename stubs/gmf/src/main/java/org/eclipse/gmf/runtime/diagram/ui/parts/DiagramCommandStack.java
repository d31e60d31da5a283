// Stand-in for GMF's DiagramCommandStack: runs GEF commands as operations of the platform operation history in the editing domain's
// undo context, so undo and redo (here, in the workbench and in the editing domain) share one history
package org.eclipse.gmf.runtime.diagram.ui.parts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.IUndoableOperation;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.workspace.IWorkspaceCommandStack;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.core.command.ICompositeCommand;
import org.eclipse.gmf.runtime.diagram.ui.commands.ICommandProxy;

public class DiagramCommandStack extends CommandStack implements IOperationHistoryListener {
	private final IDiagramEditDomain editDomain;
	private IUndoContext undoContext;
	private IUndoableOperation savePoint;

	public DiagramCommandStack(IDiagramEditDomain editDomain) {
		this.editDomain = editDomain;
		getOperationHistory().addOperationHistoryListener(this);
	}

	public IOperationHistory getOperationHistory() {
		return OperationHistoryFactory.getOperationHistory();
	}

	/** The undo context: the editing domain's (taken from the editor) once it exists. */
	public IUndoContext getUndoContext() {
		if (undoContext == null && editDomain != null && editDomain.getEditorPart() instanceof DiagramEditor editor) {
			TransactionalEditingDomain domain = editor.getEditingDomain();
			if (domain != null && domain.getCommandStack() instanceof IWorkspaceCommandStack ws) {
				undoContext = ws.getDefaultUndoContext();
			}
		}
		return undoContext;
	}

	public void setUndoContext(IUndoContext undoContext) {
		this.undoContext = undoContext;
	}

	@Override
	public void execute(Command command) {
		execute(command, null);
	}

	public void execute(Command command, IProgressMonitor progressMonitor) {
		if (command == null || !command.canExecute()) {
			return;
		}
		IUndoableOperation operation = toOperation(command);
		IUndoContext context = getUndoContext();
		if (context != null) {
			operation.addContext(context);
		}
		// Failures are rethrown here as IllegalStateException, both in execute and in undo and
		// redo below; GMF's stack logs the ExecutionException and returns normally instead.
		try {
			getOperationHistory().execute(operation, progressMonitor, null);
		} catch (ExecutionException e) {
			throw new IllegalStateException(e);
		}
		notifyListeners();
	}

	private static IUndoableOperation toOperation(Command command) {
		if (command instanceof ICommandProxy proxy && proxy.getICommand() != null) {
			return proxy.getICommand();
		}
		return new GefCommandOperation(command);
	}

	@Override
	public boolean canUndo() {
		IUndoContext c = getUndoContext();
		return c != null && getOperationHistory().canUndo(c);
	}

	@Override
	public boolean canRedo() {
		IUndoContext c = getUndoContext();
		return c != null && getOperationHistory().canRedo(c);
	}

	@Override
	public void undo() {
		IUndoContext c = getUndoContext();
		if (c != null) {
			try {
				getOperationHistory().undo(c, null, null);
			} catch (ExecutionException e) {
				throw new IllegalStateException(e);
			}
		}
		notifyListeners();
	}

	@Override
	public void redo() {
		IUndoContext c = getUndoContext();
		if (c != null) {
			try {
				getOperationHistory().redo(c, null, null);
			} catch (ExecutionException e) {
				throw new IllegalStateException(e);
			}
		}
		notifyListeners();
	}

	@Override
	public Command getUndoCommand() {
		IUndoContext c = getUndoContext();
		IUndoableOperation op = c == null ? null : getOperationHistory().getUndoOperation(c);
		return op == null ? null : new Command(op.getLabel()) {
		};
	}

	@Override
	public Command getRedoCommand() {
		IUndoContext c = getUndoContext();
		IUndoableOperation op = c == null ? null : getOperationHistory().getRedoOperation(c);
		return op == null ? null : new Command(op.getLabel()) {
		};
	}

	@Override
	public void markSaveLocation() {
		IUndoContext c = getUndoContext();
		savePoint = c == null ? null : getOperationHistory().getUndoOperation(c);
		super.markSaveLocation();
	}

	@Override
	public boolean isDirty() {
		IUndoContext c = getUndoContext();
		return c != null && getOperationHistory().getUndoOperation(c) != savePoint;
	}

	@Override
	public void flush() {
		IUndoContext c = getUndoContext();
		if (c != null) {
			getOperationHistory().dispose(c, true, true, false);
		}
		savePoint = null;
		super.flush();
	}

	@Override
	public void dispose() {
		getOperationHistory().removeOperationHistoryListener(this);
		super.dispose();
	}

	@Override
	public void historyNotification(OperationHistoryEvent event) {
		IUndoContext c = getUndoContext();
		if (c != null && event.getOperation() != null && event.getOperation().hasContext(c)) {
			switch (event.getEventType()) {
			case OperationHistoryEvent.DONE, OperationHistoryEvent.UNDONE, OperationHistoryEvent.REDONE, OperationHistoryEvent.OPERATION_REMOVED ->
				notifyListeners();
			default -> {
			}
			}
		}
	}

	/** The return values of the ICommands inside a GEF command (after it ran). */
	public static List getReturnValues(Command command) {
		List result = new ArrayList();
		collect(command, result);
		return result;
	}

	private static void collect(Object command, List result) {
		if (command instanceof CompoundCommand compound) {
			for (Object c : compound.getCommands()) {
				collect(c, result);
			}
		} else if (command instanceof ICommandProxy proxy) {
			collect(proxy.getICommand(), result);
		} else if (command instanceof ICompositeCommand composite && !(command instanceof ICommandProxy)) {
			CommandResult r = ((ICommand) composite).getCommandResult();
			addValue(r, result);
		} else if (command instanceof ICommand c) {
			addValue(c.getCommandResult(), result);
		}
	}

	private static void addValue(CommandResult r, List result) {
		Object v = r == null ? null : r.getReturnValue();
		if (v instanceof Collection<?> values) {
			result.addAll(values);
		} else if (v != null) {
			result.add(v);
		}
	}

	/** A GEF command run as an undoable operation. */
	private static final class GefCommandOperation extends AbstractOperation {
		private final Command command;

		GefCommandOperation(Command command) {
			super(command.getLabel() == null ? "" : command.getLabel());
			this.command = command;
		}

		@Override
		public boolean canExecute() {
			return command.canExecute();
		}

		@Override
		public boolean canUndo() {
			return command.canUndo();
		}

		@Override
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) {
			command.execute();
			return Status.OK_STATUS;
		}

		@Override
		public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
			command.undo();
			return Status.OK_STATUS;
		}

		@Override
		public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
			command.redo();
			return Status.OK_STATUS;
		}

		@Override
		public void dispose() {
			command.dispose();
		}
	}
}
