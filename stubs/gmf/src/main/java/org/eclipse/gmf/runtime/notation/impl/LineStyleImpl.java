// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation LineStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.LineStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class LineStyleImpl extends NotationObjectImpl implements LineStyle {

	protected LineStyleImpl(EClass eClass) {
		super(eClass);
	}

	public LineStyleImpl() {
		super(NotationPackage.Literals.LINE_STYLE);
	}

	public int getLineColor() {
		return (Integer) eGet(NotationPackage.Literals.LINE_STYLE__LINE_COLOR);
	}

	public void setLineColor(int value) {
		eSet(NotationPackage.Literals.LINE_STYLE__LINE_COLOR, value);
	}

	public int getLineWidth() {
		return (Integer) eGet(NotationPackage.Literals.LINE_STYLE__LINE_WIDTH);
	}

	public void setLineWidth(int value) {
		eSet(NotationPackage.Literals.LINE_STYLE__LINE_WIDTH, value);
	}
}
