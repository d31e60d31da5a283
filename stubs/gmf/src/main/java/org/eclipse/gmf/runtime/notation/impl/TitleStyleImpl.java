// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation TitleStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.TitleStyle;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class TitleStyleImpl extends NotationObjectImpl implements TitleStyle {

	protected TitleStyleImpl(EClass eClass) {
		super(eClass);
	}

	public TitleStyleImpl() {
		super(NotationPackage.Literals.TITLE_STYLE);
	}

	public boolean isShowTitle() {
		return (Boolean) eGet(NotationPackage.Literals.TITLE_STYLE__SHOW_TITLE);
	}

	public void setShowTitle(boolean value) {
		eSet(NotationPackage.Literals.TITLE_STYLE__SHOW_TITLE, value);
	}
}
