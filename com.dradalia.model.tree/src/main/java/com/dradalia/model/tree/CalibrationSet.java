package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Calibration Set</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getCalibrationSet()
 * @model
 * @generated
 */
public interface CalibrationSet extends EObject {
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getCalibrationSet_Name()
	 * @model
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.CalibrationSet#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #getName()
	 * @generated
	 */
	void setName(String value);

	/**
	 * Returns the value of the '<em><b>Inputs</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Inputs</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getCalibrationSet_Inputs()
	 * @model containment="true"
	 * @generated
	 */
	EList<CalibrationInput> getInputs();

	/**
	 * Returns the value of the '<em><b>Targets</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Targets</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getCalibrationSet_Targets()
	 * @model containment="true"
	 * @generated
	 */
	EList<CalibrationTarget> getTargets();

	/**
	 * Returns the value of the '<em><b>Calibration Parameter</b></em>' map.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Calibration Parameter</em>' map.
	 * @see com.dradalia.model.tree.TreePackage#getCalibrationSet_CalibrationParameter()
	 * @model mapType="com.dradalia.model.tree.EStringToStringMapEntry&lt;org.eclipse.emf.ecore.EString, org.eclipse.emf.ecore.EString&gt;"
	 * @generated
	 */
	EMap<String, String> getCalibrationParameter();

} // CalibrationSet
