// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation IdentityAnchor
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.IdentityAnchor;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class IdentityAnchorImpl extends NotationObjectImpl implements IdentityAnchor {

	protected IdentityAnchorImpl(EClass eClass) {
		super(eClass);
	}

	public IdentityAnchorImpl() {
		super(NotationPackage.Literals.IDENTITY_ANCHOR);
	}

	public String getId() {
		return (String) eGet(NotationPackage.Literals.IDENTITY_ANCHOR__ID);
	}

	public void setId(String value) {
		eSet(NotationPackage.Literals.IDENTITY_ANCHOR__ID, value);
	}
}
