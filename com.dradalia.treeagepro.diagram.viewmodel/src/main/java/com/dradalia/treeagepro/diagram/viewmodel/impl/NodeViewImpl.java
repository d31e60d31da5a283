/*
 * Stores a node view's constraint rectangle and its reference to the source-model node. Typed
 * accessors notify listeners on change, and EMF's reflective methods dispatch on ViewPackage's
 * node-view feature IDs. The node reference is resolved from a proxy when read through getNode, or
 * through eGet with resolve set.
 */
package com.dradalia.treeagepro.diagram.viewmodel.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.ViewPackage;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class NodeViewImpl extends EObjectImpl implements NodeView {

	/**
	 * With a null default, a new node view has no constraints until a rectangle is stored.
	 */
	protected static final Rectangle CONSTRAINTS_EDEFAULT = null;

	protected Rectangle constraints;

	protected DiagramNode node;

	protected NodeViewImpl() {
		super();
		constraints = CONSTRAINTS_EDEFAULT;

	}

	@Override
	protected EClass eStaticClass() {
		return ViewPackage.eINSTANCE.getNodeView();
	}

	public Rectangle getConstraints() {
		return constraints;
	}

	/**
	 * Keeps the given Rectangle object itself, so changing its fields later alters this view
	 * without any notification.
	 */
	public void setConstraints(Rectangle newConstraints) {
		Rectangle oldConstraints = constraints;
		constraints = newConstraints;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					ViewPackage.NODE_VIEW__CONSTRAINTS, oldConstraints,
					constraints));

	}

	public DiagramNode getNode() {
		// Resolution writes the loaded node back into the field, so later calls skip
		// eResolveProxy; basicGetNode returns whatever is stored, proxy or not.
		if (node != null && node.eIsProxy()) {
			InternalEObject oldNode = (InternalEObject) node;
			node = (DiagramNode) eResolveProxy(oldNode);
			if (node != oldNode)
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							ViewPackage.NODE_VIEW__NODE, oldNode, node));
		}
		return node;
	}

	public DiagramNode basicGetNode() {
		return node;
	}

	public void setNode(DiagramNode newNode) {
		DiagramNode oldNode = node;
		node = newNode;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					ViewPackage.NODE_VIEW__NODE, oldNode, node));

	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ViewPackage.NODE_VIEW__CONSTRAINTS:
			return getConstraints();
		case ViewPackage.NODE_VIEW__NODE:
			if (resolve)
				return getNode();
			return basicGetNode();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ViewPackage.NODE_VIEW__CONSTRAINTS:
			setConstraints((Rectangle) newValue);
			return;
		case ViewPackage.NODE_VIEW__NODE:
			setNode((DiagramNode) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ViewPackage.NODE_VIEW__CONSTRAINTS:
			setConstraints(CONSTRAINTS_EDEFAULT);
			return;
		case ViewPackage.NODE_VIEW__NODE:
			setNode((DiagramNode) null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		// Because the default is null, this reduces to constraints != null, so even a rectangle of
		// 0,0,0,0 counts as set.
		case ViewPackage.NODE_VIEW__CONSTRAINTS:
			return CONSTRAINTS_EDEFAULT == null ? constraints != null
					: !CONSTRAINTS_EDEFAULT.equals(constraints);
		case ViewPackage.NODE_VIEW__NODE:
			return node != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Only the constraints attribute is printed; the node reference is left out.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (constraints: ");
		result.append(constraints);
		result.append(')');
		return result.toString();
	}

}
