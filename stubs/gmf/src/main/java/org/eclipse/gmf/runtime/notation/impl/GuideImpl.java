// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation Guide
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.Guide;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class GuideImpl extends NotationObjectImpl implements Guide {

	protected GuideImpl(EClass eClass) {
		super(eClass);
	}

	public GuideImpl() {
		super(NotationPackage.Literals.GUIDE);
	}

	public int getPosition() {
		return (Integer) eGet(NotationPackage.Literals.GUIDE__POSITION);
	}

	public void setPosition(int value) {
		eSet(NotationPackage.Literals.GUIDE__POSITION, value);
	}

	public EMap getNodeMap() {
		return (EMap) eGet(NotationPackage.Literals.GUIDE__NODE_MAP);
	}
}
