// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation BooleanValueStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.BooleanValueStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class BooleanValueStyleImpl extends NotationObjectImpl implements BooleanValueStyle {

	protected BooleanValueStyleImpl(EClass eClass) {
		super(eClass);
	}

	public BooleanValueStyleImpl() {
		super(NotationPackage.Literals.BOOLEAN_VALUE_STYLE);
	}

	public String getName() {
		return (String) eGet(NotationPackage.Literals.NAMED_STYLE__NAME);
	}

	public void setName(String value) {
		eSet(NotationPackage.Literals.NAMED_STYLE__NAME, value);
	}

	public boolean isBooleanValue() {
		return (Boolean) eGet(NotationPackage.Literals.BOOLEAN_VALUE_STYLE__BOOLEAN_VALUE);
	}

	public void setBooleanValue(boolean value) {
		eSet(NotationPackage.Literals.BOOLEAN_VALUE_STYLE__BOOLEAN_VALUE, value);
	}
}
