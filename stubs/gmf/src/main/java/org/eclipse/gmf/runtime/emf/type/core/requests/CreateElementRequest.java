// Stand-in for GMF's CreateElementRequest: create a model element of an element type inside a container
package org.eclipse.gmf.runtime.emf.type.core.requests;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;

public class CreateElementRequest extends AbstractEditCommandRequest {
	private EObject container;
	private final IElementType elementType;
	private EReference containmentFeature;
	private EObject newElement;

	public CreateElementRequest(TransactionalEditingDomain editingDomain, EObject container, IElementType elementType) {
		this(editingDomain, container, elementType, null);
	}

	public CreateElementRequest(TransactionalEditingDomain editingDomain, EObject container, IElementType elementType,
			EReference containmentFeature) {
		super(editingDomain);
		this.container = container;
		this.elementType = elementType;
		this.containmentFeature = containmentFeature;
	}

	public CreateElementRequest(IElementType elementType) {
		this(null, null, elementType, null);
	}

	public EObject getContainer() {
		return container;
	}

	public void setContainer(EObject container) {
		this.container = container;
	}

	public IElementType getElementType() {
		return elementType;
	}

	public EReference getContainmentFeature() {
		return containmentFeature;
	}

	public void setContainmentFeature(EReference containmentFeature) {
		this.containmentFeature = containmentFeature;
	}

	public EObject getNewElement() {
		return newElement;
	}

	public void setNewElement(EObject newElement) {
		this.newElement = newElement;
	}

	/** The container's type answers a create request. */
	public Object getEditHelperContext() {
		return container;
	}
}
