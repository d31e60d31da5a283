package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>State Rewards</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getStateRewards()
 * @model
 * @generated
 */
public interface StateRewards extends EObject {
	/**
	 * Returns the value of the '<em><b>Set</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Set</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getStateRewards_Set()
	 * @model
	 * @generated
	 */
	int getSet();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.StateRewards#getSet <em>Set</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Set</em>' attribute.
	 * @see #getSet()
	 * @generated
	 */
	void setSet(int value);

	/**
	 * Returns the value of the '<em><b>Init</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Init</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getStateRewards_Init()
	 * @model containment="true"
	 * @generated
	 */
	StateReward getInit();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.StateRewards#getInit <em>Init</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Init</em>' containment reference.
	 * @see #getInit()
	 * @generated
	 */
	void setInit(StateReward value);

	/**
	 * Returns the value of the '<em><b>Incr</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Incr</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getStateRewards_Incr()
	 * @model containment="true"
	 * @generated
	 */
	StateReward getIncr();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.StateRewards#getIncr <em>Incr</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Incr</em>' containment reference.
	 * @see #getIncr()
	 * @generated
	 */
	void setIncr(StateReward value);

	/**
	 * Returns the value of the '<em><b>Final</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Final</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getStateRewards_Final()
	 * @model containment="true"
	 * @generated
	 */
	StateReward getFinal();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.StateRewards#getFinal <em>Final</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Final</em>' containment reference.
	 * @see #getFinal()
	 * @generated
	 */
	void setFinal(StateReward value);

	/**
	 * Returns the value of the '<em><b>Rate</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Rate</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getStateRewards_Rate()
	 * @model containment="true"
	 * @generated
	 */
	StateReward getRate();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.StateRewards#getRate <em>Rate</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Rate</em>' containment reference.
	 * @see #getRate()
	 * @generated
	 */
	void setRate(StateReward value);

	/**
	 * Returns the value of the '<em><b>Fixed</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Fixed</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getStateRewards_Fixed()
	 * @model containment="true"
	 * @generated
	 */
	StateReward getFixed();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.StateRewards#getFixed <em>Fixed</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Fixed</em>' containment reference.
	 * @see #getFixed()
	 * @generated
	 */
	void setFixed(StateReward value);

	/**
	 * Returns the value of the '<em><b>Startup</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Startup</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getStateRewards_Startup()
	 * @model containment="true"
	 * @generated
	 */
	StateReward getStartup();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.StateRewards#getStartup <em>Startup</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Startup</em>' containment reference.
	 * @see #getStartup()
	 * @generated
	 */
	void setStartup(StateReward value);

	/**
	 * Returns the value of the '<em><b>Exit</b></em>' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Exit</em>' containment reference.
	 * @see com.dradalia.model.tree.TreePackage#getStateRewards_Exit()
	 * @model containment="true"
	 * @generated
	 */
	StateReward getExit();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.StateRewards#getExit <em>Exit</em>}' containment reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Exit</em>' containment reference.
	 * @see #getExit()
	 * @generated
	 */
	void setExit(StateReward value);

	/**
	 * Returns the value of the '<em><b>Time Array</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Time Array</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getStateRewards_TimeArray()
	 * @model containment="true"
	 * @generated
	 */
	EList<ArrayRow> getTimeArray();

	/**
	 * Returns the value of the '<em><b>Event Array</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Event Array</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getStateRewards_EventArray()
	 * @model containment="true"
	 * @generated
	 */
	EList<ArrayRow> getEventArray();

	/**
	 * The init reward, created empty first when missing.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	StateReward getInitOrAdd();

	/**
	 * The incr reward, created empty first when missing.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	StateReward getIncrOrAdd();

	/**
	 * The final reward, created empty first when missing.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	StateReward getFinalOrAdd();

	/**
	 * The rate reward, created empty first when missing.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	StateReward getRateOrAdd();

	/**
	 * The fixed reward, created empty first when missing.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	StateReward getFixedOrAdd();

	/**
	 * The startup reward, created empty first when missing.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	StateReward getStartupOrAdd();

	/**
	 * The exit reward, created empty first when missing.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	StateReward getExitOrAdd();

} // StateRewards
