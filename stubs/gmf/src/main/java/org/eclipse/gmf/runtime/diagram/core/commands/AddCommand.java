// Stand-in for GMF's diagram AddCommand: moves a child view into a parent view
package org.eclipse.gmf.runtime.diagram.core.commands;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.View;

public class AddCommand extends AbstractTransactionalCommand {
	private final IAdaptable parent;
	private final IAdaptable child;
	private final int index;

	public AddCommand(TransactionalEditingDomain editingDomain, IAdaptable parent, IAdaptable child) {
		this(editingDomain, parent, child, -1);
	}

	public AddCommand(TransactionalEditingDomain editingDomain, IAdaptable parent, IAdaptable child, int index) {
		super(editingDomain, "Add", null);
		this.parent = parent;
		this.child = child;
		this.index = index;
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
		View parentView = parent.getAdapter(View.class);
		View childView = child.getAdapter(View.class);
		if (parentView == null || childView == null) {
			return CommandResult.newErrorCommandResult("Nothing to add");
		}
		if (index < 0) {
			parentView.insertChild(childView);
		} else {
			parentView.insertChildAt(childView, index);
		}
		return CommandResult.newOKCommandResult(childView);
	}
}
