// Stand-in for GMF's GlobalAction: a global action (copy, paste, delete, print, undo...) of a part, run by the handler the global action
// handler service gives for the selection; undo and redo without a handler go to the part's undo context
package org.eclipse.gmf.runtime.common.ui.action.global;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.ui.action.AbstractActionHandler;
import org.eclipse.gmf.runtime.common.ui.services.action.global.GlobalActionContext;
import org.eclipse.gmf.runtime.common.ui.services.action.global.GlobalActionHandlerContext;
import org.eclipse.gmf.runtime.common.ui.services.action.global.GlobalActionHandlerService;
import org.eclipse.gmf.runtime.common.ui.services.action.global.IGlobalActionContext;
import org.eclipse.gmf.runtime.common.ui.services.action.global.IGlobalActionHandler;
import org.eclipse.ui.IWorkbenchPart;

public class GlobalAction extends AbstractActionHandler {
	private final String actionId;

	public GlobalAction(IWorkbenchPart part, String actionId) {
		super(part);
		this.actionId = actionId;
		setId(actionId);
	}

	public String getActionId() {
		return actionId;
	}

	protected IGlobalActionContext getContext() {
		return new GlobalActionContext(getWorkbenchPart(), getSelection(), getLabel(), actionId);
	}

	protected IGlobalActionHandler getHandler() {
		Object first = getStructuredSelection().getFirstElement();
		return GlobalActionHandlerService.getInstance()
				.getGlobalActionHandler(new GlobalActionHandlerContext(getWorkbenchPart(), actionId, first == null ? Object.class : first.getClass(), false));
	}

	private IUndoContext undoContext() {
		IWorkbenchPart part = getWorkbenchPart();
		return part == null ? null : part.getAdapter(IUndoContext.class);
	}

	@Override
	protected boolean isSelectionListener() {
		return true;
	}

	@Override
	protected boolean isOperationHistoryListener() {
		return true;
	}

	@Override
	protected void doRun(IProgressMonitor progressMonitor) {
		try {
			if (undoContext() != null && GlobalActionId.UNDO.equals(actionId)) {
				OperationHistoryFactory.getOperationHistory().undo(undoContext(), progressMonitor, null);
			} else if (undoContext() != null && GlobalActionId.REDO.equals(actionId)) {
				OperationHistoryFactory.getOperationHistory().redo(undoContext(), progressMonitor, null);
			} else {
				IGlobalActionHandler handler = getHandler();
				ICommand command = handler == null ? null : handler.getCommand(getContext());
				if (command != null && command.canExecute()) {
					if (undoContext() != null) {
						command.addContext(undoContext());
					}
					OperationHistoryFactory.getOperationHistory().execute(command, progressMonitor, null);
				}
			}
		} catch (ExecutionException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void refresh() {
		if (undoContext() != null && GlobalActionId.UNDO.equals(actionId)) {
			setEnabled(OperationHistoryFactory.getOperationHistory().canUndo(undoContext()));
		} else if (undoContext() != null && GlobalActionId.REDO.equals(actionId)) {
			setEnabled(OperationHistoryFactory.getOperationHistory().canRedo(undoContext()));
		} else {
			IGlobalActionHandler handler = getHandler();
			setEnabled(handler != null && handler.canHandle(getContext()));
		}
	}
}
