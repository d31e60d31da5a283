// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation DiagramStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.DiagramStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class DiagramStyleImpl extends NotationObjectImpl implements DiagramStyle {

	protected DiagramStyleImpl(EClass eClass) {
		super(eClass);
	}

	public DiagramStyleImpl() {
		super(NotationPackage.Literals.DIAGRAM_STYLE);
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

	public EList getHorizontalGuides() {
		return (EList) eGet(NotationPackage.Literals.GUIDE_STYLE__HORIZONTAL_GUIDES);
	}

	public EList getVerticalGuides() {
		return (EList) eGet(NotationPackage.Literals.GUIDE_STYLE__VERTICAL_GUIDES);
	}

	public String getDescription() {
		return (String) eGet(NotationPackage.Literals.DESCRIPTION_STYLE__DESCRIPTION);
	}

	public void setDescription(String value) {
		eSet(NotationPackage.Literals.DESCRIPTION_STYLE__DESCRIPTION, value);
	}
}
