// Stand-in for GMF's DestroyElementRequest: remove a model element
package org.eclipse.gmf.runtime.emf.type.core.requests;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class DestroyElementRequest extends DestroyRequest {
	private EObject elementToDestroy;

	public DestroyElementRequest(TransactionalEditingDomain editingDomain, EObject elementToDestroy, boolean confirmationRequired) {
		super(editingDomain, confirmationRequired);
		this.elementToDestroy = elementToDestroy;
	}

	public EObject getElementToDestroy() {
		return elementToDestroy;
	}

	public void setElementToDestroy(EObject elementToDestroy) {
		this.elementToDestroy = elementToDestroy;
	}

	public Object getEditHelperContext() {
		return elementToDestroy;
	}
}
