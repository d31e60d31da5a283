// Stand-in for GMF's GetPropertySourceOperation: asks a properties provider for the property source of an object
package org.eclipse.gmf.runtime.common.ui.services.properties;

import org.eclipse.gmf.runtime.common.core.service.IOperation;
import org.eclipse.gmf.runtime.common.core.service.IProvider;

public class GetPropertySourceOperation implements IOperation {
	private final Object object;

	public GetPropertySourceOperation(Object object) {
		this.object = object;
	}

	public Object getObject() {
		return object;
	}

	@Override
	public Object execute(IProvider provider) {
		return ((IPropertiesProvider) provider).getPropertySource(object);
	}
}
