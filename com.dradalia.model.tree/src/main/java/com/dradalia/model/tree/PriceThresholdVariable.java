package com.dradalia.model.tree;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Price Threshold Variable</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getPriceThresholdVariable()
 * @model
 * @generated
 */
public interface PriceThresholdVariable extends EObject {
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPriceThresholdVariable_Name()
	 * @model
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PriceThresholdVariable#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #getName()
	 * @generated
	 */
	void setName(String value);

	/**
	 * Returns the value of the '<em><b>Low Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Low Value</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPriceThresholdVariable_LowValue()
	 * @model
	 * @generated
	 */
	String getLowValue();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PriceThresholdVariable#getLowValue <em>Low Value</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Low Value</em>' attribute.
	 * @see #getLowValue()
	 * @generated
	 */
	void setLowValue(String value);

	/**
	 * Returns the value of the '<em><b>High Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>High Value</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPriceThresholdVariable_HighValue()
	 * @model
	 * @generated
	 */
	String getHighValue();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PriceThresholdVariable#getHighValue <em>High Value</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>High Value</em>' attribute.
	 * @see #getHighValue()
	 * @generated
	 */
	void setHighValue(String value);

	/**
	 * Returns the value of the '<em><b>Start Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Start Value</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPriceThresholdVariable_StartValue()
	 * @model
	 * @generated
	 */
	String getStartValue();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PriceThresholdVariable#getStartValue <em>Start Value</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Start Value</em>' attribute.
	 * @see #getStartValue()
	 * @generated
	 */
	void setStartValue(String value);

} // PriceThresholdVariable
