// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface DrawerStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface DrawerStyle extends Style {
	boolean isCollapsed();

	void setCollapsed(boolean value);
}
