// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation RoutingStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.Routing;
import org.eclipse.gmf.runtime.notation.RoutingStyle;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class RoutingStyleImpl extends NotationObjectImpl implements RoutingStyle {

	protected RoutingStyleImpl(EClass eClass) {
		super(eClass);
	}

	public RoutingStyleImpl() {
		super(NotationPackage.Literals.ROUTING_STYLE);
	}

	public Routing getRouting() {
		return (Routing) eGet(NotationPackage.Literals.ROUTING_STYLE__ROUTING);
	}

	public void setRouting(Routing value) {
		eSet(NotationPackage.Literals.ROUTING_STYLE__ROUTING, value);
	}
}
