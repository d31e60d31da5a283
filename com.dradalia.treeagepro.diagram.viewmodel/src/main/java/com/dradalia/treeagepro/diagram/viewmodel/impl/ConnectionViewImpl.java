/*
 * Stores the state of one connection view and exposes the same fields through typed accessors and
 * through EMF's reflective eGet, eSet, eUnset and eIsSet, which dispatch on ViewPackage feature
 * IDs. Each setter swaps the field and, only when listeners are attached, sends a SET notification
 * carrying the old and new values. Reference getters resolve proxies on access and write the
 * resolved object back into the field, while the basicGet variants return the raw field. The
 * bendpoint list is created on first access.
 */
package com.dradalia.treeagepro.diagram.viewmodel.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;
import com.dradalia.treeagepro.diagram.viewmodel.ConnectionView;
import com.dradalia.treeagepro.diagram.viewmodel.NodeView;
import com.dradalia.treeagepro.diagram.viewmodel.ViewFactory;
import com.dradalia.treeagepro.diagram.viewmodel.ViewPackage;

import java.util.Collection;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;

public class ConnectionViewImpl extends EObjectImpl implements ConnectionView {

	/**
	 * Built once by the static block below; eIsSet compares the current location against it to
	 * decide whether the location counts as set.
	 */
	protected static final Point COMMENT_LOCATION_EDEFAULT;

	protected Point commentLocation;

	protected NodeView source;

	protected NodeView target;

	/**
	 * Stays null until getBendpoints first runs; eIsSet treats null the same as an empty list.
	 */
	protected EList<Point> bendpoints;

	protected DiagramConnection connection;

	static {
		// Runs when the class loads and reads both ViewFactory.eINSTANCE and
		// ViewPackage.eINSTANCE, so those are initialized before any connection view exists; the
		// factory's string conversion for the point data type turns the literal into a Point.
		COMMENT_LOCATION_EDEFAULT = (Point) ViewFactory.eINSTANCE
				.createFromString(ViewPackage.eINSTANCE.getPoint(), "0,0");

	}

	protected ConnectionViewImpl() {
		super();
		// Starts each instance at the default, so eIsSet reports the location as unset until a
		// different point is set.
		commentLocation = COMMENT_LOCATION_EDEFAULT;

	}

	@Override
	protected EClass eStaticClass() {
		return ViewPackage.eINSTANCE.getConnectionView();
	}

	public Point getCommentLocation() {
		return commentLocation;
	}

