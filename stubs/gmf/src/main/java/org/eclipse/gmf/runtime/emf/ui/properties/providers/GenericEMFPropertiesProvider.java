// Stand-in for GMF's GenericEMFPropertiesProvider: the property source of a model object from its EMF item provider
package org.eclipse.gmf.runtime.emf.ui.properties.providers;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.gmf.runtime.common.core.service.AbstractProvider;
import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.ui.services.properties.GetPropertySourceOperation;
import org.eclipse.gmf.runtime.common.ui.services.properties.ICompositePropertySource;
import org.eclipse.gmf.runtime.common.ui.services.properties.IPropertiesProvider;
import org.eclipse.gmf.runtime.emf.ui.properties.descriptors.EMFCompositePropertySource;

public class GenericEMFPropertiesProvider extends AbstractProvider implements IPropertiesProvider {
	private static final ComposedAdapterFactory ADAPTER_FACTORY = new ComposedAdapterFactory(ComposedAdapterFactory.Descriptor.Registry.INSTANCE);

	@Override
	public ICompositePropertySource getPropertySource(Object object) {
		Object element = object instanceof IAdaptable a && !(object instanceof EObject) ? a.getAdapter(EObject.class) : object;
		if (element == null) {
			return null;
		}
		Object adapter = ADAPTER_FACTORY.adapt(element, IItemPropertySource.class);
		return adapter instanceof IItemPropertySource ips ? createPropertySource(element, ips) : null;
	}

	protected ICompositePropertySource createPropertySource(Object object, IItemPropertySource itemPropertySource) {
		return new EMFCompositePropertySource(object, itemPropertySource, null);
	}

	@Override
	public boolean provides(IOperation operation) {
		return operation instanceof GetPropertySourceOperation op && (op.getObject() instanceof EObject
				|| op.getObject() instanceof IAdaptable a && a.getAdapter(EObject.class) != null);
	}
}
