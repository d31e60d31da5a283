package com.dradalia.model.tree;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Budget Impact Payoff</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPayoff()
 * @model
 * @generated
 */
public interface BudgetImpactPayoff extends EObject {
	/**
	 * Returns the value of the '<em><b>Heading</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Heading</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPayoff_Heading()
	 * @model
	 * @generated
	 */
	String getHeading();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.BudgetImpactPayoff#getHeading <em>Heading</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Heading</em>' attribute.
	 * @see #getHeading()
	 * @generated
	 */
	void setHeading(String value);

	/**
	 * Returns the value of the '<em><b>Excel Name</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Excel Name</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPayoff_ExcelName()
	 * @model
	 * @generated
	 */
	String getExcelName();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.BudgetImpactPayoff#getExcelName <em>Excel Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Excel Name</em>' attribute.
	 * @see #getExcelName()
	 * @generated
	 */
	void setExcelName(String value);

	/**
	 * Returns the value of the '<em><b>Payoff Set</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Payoff Set</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPayoff_PayoffSet()
	 * @model
	 * @generated
	 */
	int getPayoffSet();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.BudgetImpactPayoff#getPayoffSet <em>Payoff Set</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Payoff Set</em>' attribute.
	 * @see #getPayoffSet()
	 * @generated
	 */
	void setPayoffSet(int value);

} // BudgetImpactPayoff
