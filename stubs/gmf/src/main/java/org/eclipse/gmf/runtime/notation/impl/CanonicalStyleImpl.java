// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation CanonicalStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.CanonicalStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class CanonicalStyleImpl extends NotationObjectImpl implements CanonicalStyle {

	protected CanonicalStyleImpl(EClass eClass) {
		super(eClass);
	}

	public CanonicalStyleImpl() {
		super(NotationPackage.Literals.CANONICAL_STYLE);
	}

	public boolean isCanonical() {
		return (Boolean) eGet(NotationPackage.Literals.CANONICAL_STYLE__CANONICAL);
	}

	public void setCanonical(boolean value) {
		eSet(NotationPackage.Literals.CANONICAL_STYLE__CANONICAL, value);
	}
}
