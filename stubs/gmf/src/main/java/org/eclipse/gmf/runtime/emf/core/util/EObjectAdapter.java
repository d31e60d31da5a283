// Stand-in for GMF's EObjectAdapter: an IAdaptable that hands out the model object it wraps
package org.eclipse.gmf.runtime.emf.core.util;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;

public class EObjectAdapter implements IAdaptable {
	private final EObject element;

	public EObjectAdapter(EObject element) {
		this.element = element;
	}

	public Object getRealObject() {
		return element;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(element)) {
			return adapter.cast(element);
		}
		if (adapter.isInstance(this)) {
			return adapter.cast(this);
		}
		return null;
	}
}
