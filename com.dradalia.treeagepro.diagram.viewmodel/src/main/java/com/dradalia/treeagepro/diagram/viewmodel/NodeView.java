/*
 * Models the view of one diagram node: a draw2d rectangle held as its constraints, plus a
 * reference to the source-model node it depicts.
 */
package com.dradalia.treeagepro.diagram.viewmodel;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.ecore.EObject;

/**
 * @model
 */
public interface NodeView extends EObject {

	/**
	 * @model dataType=
	 *        "com.dradalia.treeagepro.diagram.viewmodel.Rectangle"
	 */
	Rectangle getConstraints();

	void setConstraints(Rectangle value);

	/**
	 * @model
	 */
	DiagramNode getNode();

	void setNode(DiagramNode value);
}
