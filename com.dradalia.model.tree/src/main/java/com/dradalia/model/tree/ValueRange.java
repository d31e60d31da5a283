package com.dradalia.model.tree;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Value Range</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getValueRange()
 * @model
 * @generated
 */
public interface ValueRange extends EObject {
	/**
	 * Returns the value of the '<em><b>Low Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Low Value</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getValueRange_LowValue()
	 * @model
	 * @generated
	 */
	double getLowValue();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.ValueRange#getLowValue <em>Low Value</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Low Value</em>' attribute.
	 * @see #getLowValue()
	 * @generated
	 */
	void setLowValue(double value);

	/**
	 * Returns the value of the '<em><b>High Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>High Value</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getValueRange_HighValue()
	 * @model
	 * @generated
	 */
	double getHighValue();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.ValueRange#getHighValue <em>High Value</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>High Value</em>' attribute.
	 * @see #getHighValue()
	 * @generated
	 */
	void setHighValue(double value);

	/**
	 * Returns the value of the '<em><b>Intervals</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Intervals</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getValueRange_Intervals()
	 * @model
	 * @generated
	 */
	short getIntervals();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.ValueRange#getIntervals <em>Intervals</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Intervals</em>' attribute.
	 * @see #getIntervals()
	 * @generated
	 */
	void setIntervals(short value);

	/**
	 * Returns the value of the '<em><b>Type</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Type</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getValueRange_Type()
	 * @model
	 * @generated
	 */
	RangeType getType();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.ValueRange#getType <em>Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Type</em>' attribute.
	 * @see #getType()
	 * @generated
	 */
	void setType(RangeType value);

} // ValueRange
