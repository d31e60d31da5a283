// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): generated feature accessors of View
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.impl.NotationObjectImpl;

abstract class ViewImplBase extends NotationObjectImpl {

	protected ViewImplBase(EClass eClass) {
		super(eClass);
	}

	public boolean isVisible() {
		return (Boolean) eGet(NotationPackage.Literals.VIEW__VISIBLE);
	}

	public void setVisible(boolean value) {
		eSet(NotationPackage.Literals.VIEW__VISIBLE, value);
	}

	public String getType() {
		return (String) eGet(NotationPackage.Literals.VIEW__TYPE);
	}

	public void setType(String value) {
		eSet(NotationPackage.Literals.VIEW__TYPE, value);
	}

	public boolean isMutable() {
		return (Boolean) eGet(NotationPackage.Literals.VIEW__MUTABLE);
	}

	public void setMutable(boolean value) {
		eSet(NotationPackage.Literals.VIEW__MUTABLE, value);
	}

	public EList getSourceEdges() {
		return (EList) eGet(NotationPackage.Literals.VIEW__SOURCE_EDGES);
	}

	public EList getTargetEdges() {
		return (EList) eGet(NotationPackage.Literals.VIEW__TARGET_EDGES);
	}

	public EList getPersistedChildren() {
		return (EList) eGet(NotationPackage.Literals.VIEW__PERSISTED_CHILDREN);
	}

	public EList getStyles() {
		return (EList) eGet(NotationPackage.Literals.VIEW__STYLES);
	}

	public void setElement(EObject value) {
		eSet(NotationPackage.Literals.VIEW__ELEMENT, value);
	}

	public void unsetElement() {
		eUnset(NotationPackage.Literals.VIEW__ELEMENT);
	}

	public boolean isSetElement() {
		return eIsSet(NotationPackage.Literals.VIEW__ELEMENT);
	}

	public EList getTransientChildren() {
		return (EList) eGet(NotationPackage.Literals.VIEW__TRANSIENT_CHILDREN);
	}
}
