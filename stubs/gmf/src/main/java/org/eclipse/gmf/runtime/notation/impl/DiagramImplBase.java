// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): generated feature accessors of Diagram
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.MeasurementUnit;
import org.eclipse.gmf.runtime.notation.NotationPackage;

abstract class DiagramImplBase extends ViewImpl {

	protected DiagramImplBase(EClass eClass) {
		super(eClass);
	}

	public String getName() {
		return (String) eGet(NotationPackage.Literals.DIAGRAM__NAME);
	}

	public void setName(String value) {
		eSet(NotationPackage.Literals.DIAGRAM__NAME, value);
	}

	public MeasurementUnit getMeasurementUnit() {
		return (MeasurementUnit) eGet(NotationPackage.Literals.DIAGRAM__MEASUREMENT_UNIT);
	}

	public void setMeasurementUnit(MeasurementUnit value) {
		eSet(NotationPackage.Literals.DIAGRAM__MEASUREMENT_UNIT, value);
	}

	public void unsetMeasurementUnit() {
		eUnset(NotationPackage.Literals.DIAGRAM__MEASUREMENT_UNIT);
	}

	public boolean isSetMeasurementUnit() {
		return eIsSet(NotationPackage.Literals.DIAGRAM__MEASUREMENT_UNIT);
	}

	public EList getPersistedEdges() {
		return (EList) eGet(NotationPackage.Literals.DIAGRAM__PERSISTED_EDGES);
	}

	public EList getTransientEdges() {
		return (EList) eGet(NotationPackage.Literals.DIAGRAM__TRANSIENT_EDGES);
	}
}
