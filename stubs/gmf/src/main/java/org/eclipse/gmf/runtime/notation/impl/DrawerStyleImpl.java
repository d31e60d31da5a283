// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation DrawerStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.DrawerStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class DrawerStyleImpl extends NotationObjectImpl implements DrawerStyle {

	protected DrawerStyleImpl(EClass eClass) {
		super(eClass);
	}

	public DrawerStyleImpl() {
		super(NotationPackage.Literals.DRAWER_STYLE);
	}

	public boolean isCollapsed() {
		return (Boolean) eGet(NotationPackage.Literals.DRAWER_STYLE__COLLAPSED);
	}

	public void setCollapsed(boolean value) {
		eSet(NotationPackage.Literals.DRAWER_STYLE__COLLAPSED, value);
	}
}
