package com.dradalia.treeagepro.diagram.sourcemodel;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * A representation of the model object '<em><b>Diagram Container</b></em>': the root that owns
 * a diagram's nodes and connections.
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer#getNodes <em>Nodes</em>}</li>
 * <li>{@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer#getConnections <em>Connections</em>}</li>
 * </ul>
 *
 * @see com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage#getDiagramContainer()
 */
public interface DiagramContainer extends EObject {

	EList<DiagramNode> getNodes();

	EList<DiagramConnection> getConnections();

} // DiagramContainer
