// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation NamedStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.NamedStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class NamedStyleImpl extends NotationObjectImpl implements NamedStyle {

	protected NamedStyleImpl(EClass eClass) {
		super(eClass);
	}

	public NamedStyleImpl() {
		super(NotationPackage.Literals.NAMED_STYLE);
	}

	public String getName() {
		return (String) eGet(NotationPackage.Literals.NAMED_STYLE__NAME);
	}

	public void setName(String value) {
		eSet(NotationPackage.Literals.NAMED_STYLE__NAME, value);
	}
}
