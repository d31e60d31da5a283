package com.dradalia.model.tree;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Markov Non Absorbing State Data</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getMarkovNonAbsorbingStateData()
 * @model
 * @generated
 */
public interface MarkovNonAbsorbingStateData extends MarkovStateData {
	/**
	 * Returns the value of the '<em><b>Tunnel Max Temp States</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Tunnel Max Temp States</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getMarkovNonAbsorbingStateData_TunnelMaxTempStates()
	 * @model
	 * @generated
	 */
	int getTunnelMaxTempStates();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.MarkovNonAbsorbingStateData#getTunnelMaxTempStates <em>Tunnel Max Temp States</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Tunnel Max Temp States</em>' attribute.
	 * @see #getTunnelMaxTempStates()
	 * @generated
	 */
	void setTunnelMaxTempStates(int value);

	/**
	 * Returns the value of the '<em><b>Temp States Calc Initial Probs</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Temp States Calc Initial Probs</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getMarkovNonAbsorbingStateData_TempStatesCalcInitialProbs()
	 * @model
	 * @generated
	 */
	boolean isTempStatesCalcInitialProbs();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.MarkovNonAbsorbingStateData#isTempStatesCalcInitialProbs <em>Temp States Calc Initial Probs</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Temp States Calc Initial Probs</em>' attribute.
	 * @see #isTempStatesCalcInitialProbs()
	 * @generated
	 */
	void setTempStatesCalcInitialProbs(boolean value);

} // MarkovNonAbsorbingStateData
