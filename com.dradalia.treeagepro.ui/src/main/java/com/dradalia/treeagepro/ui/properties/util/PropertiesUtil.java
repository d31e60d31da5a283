/*
 * Looks up a single property descriptor for a model element through the GMF properties service,
 * returning only descriptors that can carry a composite property source.
 */
package com.dradalia.treeagepro.ui.properties.util;

import org.eclipse.gmf.runtime.common.ui.services.properties.PropertiesService;
import org.eclipse.gmf.runtime.common.ui.services.properties.descriptors.ICompositeSourcePropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public final class PropertiesUtil {

    private PropertiesUtil() {
        // hidden
    }

    /**
     * Scans the element's descriptors in order and returns the first that is an
     * ICompositeSourcePropertyDescriptor whose id equals the given id; returns null when none
     * match, including when the matching id belongs to a descriptor of another type.
     */
    public static ICompositeSourcePropertyDescriptor getPropertyDescriptor(Object element, Object id) {
        PropertiesService propertiesService = PropertiesService.getInstance();
        IPropertySource propertySource = propertiesService.getPropertySource(element);
        for (IPropertyDescriptor descriptor : propertySource.getPropertyDescriptors()) {
            if (descriptor instanceof ICompositeSourcePropertyDescriptor && descriptor.getId().equals(id)) {
                return (ICompositeSourcePropertyDescriptor) descriptor;
            }
        }
        return null;
    }

}
