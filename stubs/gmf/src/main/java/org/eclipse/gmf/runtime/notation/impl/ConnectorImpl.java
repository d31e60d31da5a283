// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation Connector
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.Connector;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.Routing;

public class ConnectorImpl extends EdgeImpl implements Connector {

	protected ConnectorImpl(EClass eClass) {
		super(eClass);
	}

	public ConnectorImpl() {
		super(NotationPackage.Literals.CONNECTOR);
	}

	public Routing getRouting() {
		return (Routing) eGet(NotationPackage.Literals.ROUTING_STYLE__ROUTING);
	}

	public void setRouting(Routing value) {
		eSet(NotationPackage.Literals.ROUTING_STYLE__ROUTING, value);
	}

	public int getLineColor() {
		return (Integer) eGet(NotationPackage.Literals.LINE_STYLE__LINE_COLOR);
	}

	public void setLineColor(int value) {
		eSet(NotationPackage.Literals.LINE_STYLE__LINE_COLOR, value);
	}

	public int getLineWidth() {
		return (Integer) eGet(NotationPackage.Literals.LINE_STYLE__LINE_WIDTH);
	}

	public void setLineWidth(int value) {
		eSet(NotationPackage.Literals.LINE_STYLE__LINE_WIDTH, value);
	}
}
