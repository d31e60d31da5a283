package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>DESTransition Data</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getDESTransitionData()
 * @model
 * @generated
 */
public interface DESTransitionData extends MarkovAnalysisData {
	/**
	 * Returns the value of the '<em><b>Rewards</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Rewards</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getDESTransitionData_Rewards()
	 * @model containment="true"
	 * @generated
	 */
	EList<StateRewards> getRewards();

} // DESTransitionData
