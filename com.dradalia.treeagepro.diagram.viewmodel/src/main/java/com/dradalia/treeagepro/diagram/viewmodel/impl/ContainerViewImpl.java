/*
 * Holds a container view's two containment lists and its reference to the source-model container,
 * exposed through typed getters and through EMF's reflective methods keyed by ViewPackage feature
 * IDs. Both lists are created on first access. They make this object the EMF container of each
 * node view or connection view added to them. The source-model container is a plain reference,
 * resolved from a proxy when read.
 */
package com.dradalia.treeagepro.diagram.viewmodel.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.ContainerView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.ViewPackage;

import java.util.Collection;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ContainerViewImpl extends EObjectImpl implements ContainerView {

	protected EList<NodeView> nodes;

	protected EList<ConnectionView> connections;

	protected DiagramContainer container;

	protected ContainerViewImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ViewPackage.eINSTANCE.getContainerView();
	}

	public EList<NodeView> getNodes() {
		if (nodes == null) {
			// In a containment list, adding a node view that already sits in another container
			// moves it here, and the list points its container back at this object under
			// CONTAINER_VIEW__NODES.
			nodes = new EObjectContainmentEList<NodeView>(NodeView.class, this,
					ViewPackage.CONTAINER_VIEW__NODES);
		}
		return nodes;
	}

	public EList<ConnectionView> getConnections() {
		if (connections == null) {
			connections = new EObjectContainmentEList<ConnectionView>(
					ConnectionView.class, this,
					ViewPackage.CONTAINER_VIEW__CONNECTIONS);
		}
		return connections;
	}

	/**
	 * On the first read after loading, a proxy is replaced with the loaded container, and RESOLVE
	 * is sent only if resolution produced a different object.
	 */
	public DiagramContainer getContainer() {
		if (container != null && container.eIsProxy()) {
			InternalEObject oldContainer = (InternalEObject) container;
			container = (DiagramContainer) eResolveProxy(oldContainer);
			if (container != oldContainer)
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							ViewPackage.CONTAINER_VIEW__CONTAINER,
							oldContainer, container));
		}
		return container;
	}

	public DiagramContainer basicGetContainer() {
		return container;
	}

	public void setContainer(DiagramContainer newContainer) {
		DiagramContainer oldContainer = container;
		container = newContainer;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					ViewPackage.CONTAINER_VIEW__CONTAINER, oldContainer,
					container));

	}

	/**
	 * EMF calls this when a child leaves this object, for example when it is added to another
	 * container's list. basicRemove takes the child out of the matching list without calling back
	 * into it and adds the removal notification to msgs for the caller to dispatch.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		switch (featureID) {
		case ViewPackage.CONTAINER_VIEW__NODES:
			return ((InternalEList<?>) getNodes()).basicRemove(otherEnd, msgs);
		case ViewPackage.CONTAINER_VIEW__CONNECTIONS:
			return ((InternalEList<?>) getConnections()).basicRemove(otherEnd,
					msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ViewPackage.CONTAINER_VIEW__NODES:
			return getNodes();
		case ViewPackage.CONTAINER_VIEW__CONNECTIONS:
			return getConnections();
		case ViewPackage.CONTAINER_VIEW__CONTAINER:
			if (resolve)
				return getContainer();
			return basicGetContainer();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		// Replacing the list clears it first, which detaches the old children from this container,
		// and then adds the given collection, which must contain only node views.
		case ViewPackage.CONTAINER_VIEW__NODES:
			getNodes().clear();
			getNodes().addAll((Collection<? extends NodeView>) newValue);
			return;
		case ViewPackage.CONTAINER_VIEW__CONNECTIONS:
			getConnections().clear();
			getConnections().addAll(
					(Collection<? extends ConnectionView>) newValue);
			return;
		case ViewPackage.CONTAINER_VIEW__CONTAINER:
			setContainer((DiagramContainer) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ViewPackage.CONTAINER_VIEW__NODES:
			getNodes().clear();
			return;
		case ViewPackage.CONTAINER_VIEW__CONNECTIONS:
			getConnections().clear();
			return;
		case ViewPackage.CONTAINER_VIEW__CONTAINER:
			setContainer((DiagramContainer) null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ViewPackage.CONTAINER_VIEW__NODES:
			// Reads the field directly, so an untouched container view is not forced to create its
			// list; an empty list counts as unset.
			return nodes != null && !nodes.isEmpty();
		case ViewPackage.CONTAINER_VIEW__CONNECTIONS:
			return connections != null && !connections.isEmpty();
		case ViewPackage.CONTAINER_VIEW__CONTAINER:
			return container != null;
		}
		return super.eIsSet(featureID);
	}

}
