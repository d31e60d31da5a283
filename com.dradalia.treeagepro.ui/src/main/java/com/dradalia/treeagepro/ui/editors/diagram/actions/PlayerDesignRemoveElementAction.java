/*
 * Removes the selected String entries from the model list held by this action, as one undoable
 * operation. updateSelection enables the action only when the selection is non-empty and holds
 * nothing but Strings. run calls execute, which wraps the removal in an EMF operation on the
 * active tree diagram editor's editing domain and runs it through the workbench operation history.
 */
package com.dradalia.treeagepro.ui.editors.diagram.actions;

import com.dradalia.treeagepro.core.util.LoggingUtil;
import com.dradalia.treeagepro.ui.editors.util.EditorsUtil;

import java.util.Iterator;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.ui.action.CommandActionHandler;
import org.eclipse.emf.workspace.AbstractEMFOperation;
import org.eclipse.jface.viewers.IStructuredSelection;

public class PlayerDesignRemoveElementAction extends CommandActionHandler {

	/**
	 * List of model elements
	 */
	EList list;

	public PlayerDesignRemoveElementAction(EditingDomain editingDomain, EList list) {
		super(editingDomain);
		this.list = list;
	}

	/**
	 * Return true if the selection is not empty and contains only supported elements
	 */
	@Override
	public boolean updateSelection(IStructuredSelection selectionToCheck) {
		// Any element that is not a String disables the action at once; an empty selection skips
		// the loop and is handled below.
		for (Iterator itr = selectionToCheck.iterator(); itr.hasNext();) {
			Object next = itr.next();
			if (next instanceof String) {
				continue;
			}
			setEnabled(false);
			return false;
		}
		// isEmpty is true when the selection has at least one element, so a selection of two
		// Strings enables the action and an empty one disables it.
		boolean isEmpty = !selectionToCheck.isEmpty();
		setEnabled(isEmpty);
		return isEmpty;
	}


	/**
	 * Remove the items associated with this operation
	 */
	void execute() {
		final AbstractEMFOperation operation = new AbstractEMFOperation(EditorsUtil.getActiveTreeDiagramEditor()
		    .getEditingDomain(), "remove element") {

			@Override
			protected IStatus doExecute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
				IStructuredSelection selection = getStructuredSelection();

				// Each selected object is removed from the list; an object that is not in the list
				// leaves it unchanged, since EList.remove just returns false.
				for (Iterator iter = selection.iterator(); iter.hasNext();) {
					Object obj = iter.next();
					list.remove(obj);
				}
				return Status.OK_STATUS;
			}
		};
		try {
			// Running through the shared operation history records the change so it can be undone;
			// an ExecutionException is only logged.
			OperationHistoryFactory.getOperationHistory().execute(operation, new NullProgressMonitor(), null);
		} catch (ExecutionException e) {
			LoggingUtil.getLog().error("", e);
		}
	}

	@Override
	public void run() {
		execute();
	}

}
