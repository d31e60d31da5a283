// Stand-in for GMF's ICompositeSourcePropertyDescriptor: a property descriptor that reads and writes its own value
package org.eclipse.gmf.runtime.common.ui.services.properties.descriptors;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public interface ICompositeSourcePropertyDescriptor extends IPropertyDescriptor {

	Object getPropertyValue();

	void setPropertyValue(Object value);

	void resetPropertyValue();

	default boolean isPropertySet() {
		return getPropertyValue() != null;
	}

	default boolean isReadOnly() {
		return false;
	}

	default void setReadOnly(boolean readOnly) {
	}
}
