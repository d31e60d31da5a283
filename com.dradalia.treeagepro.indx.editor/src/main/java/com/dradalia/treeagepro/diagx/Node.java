package com.dradalia.treeagepro.diagx;

import org.eclipse.emf.ecore.EObject;

/**
 * A node of a .diagx diagram, shown by a notation Shape.
 */
public interface Node extends EObject {

	String getName();

	void setName(String value);

	NodeType getType();

	void setType(NodeType value);
}