	/**
	 * Keeps the given Point object itself rather than a copy.
	 */
	public void setCommentLocation(Point newCommentLocation) {
		Point oldCommentLocation = commentLocation;
		commentLocation = newCommentLocation;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					ViewPackage.CONNECTION_VIEW__COMMENT_LOCATION,
					oldCommentLocation, commentLocation));

	}

	public NodeView getSource() {
		// eResolveProxy loads the referenced node view through the resource set and returns the
		// proxy unchanged if loading fails; in that case the field is left as is and no RESOLVE
		// notification is sent.
		if (source != null && source.eIsProxy()) {
			InternalEObject oldSource = (InternalEObject) source;
			source = (NodeView) eResolveProxy(oldSource);
			if (source != oldSource)
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							ViewPackage.CONNECTION_VIEW__SOURCE, oldSource,
							source));
		}
		return source;
	}

	/**
	 * Returns the field without resolving, so callers may receive an unresolved proxy; eGet uses
	 * this when resolve is false.
	 */
	public NodeView basicGetSource() {
		return source;
	}

	public void setSource(NodeView newSource) {
		NodeView oldSource = source;
		source = newSource;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					ViewPackage.CONNECTION_VIEW__SOURCE, oldSource, source));

	}

	public NodeView getTarget() {
		if (target != null && target.eIsProxy()) {
			InternalEObject oldTarget = (InternalEObject) target;
			target = (NodeView) eResolveProxy(oldTarget);
			if (target != oldTarget)
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							ViewPackage.CONNECTION_VIEW__TARGET, oldTarget,
							target));
		}
		return target;
	}

	public NodeView basicGetTarget() {
		return target;
	}

	public void setTarget(NodeView newTarget) {
		NodeView oldTarget = target;
		target = newTarget;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					ViewPackage.CONNECTION_VIEW__TARGET, oldTarget, target));

	}

	public EList<Point> getBendpoints() {
		if (bendpoints == null) {
			// The list is a unique data-type list, so adding a point equal to one already present
			// is ignored: a second bendpoint at (10,20) cannot be kept. Changes to the list notify
			// under the bendpoints feature ID.
			bendpoints = new EDataTypeUniqueEList<Point>(Point.class, this,
					ViewPackage.CONNECTION_VIEW__BENDPOINTS);
		}
		return bendpoints;
	}

	public DiagramConnection getConnection() {
		if (connection != null && connection.eIsProxy()) {
			InternalEObject oldConnection = (InternalEObject) connection;
			connection = (DiagramConnection) eResolveProxy(oldConnection);
			if (connection != oldConnection)
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							ViewPackage.CONNECTION_VIEW__CONNECTION,
							oldConnection, connection));
		}
		return connection;
	}

	public DiagramConnection basicGetConnection() {
		return connection;
	}

	public void setConnection(DiagramConnection newConnection) {
		DiagramConnection oldConnection = connection;
		connection = newConnection;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					ViewPackage.CONNECTION_VIEW__CONNECTION, oldConnection,
					connection));

	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ViewPackage.CONNECTION_VIEW__COMMENT_LOCATION:
			return getCommentLocation();
		case ViewPackage.CONNECTION_VIEW__SOURCE:
			// The resolve flag picks between the proxy-resolving getter and the raw field.
			if (resolve)
				return getSource();
			return basicGetSource();
		case ViewPackage.CONNECTION_VIEW__TARGET:
			if (resolve)
				return getTarget();
			return basicGetTarget();
		case ViewPackage.CONNECTION_VIEW__BENDPOINTS:
			return getBendpoints();
		case ViewPackage.CONNECTION_VIEW__CONNECTION:
			if (resolve)
				return getConnection();
			return basicGetConnection();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ViewPackage.CONNECTION_VIEW__COMMENT_LOCATION:
			setCommentLocation((Point) newValue);
			return;
		case ViewPackage.CONNECTION_VIEW__SOURCE:
			setSource((NodeView) newValue);
			return;
		case ViewPackage.CONNECTION_VIEW__TARGET:
			setTarget((NodeView) newValue);
			return;
		// Replaces the whole list: it is cleared first, then every element of the given collection
		// is added, and that collection must hold Points. Duplicates in the collection are dropped
		// by the unique list.
		case ViewPackage.CONNECTION_VIEW__BENDPOINTS:
			getBendpoints().clear();
			getBendpoints().addAll((Collection<? extends Point>) newValue);
			return;
		case ViewPackage.CONNECTION_VIEW__CONNECTION:
			setConnection((DiagramConnection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ViewPackage.CONNECTION_VIEW__COMMENT_LOCATION:
			setCommentLocation(COMMENT_LOCATION_EDEFAULT);
			return;
		case ViewPackage.CONNECTION_VIEW__SOURCE:
			setSource((NodeView) null);
			return;
		case ViewPackage.CONNECTION_VIEW__TARGET:
			setTarget((NodeView) null);
			return;
		case ViewPackage.CONNECTION_VIEW__BENDPOINTS:
			getBendpoints().clear();
			return;
		case ViewPackage.CONNECTION_VIEW__CONNECTION:
			setConnection((DiagramConnection) null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		// A location counts as set only if equals says it differs from the default, so setting it
		// back to an equal point makes it unset again; unsetting restores the default instead of
		// null.
		case ViewPackage.CONNECTION_VIEW__COMMENT_LOCATION:
			return COMMENT_LOCATION_EDEFAULT == null ? commentLocation != null
					: !COMMENT_LOCATION_EDEFAULT.equals(commentLocation);
		case ViewPackage.CONNECTION_VIEW__SOURCE:
			return source != null;
		case ViewPackage.CONNECTION_VIEW__TARGET:
			return target != null;
		case ViewPackage.CONNECTION_VIEW__BENDPOINTS:
			// Checks the field before calling getBendpoints, so asking about an untouched
			// connection does not create the list; an empty list is reported as unset.
			return bendpoints != null && !bendpoints.isEmpty();
		case ViewPackage.CONNECTION_VIEW__CONNECTION:
			return connection != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the base description. Otherwise both attributes are appended and the
		// references are left out, giving "bendpoints: null" when no list has been created yet.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (commentLocation: ");
		result.append(commentLocation);
		result.append(", bendpoints: ");
		result.append(bendpoints);
		result.append(')');
		return result.toString();
	}

}
