// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model implementation DescriptionStyle
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.DescriptionStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

public class DescriptionStyleImpl extends NotationObjectImpl implements DescriptionStyle {

	protected DescriptionStyleImpl(EClass eClass) {
		super(eClass);
	}

	public DescriptionStyleImpl() {
		super(NotationPackage.Literals.DESCRIPTION_STYLE);
	}

	public String getDescription() {
		return (String) eGet(NotationPackage.Literals.DESCRIPTION_STYLE__DESCRIPTION);
	}

	public void setDescription(String value) {
		eSet(NotationPackage.Literals.DESCRIPTION_STYLE__DESCRIPTION, value);
	}
}
