// Stand-in for GMF's PropertyChangeAction: a diagram action that sets one view property (through a ChangePropertyValueRequest)
package org.eclipse.gmf.runtime.diagram.ui.internal.actions;

import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.actions.DiagramAction;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.requests.ChangePropertyValueRequest;
import org.eclipse.gmf.runtime.emf.core.util.PackageUtil;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.util.TransactionUtil;
import org.eclipse.ui.IWorkbenchPage;

public abstract class PropertyChangeAction extends DiagramAction {
	private final String propertyId;
	private final String propertyName;

	public PropertyChangeAction(IWorkbenchPage workbenchPage, String propertyId, String propertyName) {
		super(workbenchPage);
		this.propertyId = propertyId;
		this.propertyName = propertyName;
	}

	public String getPropertyId() {
		return propertyId;
	}

	public String getPropertyName() {
		return propertyName;
	}

	protected abstract Object getNewPropertyValue();

	@Override
	protected Request createTargetRequest() {
		return new ChangePropertyValueRequest(propertyName, propertyId, getNewPropertyValue());
	}

	@Override
	protected void updateTargetRequest() {
		setTargetRequest(createTargetRequest());
	}

	protected String getCommandLabel() {
		return propertyName;
	}

	/** The value of the property (a PackageUtil feature id) on the part's view or on its style that has it. */
	protected Object getPropertyValue(IGraphicalEditPart editPart, Object thePropertyId) {
		if (editPart == null || editPart.getNotationView() == null) {
			return null;
		}
		EStructuralFeature feature = PackageUtil.getFeature(String.valueOf(thePropertyId));
		if (feature == null) {
			return null;
		}
		EObject owner = feature.getEContainingClass().isInstance(editPart.getNotationView()) ? editPart.getNotationView()
				: editPart.getNotationView().getStyle(feature.getEContainingClass());
		if (owner == null) {
			return null;
		}
		Object[] value = new Object[1];
		org.eclipse.emf.transaction.TransactionalEditingDomain domain = TransactionUtil.getEditingDomain(owner);
		if (domain == null) {
			return owner.eGet(feature);
		}
		try {
			domain.runExclusive(() -> value[0] = owner.eGet(feature));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return value[0];
	}
}
