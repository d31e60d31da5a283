/*
 * Holds one HashMap attribute with a null default, read and written through getMap and setMap or
 * reflectively through the PROPERTIES__MAP feature ID. setMap fires a SET notification when
 * listeners exist. The map's entries are not modeled, so putting entries into the stored map
 * notifies no one.
 */
package com.dradalia.treeagepro.diagram.viewmodel.impl;

import com.dradalia.treeagepro.diagram.viewmodel.Properties;
import com.dradalia.treeagepro.diagram.viewmodel.ViewPackage;

import java.util.HashMap;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class PropertiesImpl extends EObjectImpl implements Properties {

	protected static final HashMap MAP_EDEFAULT = null;

	protected HashMap map;

	protected PropertiesImpl() {
		super();
		map = MAP_EDEFAULT;

	}

	@Override
	protected EClass eStaticClass() {
		return ViewPackage.eINSTANCE.getProperties();
	}

	public HashMap getMap() {
		return map;
	}

	public void setMap(HashMap newMap) {
		HashMap oldMap = map;
		map = newMap;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					ViewPackage.PROPERTIES__MAP, oldMap, map));

	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ViewPackage.PROPERTIES__MAP:
			return getMap();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ViewPackage.PROPERTIES__MAP:
			setMap((HashMap) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ViewPackage.PROPERTIES__MAP:
			setMap(MAP_EDEFAULT);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ViewPackage.PROPERTIES__MAP:
			// Because the default is null, any non-null map counts as set, even an empty one.
			return MAP_EDEFAULT == null ? map != null : !MAP_EDEFAULT
					.equals(map);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		// Appends the map's own toString, for example " (map: {})" for an empty map.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (map: ");
		result.append(map);
		result.append(')');
		return result.toString();
	}

}
