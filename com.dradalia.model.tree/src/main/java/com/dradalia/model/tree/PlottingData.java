package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Plotting Data</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getPlottingData()
 * @model
 * @generated
 */
public interface PlottingData extends EObject {
	/**
	 * Returns the value of the '<em><b>Series</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Series</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getPlottingData_Series()
	 * @model containment="true"
	 * @generated
	 */
	EList<PlottingSeries> getSeries();

	/**
	 * Returns the value of the '<em><b>XScaling</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>XScaling</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPlottingData_XScaling()
	 * @model
	 * @generated
	 */
	String getXScaling();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PlottingData#getXScaling <em>XScaling</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>XScaling</em>' attribute.
	 * @see #getXScaling()
	 * @generated
	 */
	void setXScaling(String value);

	/**
	 * Returns the value of the '<em><b>YScaling</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>YScaling</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getPlottingData_YScaling()
	 * @model
	 * @generated
	 */
	String getYScaling();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.PlottingData#getYScaling <em>YScaling</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>YScaling</em>' attribute.
	 * @see #getYScaling()
	 * @generated
	 */
	void setYScaling(String value);

} // PlottingData
