package com.dradalia.treeagepro.diagram.sourcemodel;

import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Diagram Element</b></em>': a named, commented
 * part of a diagram.
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement#getName <em>Name</em>}</li>
 * <li>{@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement#getComment <em>Comment</em>}</li>
 * </ul>
 *
 * @see com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage#getDiagramElement()
 */
public interface DiagramElement extends EObject {

	String getName();

	void setName(String value);

	String getComment();

	void setComment(String value);

} // DiagramElement
