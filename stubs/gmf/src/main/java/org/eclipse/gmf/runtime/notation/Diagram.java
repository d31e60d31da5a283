// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): model interface Diagram
package org.eclipse.gmf.runtime.notation;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Diagram extends View {
	String getName();

	void setName(String value);

	MeasurementUnit getMeasurementUnit();

	void setMeasurementUnit(MeasurementUnit value);

	void unsetMeasurementUnit();

	boolean isSetMeasurementUnit();

	EList getPersistedEdges();

	EList getTransientEdges();

	EList getEdges();

	void insertEdge(Edge edge);

	void insertEdge(Edge edge, boolean persisted);

	void removeEdge(Edge edge);

	void persistEdges();
}
