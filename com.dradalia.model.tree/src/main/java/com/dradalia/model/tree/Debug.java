package com.dradalia.model.tree;

import org.eclipse.emf.ecore.EObject;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Debug</b></em>'. <!-- end-user-doc -->
 *
 * @see com.dradalia.model.tree.TreePackage#getDebug()
 * @model interface="true"
 * @generated
 */
public interface Debug extends EObject {
	/**
	 * Whether the debugger reports the evaluation steps of this element.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	boolean isDebug();

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @model
	 * @generated NOT
	 */
	void setDebug(boolean value);

} // Debug
