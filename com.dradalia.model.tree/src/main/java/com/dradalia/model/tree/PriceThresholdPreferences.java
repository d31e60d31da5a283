package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Price Threshold Preferences</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getPriceThresholdPreferences()
 * @model
 * @generated
 */
public interface PriceThresholdPreferences extends EObject {
	/**
	 * Returns the value of the '<em><b>Analysis Type</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Analysis Type</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPriceThresholdPreferences_AnalysisType()
	 * @model
	 * @generated
	 */
	int getAnalysisType();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PriceThresholdPreferences#getAnalysisType <em>Analysis Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Analysis Type</em>' attribute.
	 * @see #getAnalysisType()
	 * @generated
	 */
	void setAnalysisType(int value);

	/**
	 * Returns the value of the '<em><b>Strategy1</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Strategy1</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPriceThresholdPreferences_Strategy1()
	 * @model
	 * @generated
	 */
	String getStrategy1();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PriceThresholdPreferences#getStrategy1 <em>Strategy1</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Strategy1</em>' attribute.
	 * @see #getStrategy1()
	 * @generated
	 */
	void setStrategy1(String value);

	/**
	 * Returns the value of the '<em><b>Strategy2</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Strategy2</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPriceThresholdPreferences_Strategy2()
	 * @model
	 * @generated
	 */
	String getStrategy2();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PriceThresholdPreferences#getStrategy2 <em>Strategy2</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Strategy2</em>' attribute.
	 * @see #getStrategy2()
	 * @generated
	 */
	void setStrategy2(String value);

	/**
	 * Returns the value of the '<em><b>Active Variable</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Active Variable</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPriceThresholdPreferences_ActiveVariable()
	 * @model
	 * @generated
	 */
	String getActiveVariable();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PriceThresholdPreferences#getActiveVariable <em>Active Variable</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Active Variable</em>' attribute.
	 * @see #getActiveVariable()
	 * @generated
	 */
	void setActiveVariable(String value);

	/**
	 * Returns the value of the '<em><b>Variables</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Variables</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getPriceThresholdPreferences_Variables()
	 * @model containment="true"
	 * @generated
	 */
	EList<PriceThresholdVariable> getVariables();

	/**
	 * Returns the value of the '<em><b>Variable Sets</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Variable Sets</em>' attribute list.
	 * @see com.dradalia.model.tree.TreePackage#getPriceThresholdPreferences_VariableSets()
	 * @model
	 * @generated
	 */
	EList<String> getVariableSets();

	/**
	 * Returns the value of the '<em><b>WTPList</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>WTPList</em>' attribute list.
	 * @see com.dradalia.model.tree.TreePackage#getPriceThresholdPreferences_WTPList()
	 * @model
	 * @generated
	 */
	EList<String> getWTPList();

} // PriceThresholdPreferences
