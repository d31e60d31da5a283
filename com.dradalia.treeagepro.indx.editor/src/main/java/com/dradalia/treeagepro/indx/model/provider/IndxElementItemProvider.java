/*
 * Adapts EMF objects for label and property viewers. The property descriptors are built once, from
 * the attributes of the first object asked about, and then cached; the label text is the element's
 * name when it has one; each change notification refreshes only the label.
 */
package com.dradalia.treeagepro.indx.model.provider;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement;

import java.util.List;

import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.provider.ComposeableAdapterFactory;
import org.eclipse.emf.edit.provider.IItemLabelProvider;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.IItemPropertySource;
import org.eclipse.emf.edit.provider.ItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.ItemProviderAdapter;
import org.eclipse.emf.edit.provider.ViewerNotification;

/**
 * Label and property sheet entries (one per attribute, named after it) of an influence node, arc or container.
 */
public class IndxElementItemProvider extends ItemProviderAdapter implements IItemLabelProvider, IItemPropertySource {

	public IndxElementItemProvider(AdapterFactory adapterFactory) {
		super(adapterFactory);
	}

	@Override
	public List<IItemPropertyDescriptor> getPropertyDescriptors(Object object) {
		if (itemPropertyDescriptors == null) {
			// The superclass call creates the empty descriptor list that the loop adds to.
			super.getPropertyDescriptors(object);
			// getEAllAttributes includes inherited attributes; each descriptor is settable,
			// single-line and unsorted, with no category and no filter flags.
			for (EAttribute attribute : ((EObject) object).eClass().getEAllAttributes()) {
				// The cast expects the adapter factory to be a ComposeableAdapterFactory so
				// descriptors use the root factory.
				itemPropertyDescriptors.add(createItemPropertyDescriptor(((ComposeableAdapterFactory) adapterFactory).getRootAdapterFactory(),
						getResourceLocator(), attribute.getName(), attribute.getName(), attribute, true, false, false,
						ItemPropertyDescriptor.GENERIC_VALUE_IMAGE, null, null));
			}
		}
		return itemPropertyDescriptors;
	}

	@Override
	public String getText(Object object) {
		// A DiagramElement named "Cost" shows Cost; an unnamed one, or any other EObject, shows
		// its EClass name.
		return object instanceof DiagramElement element && element.getName() != null ? element.getName() : ((EObject) object).eClass().getName();
	}

	@Override
	public void notifyChanged(Notification notification) {
		updateChildren(notification);
		// With content refresh false and label update true, viewers redraw only this element's
		// label.
		fireNotifyChanged(new ViewerNotification(notification, notification.getNotifier(), false, true));
	}
}
