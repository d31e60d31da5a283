// Stand-in for GMF's PropertiesBrowserPage: the tabbed property sheet page of a diagram editor
package org.eclipse.gmf.runtime.diagram.ui.properties.views;

import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

public class PropertiesBrowserPage extends TabbedPropertySheetPage {

	public PropertiesBrowserPage(ITabbedPropertySheetPageContributor contributor) {
		super(contributor);
	}
}
