/*
 * Implements a node, adding to the inherited name and comment two lists of the connections that
 * start and end at it. The lists hold plain references, are created on first access, and
 * DiagramConnectionImpl's setters add and remove entries as a connection's ends change. The
 * reflective methods map feature ids 2 and 3 to the lists and pass the rest to DiagramElementImpl.
 */
package com.dradalia.treeagepro.diagram.sourcemodel.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage;

import java.util.Collection;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

/**
 * An implementation of the model object '<em><b>Diagram Node</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramNodeImpl#getSourceConnections <em>Source Connections</em>}</li>
 * <li>{@link com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramNodeImpl#getTargetConnections <em>Target Connections</em>}</li>
 * </ul>
 */
public class DiagramNodeImpl extends DiagramElementImpl implements DiagramNode {

	protected EList<DiagramConnection> sourceConnections;

	protected EList<DiagramConnection> targetConnections;

	protected DiagramNodeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DiagramPackage.eINSTANCE.getDiagramNode();
	}

	@Override
	public EList<DiagramConnection> getSourceConnections() {
		if (sourceConnections == null) {
			// An EObjectResolvingEList resolves a proxy entry when it is read; being
			// non-containment, adding a connection here leaves its owner unchanged.
			sourceConnections = new EObjectResolvingEList<DiagramConnection>(DiagramConnection.class, this, DiagramPackage.DIAGRAM_NODE__SOURCE_CONNECTIONS);
		}
		return sourceConnections;
	}

	@Override
	public EList<DiagramConnection> getTargetConnections() {
		if (targetConnections == null) {
			targetConnections = new EObjectResolvingEList<DiagramConnection>(DiagramConnection.class, this, DiagramPackage.DIAGRAM_NODE__TARGET_CONNECTIONS);
		}
		return targetConnections;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DiagramPackage.DIAGRAM_NODE__SOURCE_CONNECTIONS:
				return getSourceConnections();
			case DiagramPackage.DIAGRAM_NODE__TARGET_CONNECTIONS:
				return getTargetConnections();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DiagramPackage.DIAGRAM_NODE__SOURCE_CONNECTIONS:
				// Replacing the list changes only this side: the connections' own source fields
				// are not touched, unlike with DiagramConnectionImpl.setSource.
				getSourceConnections().clear();
				getSourceConnections().addAll((Collection<? extends DiagramConnection>) newValue);
				return;
			case DiagramPackage.DIAGRAM_NODE__TARGET_CONNECTIONS:
				getTargetConnections().clear();
				getTargetConnections().addAll((Collection<? extends DiagramConnection>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case DiagramPackage.DIAGRAM_NODE__SOURCE_CONNECTIONS:
				// Clears just this list, leaving each connection's source field pointing at this
				// node.
				getSourceConnections().clear();
				return;
			case DiagramPackage.DIAGRAM_NODE__TARGET_CONNECTIONS:
				getTargetConnections().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DiagramPackage.DIAGRAM_NODE__SOURCE_CONNECTIONS:
				// Reads the field, so a list never created counts as unset, as does an empty one.
				return sourceConnections != null && !sourceConnections.isEmpty();
			case DiagramPackage.DIAGRAM_NODE__TARGET_CONNECTIONS:
				return targetConnections != null && !targetConnections.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //DiagramNodeImpl
