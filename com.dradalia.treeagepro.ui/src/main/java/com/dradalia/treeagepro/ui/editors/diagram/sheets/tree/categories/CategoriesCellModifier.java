/*
 * Renames categories inline in a JFace tree viewer. canModify lets only Category elements be
 * edited, and getValue seeds the editor with the current name. modify takes the edited TreeItem,
 * wraps the rename in a transactional command and runs it through the operation history, then
 * shows an error dialog for any non-OK result.
 */
package com.dradalia.treeagepro.ui.editors.diagram.sheets.tree.categories;

import com.dradalia.model.tree.Category;
import com.dradalia.treeagepro.ui.l10n.Messages;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TreeItem;

public class CategoriesCellModifier implements ICellModifier {
	/**
	 * Only categories can be edited (renamed) here
	 */
	@Override
	public boolean canModify(Object element, String property) {
		return element instanceof Category;
	}

	@Override
	public Object getValue(Object element, String property) {
		return ((Category) element).getName();
	}

	@Override
	public void modify(Object element, String property, Object value) {
		// The viewer hands modify the SWT TreeItem, not the model element that canModify and
		// getValue receive, so the Category is read from the item's data.
		final TreeItem item = (TreeItem) element;
		final Category category = (Category) item.getData();
		final String newName = String.valueOf(value);
		String commandName = Messages.dlg_CategoriesCellModifier_Rename;
		// The rename runs inside a write transaction on the category's own editing domain; the
		// empty list declares no affected workspace files.
		AbstractTransactionalCommand modifyCellCommand = new AbstractTransactionalCommand(TransactionUtil.getEditingDomain(category), commandName, Collections.EMPTY_LIST) {
			@Override
			protected CommandResult doExecuteWithResult(IProgressMonitor monitor,
					IAdaptable info) {
				category.setName(newName);
				return CommandResult.newOKCommandResult();
			}
		};

		IStatus commandStatus = null;
		try {
			// Running through the shared operation history puts the rename on the undo stack.
			commandStatus = OperationHistoryFactory.getOperationHistory().execute(modifyCellCommand, null, null);
		} catch (ExecutionException e) {
			// Turning the exception into an error status lets one check below report both thrown
			// failures and non-OK results.
			commandStatus = new Status(IStatus.ERROR, "com.dradalia.treeagepro.ui", e.getLocalizedMessage(), e);
		}

		if(!commandStatus.isOK()) {
			MessageDialog.openError(item.getParent().getShell(), Messages.dlg_CategoriesCellModifier_Error, commandStatus.getMessage());
		}
	}
}
