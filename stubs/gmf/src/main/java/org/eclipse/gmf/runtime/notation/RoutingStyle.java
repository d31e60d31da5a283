// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface RoutingStyle
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.ecore.EObject;

public interface RoutingStyle extends Style {
	Routing getRouting();

	void setRouting(Routing value);
}
