// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation IntValueStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.IntValueStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class IntValueStyleImpl extends NotationObjectImpl implements IntValueStyle {

	protected IntValueStyleImpl(EClass eClass) {
		super(eClass);
	}

	public IntValueStyleImpl() {
		super(NotationPackage.Literals.INT_VALUE_STYLE);
	}

	public String getName() {
		return (String) eGet(NotationPackage.Literals.NAMED_STYLE__NAME);
	}

	public void setName(String value) {
		eSet(NotationPackage.Literals.NAMED_STYLE__NAME, value);
	}

	public int getIntValue() {
		return (Integer) eGet(NotationPackage.Literals.INT_VALUE_STYLE__INT_VALUE);
	}

	public void setIntValue(int value) {
		eSet(NotationPackage.Literals.INT_VALUE_STYLE__INT_VALUE, value);
	}
}
