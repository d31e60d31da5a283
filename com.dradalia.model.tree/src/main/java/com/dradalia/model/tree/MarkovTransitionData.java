package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Markov Transition Data</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getMarkovTransitionData()
 * @model
 * @generated
 */
public interface MarkovTransitionData extends MarkovAnalysisData {
	/**
	 * Returns the value of the '<em><b>Rewards</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Rewards</em>' containment reference list.
	 * @see #isSetRewards()
	 * @see #unsetRewards()
	 * @see com.dradalia.model.tree.TreePackage#getMarkovTransitionData_Rewards()
	 * @model containment="true" unsettable="true"
	 * @generated
	 */
	EList<TransitionReward> getRewards();

	/**
	 * Unsets the value of the '{@link com.dradalia.model.tree.MarkovTransitionData#getRewards <em>Rewards</em>}' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	void unsetRewards();

	/**
	 * Returns whether the value of the '{@link com.dradalia.model.tree.MarkovTransitionData#getRewards <em>Rewards</em>}' containment reference list is set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	boolean isSetRewards();

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	EList<TransitionReward> getRewardsOrNull();

} // MarkovTransitionData
