/*
 * Defines the view of one connection between two node views. It holds a comment location, an
 * ordered list of bend points and a link to the source-model connection it depicts.
 */
package com.dradalia.treeagepro.diagram.viewmodel;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * @model
 */
public interface ConnectionView extends EObject {

	/**
	 * @model dataType=
	 *        "com.dradalia.treeagepro.diagram.viewmodel.Point"
	 */
	Point getCommentLocation();

	void setCommentLocation(Point value);

	/**
	 * @model
	 */
	NodeView getSource();

	/**
	 * Source and target are plain references, so setting them never adds this connection to either
	 * node view.
	 */
	void setSource(NodeView value);

	/**
	 * @model
	 */
	NodeView getTarget();

	void setTarget(NodeView value);

	/**
	 * @model dataType=
	 *        "com.dradalia.treeagepro.diagram.viewmodel.Point"
	 */
	EList<Point> getBendpoints();

	/**
	 * @model
	 */
	DiagramConnection getConnection();

	void setConnection(DiagramConnection value);
}
