// Stand-in for GMF's UndoableModelPropertySheetEntry: a property sheet entry whose edits run as one undoable command on the operation
// history (in the editing domain of the edited objects)
package org.eclipse.gmf.runtime.emf.ui.properties.sections;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.common.core.command.ICommand;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.ui.views.properties.IPropertySource;

public class UndoableModelPropertySheetEntry extends PropertySheetEntry {
	private final IOperationHistory operationHistory;

	public UndoableModelPropertySheetEntry(IOperationHistory operationHistory) {
		this.operationHistory = operationHistory;
	}

	public IOperationHistory getOperationHistory() {
		return operationHistory;
	}

	@Override
	protected PropertySheetEntry createChildEntry() {
		return new UndoableModelPropertySheetEntry(operationHistory);
	}

	@Override
	protected void valueChanged(PropertySheetEntry child) {
		valueChanged((UndoableModelPropertySheetEntry) child, null);
	}

	/** Writes the child's new value into this entry's objects as one command (composed with cmd, if any) and runs it. */
	protected void valueChanged(UndoableModelPropertySheetEntry child, ICommand cmd) {
		TransactionalEditingDomain domain = null;
		List<Object[]> sets = new ArrayList<>();
		for (int i = 0; i < values.length; i++) {
			IPropertySource source = getPropertySource(values[i]);
			if (source == null) {
				continue;
			}
			Object value = source.getEditableValue();
			if (domain == null && value instanceof EObject e) {
				domain = TransactionUtil.getEditingDomain(e);
			}
			sets.add(new Object[] { source, child.getEditValue(i) });
		}
		final Object id = child.getDescriptor().getId();
		if (domain == null) {
			for (Object[] s : sets) {
				((IPropertySource) s[0]).setPropertyValue(id, s[1]);
			}
		} else {
			ICommand set = new AbstractTransactionalCommand(domain, "Set " + child.getDisplayName(), null) {
				@Override
				protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
					for (Object[] s : sets) {
						((IPropertySource) s[0]).setPropertyValue(id, s[1]);
					}
					return CommandResult.newOKCommandResult();
				}
			};
			ICommand all = cmd == null ? set : cmd.compose(set);
			try {
				operationHistory.execute(all, null, null);
			} catch (ExecutionException e) {
				throw new IllegalStateException(e);
			}
		}
		if (parent != null) {
			parent.valueChanged(this);
		} else {
			refreshFromRoot();
		}
	}
}
