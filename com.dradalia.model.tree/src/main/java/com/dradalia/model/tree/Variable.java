package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Variable</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getVariable()
 * @model
 * @generated
 */
public interface Variable extends TreeElement {
	/**
	 * Returns the value of the '<em><b>Show In Tree</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Show In Tree</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getVariable_ShowInTree()
	 * @model
	 * @generated
	 */
	boolean isShowInTree();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Variable#isShowInTree <em>Show In Tree</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Show In Tree</em>' attribute.
	 * @see #isShowInTree()
	 * @generated
	 */
	void setShowInTree(boolean value);

	/**
	 * Returns the value of the '<em><b>Correlations</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Correlations</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getVariable_Correlations()
	 * @model containment="true"
	 * @generated
	 */
	EList<Correlation> getCorrelations();

	/**
	 * Returns the value of the '<em><b>Sensitivity Ranges</b></em>' containment reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Sensitivity Ranges</em>' containment reference list.
	 * @see com.dradalia.model.tree.TreePackage#getVariable_SensitivityRanges()
	 * @model containment="true"
	 * @generated
	 */
	EList<ValueRange> getSensitivityRanges();

	/**
	 * Removes the mirror of the correlation (the partner variable's correlation of the same type that
	 * points back to this variable). This variable's own list is left to the caller.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	void removeCorrelation(Correlation correlation);

} // Variable
