// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation LineTypeStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.LineType;
import org.eclipse.gmf.runtime.notation.LineTypeStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class LineTypeStyleImpl extends NotationObjectImpl implements LineTypeStyle {

	protected LineTypeStyleImpl(EClass eClass) {
		super(eClass);
	}

	public LineTypeStyleImpl() {
		super(NotationPackage.Literals.LINE_TYPE_STYLE);
	}

	public LineType getLineType() {
		return (LineType) eGet(NotationPackage.Literals.LINE_TYPE_STYLE__LINE_TYPE);
	}

	public void setLineType(LineType value) {
		eSet(NotationPackage.Literals.LINE_TYPE_STYLE__LINE_TYPE, value);
	}
}
