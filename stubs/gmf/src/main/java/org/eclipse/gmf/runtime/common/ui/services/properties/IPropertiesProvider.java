// Stand-in for GMF's IPropertiesProvider: gives the property source of an object
package org.eclipse.gmf.runtime.common.ui.services.properties;

import org.eclipse.gmf.runtime.common.core.service.IProvider;

public interface IPropertiesProvider extends IProvider {

	ICompositePropertySource getPropertySource(Object object);
}
