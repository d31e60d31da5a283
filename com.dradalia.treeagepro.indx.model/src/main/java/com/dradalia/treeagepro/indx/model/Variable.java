package com.dradalia.treeagepro.indx.model;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Variable</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.indx.model.Variable#getName <em>Name</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.Variable#getValue <em>Value</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.Variable#getRange <em>Range</em>}</li>
 * </ul>
 *
 * 
 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getVariable()
 * @model
 * @generated
 */
public interface Variable extends EObject {
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc --> <!-- begin-model-doc --> name = id (variable label) <!-- end-model-doc -->
	 * 
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #setName(String)
	 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getVariable_Name()
	 * @model
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.dradalia.treeagepro.indx.model.Variable#getName <em>Name</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Name</em>' attribute.
	 * @see #getName()
	 * @generated
	 */
	void setName(String value);

	/**
	 * Returns the value of the '<em><b>Value</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc --> <!-- begin-model-doc --> value / label <!-- end-model-doc -->
	 * 
	 * @return the value of the '<em>Value</em>' attribute.
	 * @see #setValue(String)
	 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getVariable_Value()
	 * @model
	 * @generated
	 */
	String getValue();

	/**
	 * Sets the value of the '{@link com.dradalia.treeagepro.indx.model.Variable#getValue
	 * <em>Value</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Value</em>' attribute.
	 * @see #getValue()
	 * @generated
	 */
	void setValue(String value);

	/**
	 * Returns the value of the '<em><b>Range</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc --> <!-- begin-model-doc --> [min, max] <!-- end-model-doc -->
	 * 
	 * @return the value of the '<em>Range</em>' attribute.
	 * @see #setRange(ValueRange)
	 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getVariable_Range()
	 * @model dataType="com.dradalia.treeagepro.indx.model.ValueRange"
	 * @generated
	 */
	ValueRange getRange();

	/**
	 * Sets the value of the '{@link com.dradalia.treeagepro.indx.model.Variable#getRange
	 * <em>Range</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Range</em>' attribute.
	 * @see #getRange()
	 * @generated
	 */
	void setRange(ValueRange value);

} // Variable
