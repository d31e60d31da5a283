package com.dradalia.treeagepro.diagram.sourcemodel;

import org.eclipse.emf.common.util.EList;

/**
 * A representation of the model object '<em><b>Diagram Node</b></em>'.
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode#getSourceConnections <em>Source Connections</em>}</li>
 * <li>{@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode#getTargetConnections <em>Target Connections</em>}</li>
 * </ul>
 *
 * @see com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage#getDiagramNode()
 */
public interface DiagramNode extends DiagramElement {

	/**
	 * The connections whose source is this node. Transient: rebuilt by
	 * {@link DiagramConnection#setSource(DiagramNode)}, also when a file is loaded.
	 */
	EList<DiagramConnection> getSourceConnections();

	/**
	 * The connections whose target is this node. Transient: rebuilt by
	 * {@link DiagramConnection#setTarget(DiagramNode)}, also when a file is loaded.
	 */
	EList<DiagramConnection> getTargetConnections();

} // DiagramNode
