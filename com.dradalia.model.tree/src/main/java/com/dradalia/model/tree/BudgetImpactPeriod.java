package com.dradalia.model.tree;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Budget Impact Period</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPeriod()
 * @model
 * @generated
 */
public interface BudgetImpactPeriod extends EObject {
	/**
	 * Returns the value of the '<em><b>Heading</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Heading</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPeriod_Heading()
	 * @model
	 * @generated
	 */
	String getHeading();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.BudgetImpactPeriod#getHeading <em>Heading</em>}' attribute.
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
	 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPeriod_ExcelName()
	 * @model
	 * @generated
	 */
	String getExcelName();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.BudgetImpactPeriod#getExcelName <em>Excel Name</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Excel Name</em>' attribute.
	 * @see #getExcelName()
	 * @generated
	 */
	void setExcelName(String value);

	/**
	 * Returns the value of the '<em><b>First Stage</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>First Stage</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPeriod_FirstStage()
	 * @model
	 * @generated
	 */
	int getFirstStage();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.BudgetImpactPeriod#getFirstStage <em>First Stage</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>First Stage</em>' attribute.
	 * @see #getFirstStage()
	 * @generated
	 */
	void setFirstStage(int value);

	/**
	 * Returns the value of the '<em><b>Last Stage</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Last Stage</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPeriod_LastStage()
	 * @model
	 * @generated
	 */
	int getLastStage();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.BudgetImpactPeriod#getLastStage <em>Last Stage</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Last Stage</em>' attribute.
	 * @see #getLastStage()
	 * @generated
	 */
	void setLastStage(int value);

} // BudgetImpactPeriod
