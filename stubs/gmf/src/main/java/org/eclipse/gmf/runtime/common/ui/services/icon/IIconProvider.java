// Stand-in for GMF's IIconProvider: gives the icon of an element
package org.eclipse.gmf.runtime.common.ui.services.icon;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.gmf.runtime.common.core.service.IProvider;
import org.eclipse.swt.graphics.Image;

public interface IIconProvider extends IProvider {

	Image getIcon(IAdaptable hint, int flags);
}
