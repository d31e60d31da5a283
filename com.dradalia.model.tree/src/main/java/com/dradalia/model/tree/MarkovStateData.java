package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Markov State Data</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getMarkovStateData()
 * @model
 * @generated
 */
public interface MarkovStateData extends MarkovAnalysisData {
	/**
	 * Returns the value of the '<em><b>Rewards</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Rewards</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getMarkovStateData_Rewards()
	 * @model containment="true"
	 * @generated
	 */
	EList<StateRewards> getRewards();

} // MarkovStateData
