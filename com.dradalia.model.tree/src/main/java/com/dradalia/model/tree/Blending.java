package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Blending</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getBlending()
 * @model
 * @generated
 */
public interface Blending extends EObject {
	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBlending_Name()
	 * @model
	 * @generated
	 */
	String getName();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Blending#getName <em>Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Name</em>' attribute.
	 * @see #getName()
	 * @generated
	 */
	void setName(String value);

	/**
	 * Returns the value of the '<em><b>Description</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Description</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBlending_Description()
	 * @model
	 * @generated
	 */
	String getDescription();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Blending#getDescription <em>Description</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Description</em>' attribute.
	 * @see #getDescription()
	 * @generated
	 */
	void setDescription(String value);

	/**
	 * Returns the value of the '<em><b>Type</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Type</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBlending_Type()
	 * @model
	 * @generated
	 */
	int getType();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Blending#getType <em>Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Type</em>' attribute.
	 * @see #getType()
	 * @generated
	 */
	void setType(int value);

	/**
	 * Returns the value of the '<em><b>Curves Number</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Curves Number</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBlending_CurvesNumber()
	 * @model
	 * @generated
	 */
	int getCurvesNumber();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Blending#getCurvesNumber <em>Curves Number</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Curves Number</em>' attribute.
	 * @see #getCurvesNumber()
	 * @generated
	 */
	void setCurvesNumber(int value);

	/**
	 * Returns the value of the '<em><b>Expressions</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Expressions</em>' attribute list.
	 * @see com.dradalia.model.tree.TreePackage#getBlending_Expressions()
	 * @model
	 * @generated
	 */
	EList<String> getExpressions();

	/**
	 * Returns the value of the '<em><b>Time Parameter</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Time Parameter</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBlending_TimeParameter()
	 * @model
	 * @generated
	 */
	int getTimeParameter();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Blending#getTimeParameter <em>Time Parameter</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Time Parameter</em>' attribute.
	 * @see #getTimeParameter()
	 * @generated
	 */
	void setTimeParameter(int value);

	/**
	 * Returns the value of the '<em><b>Transition Method</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Transition Method</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBlending_TransitionMethod()
	 * @model
	 * @generated
	 */
	int getTransitionMethod();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Blending#getTransitionMethod <em>Transition Method</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Transition Method</em>' attribute.
	 * @see #getTransitionMethod()
	 * @generated
	 */
	void setTransitionMethod(int value);

} // Blending
