// Stand-in for GMF's CreateCommand: makes the view a descriptor describes inside a container view, through the view service
package org.eclipse.gmf.runtime.diagram.ui.commands;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.diagram.core.services.ViewService;
import org.eclipse.gmf.runtime.diagram.ui.requests.CreateViewRequest;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.notation.View;

public class CreateCommand extends AbstractTransactionalCommand {
	protected final CreateViewRequest.ViewDescriptor viewDescriptor;
	protected final View containerView;

	public CreateCommand(TransactionalEditingDomain editingDomain, CreateViewRequest.ViewDescriptor viewDescriptor, View containerView) {
		super(editingDomain, "Create " + viewDescriptor.getSemanticHint(), null);
		this.viewDescriptor = viewDescriptor;
		this.containerView = containerView;
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
		View view = ViewService.getInstance().createView(viewDescriptor.getViewKind(), viewDescriptor.getElementAdapter(), containerView,
				viewDescriptor.getSemanticHint(), viewDescriptor.getIndex(), viewDescriptor.isPersisted(), viewDescriptor.getPreferencesHint());
		// GMF's CreateCommand asserts that a view was made and fails otherwise; this stub returns
		// an error result and leaves the descriptor without a view.
		if (view == null) {
			return CommandResult.newErrorCommandResult("No view provider for " + viewDescriptor.getSemanticHint());
		}
		viewDescriptor.setView(view);
		return CommandResult.newOKCommandResult(viewDescriptor);
	}

	@Override
	public boolean canExecute() {
		return containerView != null && super.canExecute();
	}
}
