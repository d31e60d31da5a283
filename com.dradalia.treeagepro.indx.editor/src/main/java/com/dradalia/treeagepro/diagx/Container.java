package com.dradalia.treeagepro.diagx;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Semantic root of a .diagx file (resource root 0; the notation diagram is root 1): holds its nodes and arcs.
 */
public interface Container extends EObject {

	EList<Node> getNodes();

	EList<Arc> getArcs();
}
