// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation GuideStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.GuideStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class GuideStyleImpl extends NotationObjectImpl implements GuideStyle {

	protected GuideStyleImpl(EClass eClass) {
		super(eClass);
	}

	public GuideStyleImpl() {
		super(NotationPackage.Literals.GUIDE_STYLE);
	}

	public EList getHorizontalGuides() {
		return (EList) eGet(NotationPackage.Literals.GUIDE_STYLE__HORIZONTAL_GUIDES);
	}

	public EList getVerticalGuides() {
		return (EList) eGet(NotationPackage.Literals.GUIDE_STYLE__VERTICAL_GUIDES);
	}
}
