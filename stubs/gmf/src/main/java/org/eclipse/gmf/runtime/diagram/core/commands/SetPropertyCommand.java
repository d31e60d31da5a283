// Stand-in for GMF's SetPropertyCommand: sets one feature (named by its PackageUtil id) on a view or on the view's style that has it
package org.eclipse.gmf.runtime.diagram.core.commands;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.common.core.command.CommandResult;
import org.eclipse.gmf.runtime.emf.commands.core.command.AbstractTransactionalCommand;
import org.eclipse.gmf.runtime.emf.core.util.PackageUtil;
import org.eclipse.gmf.runtime.notation.View;

public class SetPropertyCommand extends AbstractTransactionalCommand {
	private final IAdaptable viewAdapter;
	private final String propertyId;
	private final Object value;

	public SetPropertyCommand(TransactionalEditingDomain domain, IAdaptable viewAdapter, String propertyId, String propertyName, Object value) {
		super(domain, propertyName, null);
		this.viewAdapter = viewAdapter;
		this.propertyId = propertyId;
		this.value = value;
	}

	public SetPropertyCommand(TransactionalEditingDomain domain, String label, IAdaptable viewAdapter, String propertyId, Object value) {
		this(domain, viewAdapter, propertyId, label, value);
	}

	@Override
	protected CommandResult doExecuteWithResult(IProgressMonitor monitor, IAdaptable info) {
		View view = viewAdapter.getAdapter(View.class);
		EStructuralFeature feature = PackageUtil.getFeature(propertyId);
		if (view == null || feature == null) {
			return CommandResult.newErrorCommandResult("No property " + propertyId);
		}
		EObject owner = feature.getEContainingClass().isInstance(view) ? view : view.getStyle(feature.getEContainingClass());
		if (owner == null) {
			owner = view.createStyle(feature.getEContainingClass());
		}
		owner.eSet(feature, value);
		return CommandResult.newOKCommandResult();
	}
}
