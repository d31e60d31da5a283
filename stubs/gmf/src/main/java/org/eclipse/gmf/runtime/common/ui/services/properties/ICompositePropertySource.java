// Stand-in for GMF's ICompositePropertySource: a property source made of descriptors and other sources
package org.eclipse.gmf.runtime.common.ui.services.properties;

import org.eclipse.ui.views.properties.IPropertySource;

public interface ICompositePropertySource extends IPropertySource {
}
