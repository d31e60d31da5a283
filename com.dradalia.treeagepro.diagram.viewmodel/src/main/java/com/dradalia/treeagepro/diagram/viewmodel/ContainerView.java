/*
 * Models a diagram view that owns its node views and connection views through containment lists,
 * so each child has this view as its EMF container, and refers to the source-model container it
 * shows.
 */
package com.dradalia.treeagepro.diagram.viewmodel;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * @model
 */
public interface ContainerView extends EObject {

	/**
	 * @model containment=
	 *        "true"
	 */
	EList<NodeView> getNodes();

	/**
	 * @model containment=
	 *        "true"
	 */
	EList<ConnectionView> getConnections();

	/**
	 * @model
	 */
	DiagramContainer getContainer();

	void setContainer(DiagramContainer value);
}
