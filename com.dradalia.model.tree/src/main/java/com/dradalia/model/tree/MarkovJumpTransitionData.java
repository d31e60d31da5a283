package com.dradalia.model.tree;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Markov Jump Transition Data</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getMarkovJumpTransitionData()
 * @model
 * @generated
 */
public interface MarkovJumpTransitionData extends MarkovTransitionData {
	/**
	 * Returns the value of the '<em><b>Markov Jump State</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Markov Jump State</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getMarkovJumpTransitionData_MarkovJumpState()
	 * @model
	 * @generated
	 */
	String getMarkovJumpState();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.MarkovJumpTransitionData#getMarkovJumpState <em>Markov Jump State</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Markov Jump State</em>' attribute.
	 * @see #getMarkovJumpState()
	 * @generated
	 */
	void setMarkovJumpState(String value);

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	String getMarkovJumpStateTrimmed();

} // MarkovJumpTransitionData
