// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation Ratio
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.Ratio;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class RatioImpl extends NotationObjectImpl implements Ratio {

	protected RatioImpl(EClass eClass) {
		super(eClass);
	}

	public RatioImpl() {
		super(NotationPackage.Literals.RATIO);
	}

	public double getValue() {
		return (Double) eGet(NotationPackage.Literals.RATIO__VALUE);
	}

	public void setValue(double value) {
		eSet(NotationPackage.Literals.RATIO__VALUE, value);
	}
}
