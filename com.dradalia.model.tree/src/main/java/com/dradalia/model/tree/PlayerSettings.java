package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Player Settings</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getPlayerSettings()
 * @model
 * @generated
 */
public interface PlayerSettings extends EObject {
	/**
	 * Returns the value of the '<em><b>Mode</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Mode</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPlayerSettings_Mode()
	 * @model
	 * @generated
	 */
	PlayerMode getMode();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PlayerSettings#getMode <em>Mode</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Mode</em>' attribute.
	 * @see #getMode()
	 * @generated
	 */
	void setMode(PlayerMode value);

	/**
	 * Returns the value of the '<em><b>Editor Password</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Editor Password</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPlayerSettings_EditorPassword()
	 * @model
	 * @generated
	 */
	String getEditorPassword();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PlayerSettings#getEditorPassword <em>Editor Password</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Editor Password</em>' attribute.
	 * @see #getEditorPassword()
	 * @generated
	 */
	void setEditorPassword(String value);

	/**
	 * Returns the value of the '<em><b>Editor Enabled</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Editor Enabled</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPlayerSettings_EditorEnabled()
	 * @model
	 * @generated
	 */
	boolean isEditorEnabled();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PlayerSettings#isEditorEnabled <em>Editor Enabled</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Editor Enabled</em>' attribute.
	 * @see #isEditorEnabled()
	 * @generated
	 */
	void setEditorEnabled(boolean value);

	/**
	 * Returns the value of the '<em><b>Assignable Variables</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Assignable Variables</em>' attribute list.
	 * @see com.dradalia.model.tree.TreePackage#getPlayerSettings_AssignableVariables()
	 * @model
	 * @generated
	 */
	EList<String> getAssignableVariables();

	/**
	 * Returns the value of the '<em><b>Stored Analysis</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Stored Analysis</em>' attribute list.
	 * @see com.dradalia.model.tree.TreePackage#getPlayerSettings_StoredAnalysis()
	 * @model
	 * @generated
	 */
	EList<String> getStoredAnalysis();

} // PlayerSettings
