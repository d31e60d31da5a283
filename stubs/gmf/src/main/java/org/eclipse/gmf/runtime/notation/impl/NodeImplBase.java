// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): generated feature accessors of Node
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.LayoutConstraint;
import org.eclipse.gmf.runtime.notation.NotationPackage;

abstract class NodeImplBase extends ViewImpl {

	protected NodeImplBase(EClass eClass) {
		super(eClass);
	}

	public LayoutConstraint getLayoutConstraint() {
		return (LayoutConstraint) eGet(NotationPackage.Literals.NODE__LAYOUT_CONSTRAINT);
	}

	public void setLayoutConstraint(LayoutConstraint value) {
		eSet(NotationPackage.Literals.NODE__LAYOUT_CONSTRAINT, value);
	}
}
