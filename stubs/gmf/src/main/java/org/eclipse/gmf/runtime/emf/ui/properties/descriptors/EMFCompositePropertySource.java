// Stand-in for GMF's EMFCompositePropertySource: the EMF property source of an object, its descriptors made by newPropertyDescriptor
package org.eclipse.gmf.runtime.emf.ui.properties.descriptors;

import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.ui.provider.PropertySource;
import org.eclipse.gmf.runtime.common.ui.services.properties.ICompositePropertySource;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class EMFCompositePropertySource extends PropertySource implements ICompositePropertySource {
	private final String category;

	public EMFCompositePropertySource(Object object, IItemPropertySource itemPropertySource, String category) {
		super(object, itemPropertySource);
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	@Override
	protected IPropertyDescriptor createPropertyDescriptor(IItemPropertyDescriptor itemPropertyDescriptor) {
		return newPropertyDescriptor(itemPropertyDescriptor);
	}

	protected IPropertyDescriptor newPropertyDescriptor(IItemPropertyDescriptor itemPropertyDescriptor) {
		return new EMFCompositeSourcePropertyDescriptor(object, itemPropertyDescriptor, getCategory());
	}
}
