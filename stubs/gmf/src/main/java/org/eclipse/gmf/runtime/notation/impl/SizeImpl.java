// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation Size
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.Size;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class SizeImpl extends NotationObjectImpl implements Size {

	protected SizeImpl(EClass eClass) {
		super(eClass);
	}

	public SizeImpl() {
		super(NotationPackage.Literals.SIZE);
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
