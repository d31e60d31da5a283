package com.dradalia.model.tree.impl;

import com.dradalia.model.tree.Preference;
import com.dradalia.model.tree.TreePackage;
import com.dradalia.model.tree.TreePreferencesSet;
import com.dradalia.model.tree.util.UtilityMethods;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Tree Preferences Set</b></em>'. <!-- end-user-doc -->
 *
 * @generated
 */
public class TreePreferencesSetImpl extends TreeElementImpl implements TreePreferencesSet {
	/**
	 * The cached value of the '{@link #getPrefs() <em>Prefs</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected EList<Preference> prefs;

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	protected TreePreferencesSetImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return TreePackage.Literals.TREE_PREFERENCES_SET;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public EList<Preference> getPrefs() {
		if (prefs == null) {
			prefs = new EObjectContainmentEList<Preference>(Preference.class, this, TreePackage.TREE_PREFERENCES_SET__PREFS);
		}
		return prefs;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Preference getIgnoreCase(String name) {
		if (name == null || prefs == null) {
			return null;
		}
		for (Preference pref : prefs) {
			if (name.equalsIgnoreCase(pref.getName())) {
				return pref;
			}
		}
		return null;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Map<String, Preference> getMapIgnoreCase() {
		Map<String, Preference> result = new LinkedHashMap<String, Preference>();
		if (prefs != null) {
			for (Preference pref : prefs) {
				if (pref.getName() != null) {
					result.putIfAbsent(UtilityMethods.fastLowCase(pref.getName()), pref);
				}
			}
		}
		return result;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Preference putIgnoreCase(Preference pref) {
		EList<Preference> list = getPrefs();
		for (int i = 0; i < list.size(); i++) {
			if (pref.getName() != null && pref.getName().equalsIgnoreCase(list.get(i).getName())) {
				return list.set(i, pref);
			}
		}
		list.add(pref);
		return null;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public Preference removeIgnoreCase(String name) {
		Preference pref = getIgnoreCase(name);
		if (pref != null) {
			getPrefs().remove(pref);
		}
		return pref;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case TreePackage.TREE_PREFERENCES_SET__PREFS:
				return ((InternalEList<?>)getPrefs()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case TreePackage.TREE_PREFERENCES_SET__PREFS:
				return getPrefs();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case TreePackage.TREE_PREFERENCES_SET__PREFS:
				getPrefs().clear();
				getPrefs().addAll((Collection<? extends Preference>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case TreePackage.TREE_PREFERENCES_SET__PREFS:
				getPrefs().clear();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case TreePackage.TREE_PREFERENCES_SET__PREFS:
				return prefs != null && !prefs.isEmpty();
		}
		return super.eIsSet(featureID);
	}


} //TreePreferencesSetImpl
