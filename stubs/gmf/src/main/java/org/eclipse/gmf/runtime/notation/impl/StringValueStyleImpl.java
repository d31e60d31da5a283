// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation StringValueStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.StringValueStyle;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class StringValueStyleImpl extends NotationObjectImpl implements StringValueStyle {

	protected StringValueStyleImpl(EClass eClass) {
		super(eClass);
	}

	public StringValueStyleImpl() {
		super(NotationPackage.Literals.STRING_VALUE_STYLE);
	}

	public String getName() {
		return (String) eGet(NotationPackage.Literals.NAMED_STYLE__NAME);
	}

	public void setName(String value) {
		eSet(NotationPackage.Literals.NAMED_STYLE__NAME, value);
	}

	public String getStringValue() {
		return (String) eGet(NotationPackage.Literals.STRING_VALUE_STYLE__STRING_VALUE);
	}

	public void setStringValue(String value) {
		eSet(NotationPackage.Literals.STRING_VALUE_STYLE__STRING_VALUE, value);
	}
}
