// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation TextStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.TextAlignment;
import org.eclipse.gmf.runtime.notation.TextStyle;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class TextStyleImpl extends NotationObjectImpl implements TextStyle {

	protected TextStyleImpl(EClass eClass) {
		super(eClass);
	}

	public TextStyleImpl() {
		super(NotationPackage.Literals.TEXT_STYLE);
	}

	public TextAlignment getTextAlignment() {
		return (TextAlignment) eGet(NotationPackage.Literals.TEXT_STYLE__TEXT_ALIGNMENT);
	}

	public void setTextAlignment(TextAlignment value) {
		eSet(NotationPackage.Literals.TEXT_STYLE__TEXT_ALIGNMENT, value);
	}
}
