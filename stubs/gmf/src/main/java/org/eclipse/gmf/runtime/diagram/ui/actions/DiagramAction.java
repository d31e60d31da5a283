// Stand-in for GMF's DiagramAction: an action on the selected edit parts of a diagram editor: it asks each of them for the command of
// its target request and runs the commands on the diagram command stack
package org.eclipse.gmf.runtime.diagram.ui.actions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gmf.runtime.common.ui.action.AbstractActionHandler;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramEditPart;
import org.eclipse.gmf.runtime.diagram.ui.parts.DiagramCommandStack;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramGraphicalViewer;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public abstract class DiagramAction extends AbstractActionHandler {
	private Request targetRequest;

	public DiagramAction(IWorkbenchPage workbenchPage) {
		super(workbenchPage);
	}

	public DiagramAction(IWorkbenchPart workbenchPart) {
		super(workbenchPart);
	}

	protected abstract Request createTargetRequest();

	protected Request getTargetRequest() {
		if (targetRequest == null) {
			targetRequest = createTargetRequest();
		}
		return targetRequest;
	}

	protected void setTargetRequest(Request request) {
		targetRequest = request;
	}

	protected void clearTargetRequest() {
		targetRequest = null;
	}

	protected void updateTargetRequest() {
	}

	@Override
	protected boolean isSelectionListener() {
		return true;
	}

	/** The selected edit parts. */
	protected List getSelectedObjects() {
		List result = new ArrayList();
		for (Object o : getStructuredSelection().toList()) {
			if (o instanceof EditPart) {
				result.add(o);
			}
		}
		return result;
	}

	/** The selected edit parts (each then names the targets of the request, see getTargetEditParts). */
	protected List createOperationSet() {
		return getSelectedObjects();
	}

	protected List getOperationSet() {
		return createOperationSet();
	}

	protected List getTargetEditParts(EditPart editpart) {
		List result = new ArrayList();
		EditPart target = editpart.getTargetEditPart(getTargetRequest());
		if (target == null && editpart.understandsRequest(getTargetRequest())) {
			// a part whose policies understand the request but name no other target serves it itself
			target = editpart;
		}
		if (target != null) {
			result.add(target);
		}
		return result;
	}

	protected Command getCommand() {
		return getCommand(getTargetRequest());
	}

	/** One command from the targets of each edit part in the operation set; null when there is none. */
	protected Command getCommand(Request request) {
		List operationSet = getOperationSet();
		if (operationSet.isEmpty() || request == null) {
			return UnexecutableCommand.INSTANCE;
		}
		CompoundCommand command = new CompoundCommand(getLabel());
		for (Iterator it = operationSet.iterator(); it.hasNext();) {
			EditPart part = (EditPart) it.next();
			for (Object target : getTargetEditParts(part)) {
				Command c = ((EditPart) target).getCommand(request);
				if (c != null) {
					command.add(c);
				}
			}
		}
		return command.isEmpty() ? UnexecutableCommand.INSTANCE : command.unwrap();
	}

	protected boolean calculateEnabled() {
		updateTargetRequest();
		Command command = getCommand();
		return command != null && command.canExecute();
	}

	@Override
	public void refresh() {
		clearTargetRequest();
		setEnabled(calculateEnabled());
	}

	@Override
	protected void doRun(IProgressMonitor progressMonitor) {
		updateTargetRequest();
		execute(getCommand(), progressMonitor);
	}

	protected void execute(Command command, IProgressMonitor progressMonitor) {
		if (command == null || !command.canExecute()) {
			return;
		}
		DiagramCommandStack stack = getDiagramCommandStack();
		if (stack != null) {
			stack.execute(command, progressMonitor);
		} else {
			command.execute();
		}
	}

	protected DiagramCommandStack getDiagramCommandStack() {
		IWorkbenchPart part = getWorkbenchPart();
		Object stack = part == null ? null : part.getAdapter(org.eclipse.gef.commands.CommandStack.class);
		return stack instanceof DiagramCommandStack s ? s : null;
	}

	protected IDiagramWorkbenchPart getDiagramWorkbenchPart() {
		IWorkbenchPart part = getWorkbenchPart();
		return part instanceof IDiagramWorkbenchPart d ? d : part == null ? null : part.getAdapter(IDiagramWorkbenchPart.class);
	}

	protected DiagramEditPart getDiagramEditPart() {
		IDiagramWorkbenchPart part = getDiagramWorkbenchPart();
		return part == null ? null : part.getDiagramEditPart();
	}

	protected IDiagramGraphicalViewer getDiagramGraphicalViewer() {
		IDiagramWorkbenchPart part = getDiagramWorkbenchPart();
		return part == null ? null : part.getDiagramGraphicalViewer();
	}

	protected PreferencesHint getPreferencesHint() {
		DiagramEditPart part = getDiagramEditPart();
		return part == null ? PreferencesHint.USE_DEFAULTS : part.getDiagramPreferencesHint();
	}
}
