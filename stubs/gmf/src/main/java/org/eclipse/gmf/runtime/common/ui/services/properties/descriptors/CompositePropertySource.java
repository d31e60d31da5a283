// Stand-in for GMF's CompositePropertySource: the descriptors of its sources and its own, values got and set through them
package org.eclipse.gmf.runtime.common.ui.services.properties.descriptors;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gmf.runtime.common.ui.services.properties.ICompositePropertySource;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public class CompositePropertySource implements ICompositePropertySource {
	protected final Object element;
	private final List<IPropertySource> sources = new ArrayList<>();
	private final List<IPropertyDescriptor> descriptors = new ArrayList<>();

	public CompositePropertySource(Object element) {
		this.element = element;
	}

	public void addPropertySource(IPropertySource source) {
		if (source != null) {
			sources.add(source);
		}
	}

	public void addPropertyDescriptor(ICompositeSourcePropertyDescriptor descriptor) {
		descriptors.add(descriptor);
	}

	@Override
	public Object getEditableValue() {
		return element;
	}

	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		List<IPropertyDescriptor> all = new ArrayList<>();
		for (IPropertySource s : sources) {
			for (IPropertyDescriptor d : s.getPropertyDescriptors()) {
				all.add(d);
			}
		}
		all.addAll(descriptors);
		return all.toArray(new IPropertyDescriptor[0]);
	}

	private IPropertySource sourceOf(Object id) {
		for (IPropertySource s : sources) {
			for (IPropertyDescriptor d : s.getPropertyDescriptors()) {
				if (d.getId().equals(id)) {
					return s;
				}
			}
		}
		return null;
	}

	private ICompositeSourcePropertyDescriptor descriptorOf(Object id) {
		for (IPropertyDescriptor d : descriptors) {
			if (d.getId().equals(id) && d instanceof ICompositeSourcePropertyDescriptor c) {
				return c;
			}
		}
		return null;
	}

	@Override
	public Object getPropertyValue(Object id) {
		ICompositeSourcePropertyDescriptor d = descriptorOf(id);
		if (d != null) {
			return d.getPropertyValue();
		}
		IPropertySource s = sourceOf(id);
		return s == null ? null : s.getPropertyValue(id);
	}

	@Override
	public boolean isPropertySet(Object id) {
		ICompositeSourcePropertyDescriptor d = descriptorOf(id);
		if (d != null) {
			return d.isPropertySet();
		}
		IPropertySource s = sourceOf(id);
		return s != null && s.isPropertySet(id);
	}

	@Override
	public void resetPropertyValue(Object id) {
		ICompositeSourcePropertyDescriptor d = descriptorOf(id);
		if (d != null) {
			d.resetPropertyValue();
			return;
		}
		IPropertySource s = sourceOf(id);
		if (s != null) {
			s.resetPropertyValue(id);
		}
	}

	@Override
	public void setPropertyValue(Object id, Object value) {
		ICompositeSourcePropertyDescriptor d = descriptorOf(id);
		if (d != null) {
			d.setPropertyValue(value);
			return;
		}
		IPropertySource s = sourceOf(id);
		if (s != null) {
			s.setPropertyValue(id, value);
		}
	}
}
