// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation Location
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.Location;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class LocationImpl extends NotationObjectImpl implements Location {

	protected LocationImpl(EClass eClass) {
		super(eClass);
	}

	public LocationImpl() {
		super(NotationPackage.Literals.LOCATION);
	}

	public int getX() {
		return (Integer) eGet(NotationPackage.Literals.LOCATION__X);
	}

	public void setX(int value) {
		eSet(NotationPackage.Literals.LOCATION__X, value);
	}

	public int getY() {
		return (Integer) eGet(NotationPackage.Literals.LOCATION__Y);
	}

	public void setY(int value) {
		eSet(NotationPackage.Literals.LOCATION__Y, value);
	}
}
