package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Budget Impact Preferences</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPreferences()
 * @model
 * @generated
 */
public interface BudgetImpactPreferences extends EObject {
	/**
	 * Returns the value of the '<em><b>Microsimulation</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Microsimulation</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPreferences_Microsimulation()
	 * @model
	 * @generated
	 */
	boolean isMicrosimulation();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.BudgetImpactPreferences#isMicrosimulation <em>Microsimulation</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Microsimulation</em>' attribute.
	 * @see #isMicrosimulation()
	 * @generated
	 */
	void setMicrosimulation(boolean value);

	/**
	 * Returns the value of the '<em><b>Microsim Type</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Microsim Type</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPreferences_MicrosimType()
	 * @model
	 * @generated
	 */
	int getMicrosimType();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.BudgetImpactPreferences#getMicrosimType <em>Microsim Type</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Microsim Type</em>' attribute.
	 * @see #getMicrosimType()
	 * @generated
	 */
	void setMicrosimType(int value);

	/**
	 * Returns the value of the '<em><b>Trials</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Trials</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPreferences_Trials()
	 * @model
	 * @generated
	 */
	int getTrials();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.BudgetImpactPreferences#getTrials <em>Trials</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Trials</em>' attribute.
	 * @see #getTrials()
	 * @generated
	 */
	void setTrials(int value);

	/**
	 * Returns the value of the '<em><b>Samples</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Samples</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPreferences_Samples()
	 * @model
	 * @generated
	 */
	int getSamples();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.BudgetImpactPreferences#getSamples <em>Samples</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Samples</em>' attribute.
	 * @see #getSamples()
	 * @generated
	 */
	void setSamples(int value);

	/**
	 * Returns the value of the '<em><b>Periods</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Periods</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPreferences_Periods()
	 * @model containment="true"
	 * @generated
	 */
	EList<BudgetImpactPeriod> getPeriods();

	/**
	 * Returns the value of the '<em><b>Payoffs</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Payoffs</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getBudgetImpactPreferences_Payoffs()
	 * @model containment="true"
	 * @generated
	 */
	EList<BudgetImpactPayoff> getPayoffs();

} // BudgetImpactPreferences
