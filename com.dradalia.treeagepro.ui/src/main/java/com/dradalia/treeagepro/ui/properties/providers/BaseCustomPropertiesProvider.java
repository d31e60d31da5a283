/*
 * Builds property sources for model objects of one EObject type, whether given directly or reached
 * through IAdaptable. provides accepts only a GetPropertySourceOperation whose object is of that
 * type or adapts to it, and getPropertySource then resolves the element the same way. It wraps the
 * generic EMF properties in a composite and lets subclasses append their own through
 * addCustomProperties. createPropertySource turns each generic descriptor into an
 * EMFCompositeSourcePropertyDescriptorEx, passing it isUnique's answer for that descriptor's
 * feature.
 */
package com.dradalia.treeagepro.ui.properties.providers;

import com.dradalia.treeagepro.ui.properties.descriptors.EMFCompositeSourcePropertyDescriptorEx;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.ui.services.properties.GetPropertySourceOperation;
import org.eclipse.gmf.runtime.common.ui.services.properties.ICompositePropertySource;
import org.eclipse.gmf.runtime.common.ui.services.properties.IPropertiesProvider;
import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.CompositePropertySource;
import org.eclipse.gmf.runtime.emf.ui.properties.descriptors.EMFCompositePropertySource;
import org.eclipse.gmf.runtime.emf.ui.properties.providers.GenericEMFPropertiesProvider;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public abstract class BaseCustomPropertiesProvider<T extends EObject> extends GenericEMFPropertiesProvider implements
		IPropertiesProvider {

	private final Class<T> type;

	public BaseCustomPropertiesProvider(final Class<T> type) {
		super();
		this.type = type;
	}

	/**
	 * Answers false for every feature here; subclasses override it to mark features, and the
	 * answer reaches each descriptor built in createPropertySource.
	 */
	protected boolean isUnique(final Object f) {
		return false;
	}

	@SuppressWarnings("unchecked")
	public ICompositePropertySource getPropertySource(final Object object) {
		// Expects an object that provides accepted: one that is neither of the type nor IAdaptable
		// fails the cast with ClassCastException.
		final EObject element = type.isInstance(object) ? (EObject) object : (EObject) ((IAdaptable) object).getAdapter(type);
		final CompositePropertySource p = new CompositePropertySource(element);

		// The generic EMF properties are added before any custom ones that addCustomProperties
		// contributes.
		p.addPropertySource(super.getPropertySource(element));
		addCustomProperties(p, (T) element);

		return p;
	}

	protected abstract void addCustomProperties(CompositePropertySource p, T element);

	@SuppressWarnings("unchecked")
	public boolean provides(final IOperation operation) {
		if (operation instanceof GetPropertySourceOperation) {
			final Object object = ((GetPropertySourceOperation) operation).getObject();

			if (type.isInstance(object)) {
				return true;
			}

			if (object instanceof IAdaptable) {
				if (((IAdaptable) object).getAdapter(type) != null) {
					return true;
				}
			}
		}

		return false;
	}

	protected ICompositePropertySource createPropertySource(final Object object, final IItemPropertySource itemPropertySource) {
		return new EMFCompositePropertySource(object, itemPropertySource, null) {
			@Override
			protected IPropertyDescriptor newPropertyDescriptor(final IItemPropertyDescriptor itemPropertyDescriptor) {
				// getCategory comes from the enclosing EMFCompositePropertySource, while isUnique
				// is called on this provider through the outer-class reference.
				return new EMFCompositeSourcePropertyDescriptorEx(object, itemPropertyDescriptor, getCategory(),
						BaseCustomPropertiesProvider.this.isUnique(itemPropertyDescriptor.getFeature(object)));
			}
		};
	}

}
