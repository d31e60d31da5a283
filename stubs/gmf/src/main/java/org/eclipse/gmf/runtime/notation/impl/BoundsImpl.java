// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation Bounds
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.Bounds;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class BoundsImpl extends NotationObjectImpl implements Bounds {

	protected BoundsImpl(EClass eClass) {
		super(eClass);
	}

	public BoundsImpl() {
		super(NotationPackage.Literals.BOUNDS);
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

	public int getWidth() {
		return (Integer) eGet(NotationPackage.Literals.SIZE__WIDTH);
	}

	public void setWidth(int value) {
		eSet(NotationPackage.Literals.SIZE__WIDTH, value);
	}

	public int getHeight() {
		return (Integer) eGet(NotationPackage.Literals.SIZE__HEIGHT);
	}

	public void setHeight(int value) {
		eSet(NotationPackage.Literals.SIZE__HEIGHT, value);
	}
}
