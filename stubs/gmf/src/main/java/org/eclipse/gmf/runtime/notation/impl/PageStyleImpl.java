// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation PageStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.PageStyle;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class PageStyleImpl extends NotationObjectImpl implements PageStyle {

	protected PageStyleImpl(EClass eClass) {
		super(eClass);
	}

	public PageStyleImpl() {
		super(NotationPackage.Literals.PAGE_STYLE);
	}

	public int getPageX() {
		return (Integer) eGet(NotationPackage.Literals.PAGE_STYLE__PAGE_X);
	}

	public void setPageX(int value) {
		eSet(NotationPackage.Literals.PAGE_STYLE__PAGE_X, value);
	}

	public int getPageY() {
		return (Integer) eGet(NotationPackage.Literals.PAGE_STYLE__PAGE_Y);
	}

	public void setPageY(int value) {
		eSet(NotationPackage.Literals.PAGE_STYLE__PAGE_Y, value);
	}

	public int getPageWidth() {
		return (Integer) eGet(NotationPackage.Literals.PAGE_STYLE__PAGE_WIDTH);
	}

	public void setPageWidth(int value) {
		eSet(NotationPackage.Literals.PAGE_STYLE__PAGE_WIDTH, value);
	}

	public int getPageHeight() {
		return (Integer) eGet(NotationPackage.Literals.PAGE_STYLE__PAGE_HEIGHT);
	}

	public void setPageHeight(int value) {
		eSet(NotationPackage.Literals.PAGE_STYLE__PAGE_HEIGHT, value);
	}
}
