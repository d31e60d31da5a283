package com.dradalia.model.tree;

import java.util.Map;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Tree Preferences Set</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getTreePreferencesSet()
 * @model
 * @generated
 */
public interface TreePreferencesSet extends TreeElement {
	/**
	 * Returns the value of the '<em><b>Prefs</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Prefs</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getTreePreferencesSet_Prefs()
	 * @model containment="true"
	 * @generated
	 */
	EList<Preference> getPrefs();

	/**
	 * The preference with this name, ignoring case, or <code>null</code>.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	Preference getIgnoreCase(String name);

	/**
	 * The preferences keyed by their lower-case names (the first one wins).
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	Map<String, Preference> getMapIgnoreCase();

	/**
	 * Puts the preference in place of the one with the same name, ignoring case, or adds it.
	 * Returns the replaced preference or <code>null</code>.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	Preference putIgnoreCase(Preference pref);

	/**
	 * Removes the preference with this name, ignoring case; returns it or <code>null</code>.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	Preference removeIgnoreCase(String name);

} // TreePreferencesSet
