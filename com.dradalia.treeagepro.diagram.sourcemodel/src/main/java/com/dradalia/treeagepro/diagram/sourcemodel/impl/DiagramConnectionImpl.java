/*
 * Implements a connection whose source and target are plain references to nodes, not owned by it,
 * with name and comment inherited from DiagramElementImpl. Getters resolve a proxy left by loading
 * when first read and send a RESOLVE notice if it changed; setters update the field, keep the old
 * and new node's connection lists in step and send a SET notice. The reflective eGet, eSet, eUnset
 * and eIsSet map feature ids 2 and 3 to these methods and hand every other id to the superclass.
 */
package com.dradalia.treeagepro.diagram.sourcemodel.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;
import com.dradalia.treeagepro.diagram.sourcemodel.DiagramPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Diagram Connection</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramConnectionImpl#getSource <em>Source</em>}</li>
 * <li>{@link com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramConnectionImpl#getTarget <em>Target</em>}</li>
 * </ul>
 */
public class DiagramConnectionImpl extends DiagramElementImpl implements DiagramConnection {

	protected DiagramNode source;

	protected DiagramNode target;

	protected DiagramConnectionImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DiagramPackage.eINSTANCE.getDiagramConnection();
	}

	@Override
	public DiagramNode getSource() {
		// eResolveProxy gives back the proxy itself when it cannot be resolved; then the field is
		// unchanged and no notice goes out.
		if (source != null && source.eIsProxy()) {
			InternalEObject oldSource = (InternalEObject) source;
			source = (DiagramNode) eResolveProxy(oldSource);
			if (source != oldSource) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, DiagramPackage.DIAGRAM_CONNECTION__SOURCE, oldSource, source));
			}
		}
		return source;
	}

	/**
	 * Returns the field without resolving it, for eGet when resolve is false.
	 */
	public DiagramNode basicGetSource() {
		return source;
	}

	/**
	 * The node's sourceConnections is declared without an opposite, so this setter keeps it in
	 * step; loading a file sets the reference through here too.
	 */
	@Override
	public void setSource(DiagramNode newSource) {
		DiagramNode oldSource = source;
		// Skipping the list update when the node is unchanged keeps the connection at its place in
		// that node's list instead of removing it and appending it again. Example: moving from
		// node A to node B removes it from A's source connections and appends it to B's.
		if (oldSource != newSource) {
			if (oldSource != null)
				oldSource.getSourceConnections().remove(this);
			if (newSource != null)
				newSource.getSourceConnections().add(this);
		}
		// The notice goes out even when the value did not change, then with equal old and new
		// values.
		source = newSource;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DiagramPackage.DIAGRAM_CONNECTION__SOURCE, oldSource, source));
	}

	@Override
	public DiagramNode getTarget() {
		if (target != null && target.eIsProxy()) {
			InternalEObject oldTarget = (InternalEObject) target;
			target = (DiagramNode) eResolveProxy(oldTarget);
			if (target != oldTarget) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, DiagramPackage.DIAGRAM_CONNECTION__TARGET, oldTarget, target));
			}
		}
		return target;
	}

	public DiagramNode basicGetTarget() {
		return target;
	}

	/**
	 * Keeps the node's targetConnections in step, as {@link #setSource(DiagramNode)} does.
	 */
	@Override
	public void setTarget(DiagramNode newTarget) {
		DiagramNode oldTarget = target;
		if (oldTarget != newTarget) {
			if (oldTarget != null)
				oldTarget.getTargetConnections().remove(this);
			if (newTarget != null)
				newTarget.getTargetConnections().add(this);
		}
		target = newTarget;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DiagramPackage.DIAGRAM_CONNECTION__TARGET, oldTarget, target));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DiagramPackage.DIAGRAM_CONNECTION__SOURCE:
				// With resolve false the stored value is returned as is, which may still be a
				// proxy.
				if (resolve) return getSource();
				return basicGetSource();
			case DiagramPackage.DIAGRAM_CONNECTION__TARGET:
				if (resolve) return getTarget();
				return basicGetTarget();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DiagramPackage.DIAGRAM_CONNECTION__SOURCE:
				setSource((DiagramNode) newValue);
				return;
			case DiagramPackage.DIAGRAM_CONNECTION__TARGET:
				setTarget((DiagramNode) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Unsetting goes through the setter with null, so the connection also leaves the old node's
	 * list.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case DiagramPackage.DIAGRAM_CONNECTION__SOURCE:
				setSource((DiagramNode) null);
				return;
			case DiagramPackage.DIAGRAM_CONNECTION__TARGET:
				setTarget((DiagramNode) null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			// Reads the fields directly, so checking never resolves a proxy.
			case DiagramPackage.DIAGRAM_CONNECTION__SOURCE:
				return source != null;
			case DiagramPackage.DIAGRAM_CONNECTION__TARGET:
				return target != null;
		}
		return super.eIsSet(featureID);
	}

} //DiagramConnectionImpl
