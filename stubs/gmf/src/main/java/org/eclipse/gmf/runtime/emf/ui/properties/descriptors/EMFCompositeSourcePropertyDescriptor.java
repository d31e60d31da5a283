// Stand-in for GMF's EMFCompositeSourcePropertyDescriptor: an EMF item property descriptor that reads and writes its own value
package org.eclipse.gmf.runtime.emf.ui.properties.descriptors;

import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.ui.provider.PropertyDescriptor;
import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.ICompositeSourcePropertyDescriptor;

public class EMFCompositeSourcePropertyDescriptor extends PropertyDescriptor implements ICompositeSourcePropertyDescriptor {
	private final String category;
	private boolean readOnly;

	public EMFCompositeSourcePropertyDescriptor(Object object, IItemPropertyDescriptor itemPropertyDescriptor, String category) {
		super(object, itemPropertyDescriptor);
		this.category = category;
	}

	public Object getFeature() {
		return itemPropertyDescriptor.getFeature(object);
	}

	public IItemPropertyDescriptor getItemDescriptor() {
		return itemPropertyDescriptor;
	}

	@Override
	public String getCategory() {
		return category != null ? category : super.getCategory();
	}

	@Override
	public Object getPropertyValue() {
		Object value = itemPropertyDescriptor.getPropertyValue(object);
		return value instanceof IItemPropertySource source ? source.getEditableValue(value) : value;
	}

	@Override
	public void setPropertyValue(Object value) {
		itemPropertyDescriptor.setPropertyValue(object, value);
	}

	@Override
	public void resetPropertyValue() {
		itemPropertyDescriptor.resetPropertyValue(object);
	}

	@Override
	public boolean isPropertySet() {
		return itemPropertyDescriptor.isPropertySet(object);
	}

	@Override
	public boolean isReadOnly() {
		return readOnly || !itemPropertyDescriptor.canSetProperty(object);
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	@Override
	public org.eclipse.jface.viewers.CellEditor createPropertyEditor(org.eclipse.swt.widgets.Composite composite) {
		return isReadOnly() ? null : super.createPropertyEditor(composite);
	}
}
