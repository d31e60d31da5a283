// Stand-in for GMF's IconService: icons from the providers of extension point org.eclipse.gmf.runtime.common.ui.services.iconProviders
package org.eclipse.gmf.runtime.common.ui.services.icon;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.common.core.service.ProviderRegistry;
import org.eclipse.swt.graphics.Image;

public class IconService {
	public static final String EXTENSION_POINT = "org.eclipse.gmf.runtime.common.ui.services.iconProviders";

	private static final IconService INSTANCE = new IconService();

	private final ProviderRegistry registry = new ProviderRegistry(EXTENSION_POINT);

	public static IconService getInstance() {
		return INSTANCE;
	}

	public Image getIcon(IAdaptable hint) {
		return getIcon(hint, 0);
	}

	public Image getIcon(IAdaptable hint, int flags) {
		return (Image) registry.executeFirst(new GetIconOperation(hint, flags));
	}
}
