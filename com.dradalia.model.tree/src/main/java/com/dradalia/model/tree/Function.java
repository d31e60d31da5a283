package com.dradalia.model.tree;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Function</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getFunction()
 * @model
 * @generated
 */
public interface Function extends TreeElement {
	/**
	 * Returns the value of the '<em><b>Arguments</b></em>' attribute list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Arguments</em>' attribute list.
	 * @see com.dradalia.model.tree.TreePackage#getFunction_Arguments()
	 * @model
	 * @generated
	 */
	EList<String> getArguments();

	/**
	 * Returns the value of the '<em><b>Body</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Body</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getFunction_Body()
	 * @model
	 * @generated
	 */
	String getBody();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Function#getBody <em>Body</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Body</em>' attribute.
	 * @see #getBody()
	 * @generated
	 */
	void setBody(String value);

	/**
	 * Returns the value of the '<em><b>Show In Tree</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Show In Tree</em>' attribute.
	 * @see com.dradalia.model.tree.TreePackage#getFunction_ShowInTree()
	 * @model
	 * @generated
	 */
	boolean isShowInTree();

	/**
	 * Sets the value of the '{@link com.dradalia.model.tree.Function#isShowInTree <em>Show In Tree</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param value the new value of the '<em>Show In Tree</em>' attribute.
	 * @see #isShowInTree()
	 * @generated
	 */
	void setShowInTree(boolean value);

} // Function
