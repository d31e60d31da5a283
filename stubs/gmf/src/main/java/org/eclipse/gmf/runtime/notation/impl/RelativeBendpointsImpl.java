// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation RelativeBendpoints
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.RelativeBendpoints;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class RelativeBendpointsImpl extends NotationObjectImpl implements RelativeBendpoints {

	protected RelativeBendpointsImpl(EClass eClass) {
		super(eClass);
	}

	public RelativeBendpointsImpl() {
		super(NotationPackage.Literals.RELATIVE_BENDPOINTS);
	}

	public java.util.List getPoints() {
		return (java.util.List) eGet(NotationPackage.Literals.RELATIVE_BENDPOINTS__POINTS);
	}

	public void setPoints(java.util.List value) {
		eSet(NotationPackage.Literals.RELATIVE_BENDPOINTS__POINTS, value);
	}
}
