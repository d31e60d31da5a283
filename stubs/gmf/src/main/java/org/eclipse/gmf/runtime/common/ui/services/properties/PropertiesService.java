// Stand-in for GMF's PropertiesService: the property source of an object from the providers of extension point
// org.eclipse.gmf.runtime.common.ui.services.properties.propertiesProviders (also the property sheet's source provider)
package org.eclipse.gmf.runtime.common.ui.services.properties;

import org.eclipse.gmf.runtime.common.core.service.ProviderRegistry;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.IPropertySourceProvider;

public class PropertiesService implements IPropertySourceProvider {
	public static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.common.ui.services.properties.propertiesProviders";

	private static final PropertiesService INSTANCE = new PropertiesService();

	private final ProviderRegistry registry = new ProviderRegistry(EXTENSION_POINT);

	public static PropertiesService getInstance() {
		return INSTANCE;
	}

	@Override
	public IPropertySource getPropertySource(Object object) {
		return (IPropertySource) registry.executeFirst(new GetPropertySourceOperation(object));
	}
}
