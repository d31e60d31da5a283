package com.dradalia.treeagepro.ui.editors.diagram.actions.format;

import com.dradalia.treeagepro.ui.editors.diagram.TreeDiagramEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gmf.runtime.diagram.ui.editparts.GraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.actions.PropertyChangeAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Abstract menu action for formatting properties. An action for formatting properties that show
 * a dialog to edit property values and generates commands to set the values.
 * 
 */
public abstract class AbstractFormatDialogAction extends PropertyChangeAction {

	public AbstractFormatDialogAction(IWorkbenchPage workbenchPage, String id, String text) {
		super(workbenchPage, id, text);
	}

	/**
	 * The part argument is ignored. The action is pinned to the active editor only while that
	 * editor is a TreeDiagramEditor, and any other editor clears the part.
	 */
	@Override
	protected void setWorkbenchPart(IWorkbenchPart part) {
		if (getWorkbenchPage() != null && getWorkbenchPage().getActiveEditor() instanceof TreeDiagramEditor) {
			// The part is set again only when the active editor has changed.
			if (getWorkbenchPart() != getWorkbenchPage().getActiveEditor()) {
				super.setWorkbenchPart(getWorkbenchPage().getActiveEditor());
			}
		} else {
			super.setWorkbenchPart(null);
		}
	}

	@Override
	protected ISelection getSelection() {
		// The selection is taken from the tree editor's graphical viewer. A null selection becomes
		// the empty selection.
		if (getWorkbenchPart() instanceof TreeDiagramEditor) {
			ISelection selection = ((TreeDiagramEditor)getWorkbenchPart()).getDiagramGraphicalViewer().getSelection();
			return selection != null ? selection : StructuredSelection.EMPTY;
		}
		return super.getSelection();
	}

	/**
	 * Enabled when the host has a target edit part whose view is visible.
	 */
	public boolean isEnabled() {
		// The host must have a target edit part, and that part's view must be visible.
		if (getEditPart(getHost()) != null && getEditPart(getHost()).getNotationView().isVisible()) {
			return true;
		}
		return false;
	}
	
	protected abstract GraphicalEditPart getEditPart(GraphicalEditPart notePart);
	
	/**
	 * Returns <code>null</code>.
	 */
	protected Object getNewPropertyValue() {
		return null;
	}
	
	/**
	 * There is one entry per operation-set element, in the same order. An entry is null where the
	 * subclass finds no target.
	 */
	protected List<GraphicalEditPart> getEditParts() {
		List<GraphicalEditPart> parts = new ArrayList<GraphicalEditPart>();
		for (GraphicalEditPart part : (List<GraphicalEditPart>)getOperationSet()) {
			parts.add(getEditPart(part));
		}
		return parts;
	}
	
	/**
	 * Returns the flag that enables digging into the operation set for any 
	 * enclosed children or compartments.
	 * @return <code>true</code> to allow the operation to take place on children
	 * of groups or compartments, <code>false</code> otherwise.
	 */
	protected boolean digIntoGroups() {
		return true;
	}
	
	/**
	 * Obtains the property value from the host edit part (the last item
	 * of the operation set), given its identifier.
	 */
	protected Object getOperationSetPropertyValue(String propertyId) {
		GraphicalEditPart editPart = getHost();
		return editPart != null ? getPropertyValue(getEditPart(editPart), propertyId) : null;
	}

	/**
	 * Creates a compound command that applies the supplied request to the
	 * target edit part of every element of the operation set. The result is
	 * unexecutable unless every element yields a command.
	 */
	protected Command getCommand(Request request) {

		List operationSet = getOperationSet();
		Iterator opSetIter = operationSet.iterator();
		CompoundCommand compoundCmd = new CompoundCommand(
			getCommandLabel());

		while (opSetIter.hasNext()) {
			EditPart ep = getEditPart((GraphicalEditPart)opSetIter.next());
			if (ep == null) {
				continue;
			}
			Command cmd = ep.getCommand(request);
			
			if (cmd != null) {
				compoundCmd.add(cmd);
			}	

		}
		// The compound must hold one command per element. For example, with three selected nodes
		// where one has no target, 2 != 3 gives an unexecutable result.
		if (compoundCmd.isEmpty() || compoundCmd.size() != operationSet.size()) {
			return UnexecutableCommand.INSTANCE;
		}
		return compoundCmd;
	}
	
	/**
	 * Returns the host edit part associated with this action: the last item
	 * of the operation set, or <code>null</code> if the set is empty.
	 */
	protected GraphicalEditPart getHost() {
		List operationSet = getOperationSet();
		// An empty operation set gives a null host, and getOperationSetPropertyValue then returns
		// null.
		if (!operationSet.isEmpty()) {
			return (GraphicalEditPart)operationSet
					.get(operationSet.size() - 1);
		}
		return null;
	}

}
