package com.dradalia.treeagepro.stdx.model;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Container</b></em>' of a
 * state-transition diagram. The states counter is the number used to name the next new state.
 * <!-- end-user-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.stdx.model.StdxContainer#getStatesCounter <em>States Counter</em>}</li>
 * </ul>
 * 
 * @see com.dradalia.treeagepro.stdx.model.StdxPackage#getStdxContainer()
 * @model
 * @generated
 */
public interface StdxContainer extends DiagramContainer {
	/**
	 * Returns the value of the '<em><b>States Counter</b></em>' attribute. <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>States Counter</em>' attribute.
	 * @see #setStatesCounter(int)
	 * @see com.dradalia.treeagepro.stdx.model.StdxPackage#getStdxContainer_StatesCounter()
	 * @model
	 * @generated
	 */
	int getStatesCounter();

	/**
	 * Sets the value of the '{@link com.dradalia.treeagepro.stdx.model.StdxContainer#getStatesCounter
	 * <em>States Counter</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value the new value of the '<em>States Counter</em>' attribute.
	 * @see #getStatesCounter()
	 * @generated
	 */
	void setStatesCounter(int value);

} // StdxContainer
