// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation FillStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.FillStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class FillStyleImpl extends NotationObjectImpl implements FillStyle {

	protected FillStyleImpl(EClass eClass) {
		super(eClass);
	}

	public FillStyleImpl() {
		super(NotationPackage.Literals.FILL_STYLE);
	}

	public int getFillColor() {
		return (Integer) eGet(NotationPackage.Literals.FILL_STYLE__FILL_COLOR);
	}

	public void setFillColor(int value) {
		eSet(NotationPackage.Literals.FILL_STYLE__FILL_COLOR, value);
	}
}
