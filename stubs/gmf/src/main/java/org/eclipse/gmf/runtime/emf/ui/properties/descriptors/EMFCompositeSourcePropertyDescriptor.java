// Stand-in for GMF's EMFCompositeSourcePropertyDescriptor: an EMF item property descriptor that reads and writes its own value
package org.eclipse.gmf.runtime.emf.ui.properties.descriptors;

import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.common.ui.celleditor.ExtendedComboBoxCellEditor;
import org.eclipse.emf.edit.ui.provider.PropertyDescriptor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.ICompositeSourcePropertyDescriptor;

public class EMFCompositeSourcePropertyDescriptor extends PropertyDescriptor implements ICompositeSourcePropertyDescriptor {
	private final String category;
	private boolean readOnly;

	public EMFCompositeSourcePropertyDescriptor(Object object, IItemPropertyDescriptor itemPropertyDescriptor, String category) {
		super(object, itemPropertyDescriptor);
		this.category = category;
	}

	public Object getObject() {
		return object;
	}

	public java.util.Collection<?> getChoiceOfValues() {
		return itemPropertyDescriptor.getChoiceOfValues(object);
	}

	public Object getFeature() {
		return itemPropertyDescriptor.getFeature(object);
	}

	/** The id is the feature, as the callers that look descriptors up by feature expect. */
	@Override
	public Object getId() {
		return getFeature();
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

	/** A combo box for features with choices, a true/false box for booleans, a text box for other data types. */
	@Override
	public CellEditor createPropertyEditor(Composite composite) {
		if (isReadOnly()) {
			return null;
		}
		Object feature = getFeature();
		if (itemPropertyDescriptor.getChoiceOfValues(object) != null && !itemPropertyDescriptor.isMany(object)) {
			return createComboBoxCellEditor(composite);
		}
		if (feature instanceof EAttribute a) {
			Class<?> type = a.getEAttributeType().getInstanceClass();
			if (type == Boolean.class || type == boolean.class) {
				return createBooleanCellEditor(composite);
			}
			if (!itemPropertyDescriptor.isMany(object)) {
				return createDataTypeCellEditor(composite);
			}
		}
		return super.createPropertyEditor(composite);
	}

	protected CellEditor createComboBoxCellEditor(Composite composite) {
		java.util.List<Object> choices = new java.util.ArrayList<>(itemPropertyDescriptor.getChoiceOfValues(object));
		return new ExtendedComboBoxCellEditor(composite, choices, getEditLabelProvider(), itemPropertyDescriptor.isSortChoices(object));
	}

	protected CellEditor createBooleanCellEditor(Composite composite) {
		return new ExtendedComboBoxCellEditor(composite, java.util.List.of(Boolean.FALSE, Boolean.TRUE), getEditLabelProvider(), false);
	}

	protected CellEditor createDataTypeCellEditor(Composite composite) {
		EAttribute attribute = (EAttribute) getFeature();
		return createEDataTypeCellEditor(attribute.getEAttributeType(), composite);
	}
}
