// Stand-in for GMF's DiagramGlobalActionHandler: the global actions on diagram views: delete (the views' delete commands), cut and copy
// (views to the clipboard, through getCopyCommand and getCutCommand, which subclasses override), paste (a paste request to the diagram), select all
package org.eclipse.gmf.runtime.diagram.ui.providers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.common.core.command.AbstractCommand;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.CompositeCommand;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.ClipboardContentsHelper;
import org.eclipse.gmf.runtime.common.ui.action.actions.global.ClipboardManager;
import org.eclipse.gmf.runtime.common.ui.action.global.GlobalActionId;
import org.eclipse.gmf.runtime.common.ui.services.action.global.IGlobalActionContext;
import org.eclipse.gmf.runtime.common.ui.services.action.global.IGlobalActionHandler;
import org.eclipse.gmf.runtime.common.ui.util.ICustomData;
import org.eclipse.gmf.runtime.diagram.ui.commands.CommandProxy;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IPrimaryEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.commands.ClipboardCommand;
import org.eclipse.gmf.runtime.diagram.ui.internal.commands.CopyCommand;
import org.eclipse.gmf.runtime.diagram.ui.parts.IDiagramWorkbenchPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.PasteViewRequest;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;

public class DiagramGlobalActionHandler implements IGlobalActionHandler {

	@Override
	public boolean canHandle(IGlobalActionContext context) {
		if (!(context.getActivePart() instanceof IDiagramWorkbenchPart part) || part.getDiagramEditPart() == null) {
			return false;
		}
		String id = context.getActionId();
		if (GlobalActionId.DELETE.equals(id)) {
			ICommand c = getCommand(context);
			return c != null && c.canExecute();
		}
		if (GlobalActionId.COPY.equals(id) || GlobalActionId.CUT.equals(id)) {
			return !getSelectedViews(context.getSelection()).isEmpty();
		}
		if (GlobalActionId.PASTE.equals(id)) {
			return canPaste(context);
		}
		return GlobalActionId.SELECT_ALL.equals(id);
	}

	@Override
	public ICommand getCommand(IGlobalActionContext context) {
		if (!(context.getActivePart() instanceof IDiagramWorkbenchPart part) || part.getDiagramEditPart() == null) {
			return null;
		}
		String id = context.getActionId();
		if (GlobalActionId.DELETE.equals(id)) {
			return getDeleteCommand(context);
		}
		if (GlobalActionId.COPY.equals(id)) {
			return getCopyCommand(context, part, false);
		}
		if (GlobalActionId.CUT.equals(id)) {
			return getCutCommand(context, part);
		}
		if (GlobalActionId.PASTE.equals(id)) {
			ICustomData[] data = ClipboardManager.getInstance().getClipboardData(ClipboardCommand.DRAWING_SURFACE, ClipboardContentsHelper.getInstance());
			if (data == null) {
				return null;
			}
			Command paste = part.getDiagramEditPart().getCommand(new PasteViewRequest(data));
			return paste == null ? null : new CommandProxy(paste);
		}
		if (GlobalActionId.SELECT_ALL.equals(id)) {
			EditPartViewer viewer = part.getDiagramEditPart().getViewer();
			return new AbstractCommand(context.getLabel()) {
				@Override
				protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
					viewer.setSelection(new StructuredSelection(part.getDiagramEditPart().getPrimaryEditParts()));
					return CommandResult.newOKCommandResult();
				}

				@Override
				protected CommandResult doUndoWithResult(IProgressMonitor monitor, IAdaptable info) {
					return CommandResult.newOKCommandResult();
				}

				@Override
				protected CommandResult doRedoWithResult(IProgressMonitor monitor, IAdaptable info) {
					return doExecuteWithResult(monitor, info);
				}

				@Override
				public boolean canUndo() {
					return false;
				}
			};
		}
		return null;
	}

	/** The selected views to the clipboard. */
	protected ICommand getCopyCommand(IGlobalActionContext context, IDiagramWorkbenchPart part, boolean isUndoable) {
		// This stub ignores isUndoable. In GMF, the flag decides whether the copy command can be
		// undone, and getCutCommand passes true for that reason.
		return new CopyCommand(part.getDiagramEditPart().getEditingDomain(), context.getLabel(), part.getDiagram(), getSelectedViews(context.getSelection()));
	}

	/** The selected views to the clipboard, then deleted. */
	protected ICommand getCutCommand(IGlobalActionContext context, IDiagramWorkbenchPart part) {
		CompositeCommand cut = new CompositeCommand(context.getLabel());
		cut.compose(getCopyCommand(context, part, true));
		ICommand delete = getDeleteCommand(context);
		if (delete != null) {
			cut.compose(delete);
		}
		return cut;
	}

	/** The delete commands of the selected edit parts, one composite; null when there is nothing to delete. */
	protected ICommand getDeleteCommand(IGlobalActionContext context) {
		if (!(context.getSelection() instanceof IStructuredSelection ss)) {
			return null;
		}
		GroupRequest request = new GroupRequest(RequestConstants.REQ_DELETE);
		List parts = new ArrayList();
		for (Object o : ss.toList()) {
			if (o instanceof EditPart) {
				parts.add(o);
			}
		}
		request.setEditParts(parts);
		CompositeCommand all = new CompositeCommand(context.getLabel());
		for (Object o : parts) {
			Command c = ((EditPart) o).getCommand(request);
			if (c != null) {
				all.compose(new CommandProxy(c));
			}
		}
		return all.isEmpty() ? null : all;
	}

	/** Whether the clipboard holds diagram views. */
	protected boolean canPaste(IGlobalActionContext context) {
		return ClipboardManager.getInstance().doesClipboardHaveData(ClipboardCommand.DRAWING_SURFACE, ClipboardContentsHelper.getInstance());
	}

	/** The views of the selected primary edit parts. */
	protected List getSelectedViews(ISelection selection) {
		List views = new ArrayList();
		if (selection instanceof IStructuredSelection ss) {
			for (Object o : ss.toList()) {
				if (o instanceof IGraphicalEditPart part && o instanceof IPrimaryEditPart && part.getNotationView() != null) {
					views.add(part.getNotationView());
				}
			}
		}
		return views;
	}

	/** Selects the edit parts of the views (or view adapters) added by a command. */
	protected void selectAddedObject(EditPartViewer viewer, Collection objects) {
		List<EditPart> parts = new ArrayList<>();
		for (Object o : objects) {
			View view = o instanceof View v ? v : o instanceof IAdaptable a ? a.getAdapter(View.class) : null;
			Object part = view == null ? null : viewer.getEditPartRegistry().get(view);
			if (part instanceof EditPart p) {
				parts.add(p);
			}
		}
		if (!parts.isEmpty()) {
			viewer.setSelection(new StructuredSelection(parts));
			viewer.reveal(parts.get(0));
		}
	}
}
