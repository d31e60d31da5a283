package com.dradalia.treeagepro.diagram.sourcemodel;

/**
 * A representation of the model object '<em><b>Diagram Connection</b></em>'.
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection#getSource <em>Source</em>}</li>
 * <li>{@link com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection#getTarget <em>Target</em>}</li>
 * </ul>
 *
 * @see com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage#getDiagramConnection()
 */
public interface DiagramConnection extends DiagramElement {

	DiagramNode getSource();

	/**
	 * Sets the source node, and moves this connection from the old source's to the new source's
	 * {@link DiagramNode#getSourceConnections() source connections}.
	 */
	void setSource(DiagramNode value);

	DiagramNode getTarget();

	/**
	 * Sets the target node, and moves this connection from the old target's to the new target's
	 * {@link DiagramNode#getTargetConnections() target connections}.
	 */
	void setTarget(DiagramNode value);

} // DiagramConnection
