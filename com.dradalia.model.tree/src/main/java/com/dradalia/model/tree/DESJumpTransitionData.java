package com.dradalia.model.tree;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>DESJump Transition Data</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getDESJumpTransitionData()
 * @model
 * @generated
 */
public interface DESJumpTransitionData extends DESTransitionData {
	/**
	 * Returns the value of the '<em><b>DESJump State</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>DESJump State</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getDESJumpTransitionData_DESJumpState()
	 * @model
	 * @generated
	 */
	String getDESJumpState();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.DESJumpTransitionData#getDESJumpState <em>DESJump State</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>DESJump State</em>' attribute.
	 * @see #getDESJumpState()
	 * @generated
	 */
	void setDESJumpState(String value);

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	String getDESJumpStateTrimmed();

} // DESJumpTransitionData
