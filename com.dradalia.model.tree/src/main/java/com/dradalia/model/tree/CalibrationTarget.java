package com.dradalia.model.tree;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Calibration Target</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getCalibrationTarget()
 * @model
 * @generated
 */
public interface CalibrationTarget extends EObject {
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getCalibrationTarget_Name()
	 * @model
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.CalibrationTarget#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #getName()
	 * @generated
	 */
	void setName(String value);

	/**
	 * Returns the value of the '<em><b>Enabled</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Enabled</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getCalibrationTarget_Enabled()
	 * @model
	 * @generated
	 */
	boolean isEnabled();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.CalibrationTarget#isEnabled <em>Enabled</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Enabled</em>' attribute.
	 * @see #isEnabled()
	 * @generated
	 */
	void setEnabled(boolean value);

	/**
	 * Returns the value of the '<em><b>Strategy Index</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Strategy Index</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getCalibrationTarget_StrategyIndex()
	 * @model
	 * @generated
	 */
	int getStrategyIndex();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.CalibrationTarget#getStrategyIndex <em>Strategy Index</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Strategy Index</em>' attribute.
	 * @see #getStrategyIndex()
	 * @generated
	 */
	void setStrategyIndex(int value);

	/**
	 * Returns the value of the '<em><b>Target Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Target Value</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getCalibrationTarget_TargetValue()
	 * @model
	 * @generated
	 */
	String getTargetValue();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.CalibrationTarget#getTargetValue <em>Target Value</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Target Value</em>' attribute.
	 * @see #getTargetValue()
	 * @generated
	 */
	void setTargetValue(String value);

	/**
	 * Returns the value of the '<em><b>Type</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Type</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getCalibrationTarget_Type()
	 * @model
	 * @generated
	 */
	String getType();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.CalibrationTarget#getType <em>Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Type</em>' attribute.
	 * @see #getType()
	 * @generated
	 */
	void setType(String value);

	/**
	 * Returns the value of the '<em><b>Weigth</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Weigth</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getCalibrationTarget_Weigth()
	 * @model
	 * @generated
	 */
	String getWeigth();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.CalibrationTarget#getWeigth <em>Weigth</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Weigth</em>' attribute.
	 * @see #getWeigth()
	 * @generated
	 */
	void setWeigth(String value);

} // CalibrationTarget
