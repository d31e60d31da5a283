/*
 * Implements the diagram's root, which owns its nodes and connections through two containment
 * lists made on first access. Owning means an object added to either list gets this container as
 * its eContainer, and adding it to another owner's list takes it out of this one. The reflective
 * methods map feature ids 0 and 1 to the lists. eInverseRemove is the hook EMF calls when a
 * contained object leaves by another path, so the list drops it without a second round of notices.
 */
package com.dradalia.treeagepro.diagram.sourcemodel.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Diagram Container</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramContainerImpl#getNodes <em>Nodes</em>}</li>
 * <li>{@link com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramContainerImpl#getConnections <em>Connections</em>}</li>
 * </ul>
 */
public class DiagramContainerImpl extends EObjectImpl implements DiagramContainer {

	/**
	 * Null until getNodes is first called; eIsSet reads the field without creating the list.
	 */
	protected EList<DiagramNode> nodes;

	protected EList<DiagramConnection> connections;

	protected DiagramContainerImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DiagramPackage.eINSTANCE.getDiagramContainer();
	}

	@Override
	public EList<DiagramNode> getNodes() {
		if (nodes == null) {
			nodes = new EObjectContainmentEList<DiagramNode>(DiagramNode.class, this, DiagramPackage.DIAGRAM_CONTAINER__NODES);
		}
		return nodes;
	}

	@Override
	public EList<DiagramConnection> getConnections() {
		if (connections == null) {
			connections = new EObjectContainmentEList<DiagramConnection>(DiagramConnection.class, this, DiagramPackage.DIAGRAM_CONTAINER__CONNECTIONS);
		}
		return connections;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case DiagramPackage.DIAGRAM_CONTAINER__NODES:
				// basicRemove drops the object without calling back into it, because that object
				// is already detaching itself.
				return ((InternalEList<?>) getNodes()).basicRemove(otherEnd, msgs);
			case DiagramPackage.DIAGRAM_CONTAINER__CONNECTIONS:
				return ((InternalEList<?>) getConnections()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DiagramPackage.DIAGRAM_CONTAINER__NODES:
				return getNodes();
			case DiagramPackage.DIAGRAM_CONTAINER__CONNECTIONS:
				return getConnections();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DiagramPackage.DIAGRAM_CONTAINER__NODES:
				// Replaces the whole list: clear detaches every old node before addAll attaches
				// the new ones in the given order.
				getNodes().clear();
				getNodes().addAll((Collection<? extends DiagramNode>) newValue);
				return;
			case DiagramPackage.DIAGRAM_CONTAINER__CONNECTIONS:
				// Same replacement for connections; a connection removed here stays linked to its
				// nodes, since only its owner changes.
				getConnections().clear();
				getConnections().addAll((Collection<? extends DiagramConnection>) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case DiagramPackage.DIAGRAM_CONTAINER__NODES:
				getNodes().clear();
				return;
			case DiagramPackage.DIAGRAM_CONTAINER__CONNECTIONS:
				getConnections().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DiagramPackage.DIAGRAM_CONTAINER__NODES:
				// An empty list counts as unset, the same as one never created, so an empty
				// diagram has neither feature set.
				return nodes != null && !nodes.isEmpty();
			case DiagramPackage.DIAGRAM_CONTAINER__CONNECTIONS:
				return connections != null && !connections.isEmpty();
		}
		return super.eIsSet(featureID);
	}

} //DiagramContainerImpl
