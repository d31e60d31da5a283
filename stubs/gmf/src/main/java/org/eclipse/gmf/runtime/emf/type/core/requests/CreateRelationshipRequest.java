// Stand-in for GMF's CreateRelationshipRequest: create a relationship of an element type between a source and a target
package org.eclipse.gmf.runtime.emf.type.core.requests;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gmf.runtime.emf.type.core.IElementType;

public class CreateRelationshipRequest extends CreateElementRequest {
	private EObject source;
	private EObject target;
	private boolean prompt = true;

	public CreateRelationshipRequest(IElementType elementType) {
		super(elementType);
	}

	public CreateRelationshipRequest(TransactionalEditingDomain editingDomain, EObject container, EObject source, EObject target,
			IElementType elementType) {
		super(editingDomain, container, elementType);
		this.source = source;
		this.target = target;
	}

	public EObject getSource() {
		return source;
	}

	public void setSource(EObject source) {
		this.source = source;
	}

	public EObject getTarget() {
		return target;
	}

	public void setTarget(EObject target) {
		this.target = target;
	}

	public boolean isPrompt() {
		return prompt;
	}

	public void setPrompt(boolean prompt) {
		this.prompt = prompt;
	}

	/** Without a container the source's type answers. */
	@Override
	public Object getEditHelperContext() {
		return getContainer() != null ? getContainer() : source;
	}
}
