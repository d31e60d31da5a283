// Stand-in for the GMF notation model: Diagram implementation (edges kept in the diagram)
package org.eclipse.gmf.runtime.notation.impl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.Diagram;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.NotationPackage;

public class DiagramImpl extends DiagramImplBase implements Diagram {

	protected DiagramImpl(EClass eClass) {
		super(eClass);
	}

	public DiagramImpl() {
		super(NotationPackage.Literals.DIAGRAM);
	}

	@Override
	public Diagram getDiagram() {
		return this;
	}

	public EList getEdges() {
		List<Object> all = new ArrayList<>(getPersistedEdges());
		all.addAll(getTransientEdges());
		return new BasicEList.UnmodifiableEList<>(all.size(), all.toArray());
	}

	public void insertEdge(Edge edge) {
		insertEdge(edge, true);
	}

	@SuppressWarnings("unchecked")
	public void insertEdge(Edge edge, boolean persisted) {
		(persisted ? getPersistedEdges() : getTransientEdges()).add(edge);
	}

	public void removeEdge(Edge edge) {
		if (!getPersistedEdges().remove(edge)) {
			getTransientEdges().remove(edge);
		}
	}

	@SuppressWarnings("unchecked")
	public void persistEdges() {
		if (!getTransientEdges().isEmpty()) {
			getPersistedEdges().addAll(new ArrayList<>(getTransientEdges()));
		}
	}
}
