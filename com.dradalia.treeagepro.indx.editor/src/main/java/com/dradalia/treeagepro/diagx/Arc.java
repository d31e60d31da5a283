package com.dradalia.treeagepro.diagx;

import org.eclipse.emf.ecore.EObject;

/**
 * An arc of a .diagx diagram, shown by a notation Connector; its comment becomes the influence arc's name.
 */
public interface Arc extends EObject {

	String getComment();

	void setComment(String value);
}
