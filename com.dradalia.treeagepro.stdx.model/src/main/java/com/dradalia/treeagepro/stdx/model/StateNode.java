package com.dradalia.treeagepro.stdx.model;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>State Node</b></em>'. The
 * id is the state's number as text ("1".."n"); callers sort states by parsing it. <!--
 * end-user-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.stdx.model.StateNode#getId <em>Id</em>}</li>
 * </ul>
 * 
 * @see com.dradalia.treeagepro.stdx.model.StdxPackage#getStateNode()
 * @model
 * @generated
 */
public interface StateNode extends DiagramNode {
	/**
	 * Returns the value of the '<em><b>Id</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc -->
	 * 
	 * @return the value of the '<em>Id</em>' attribute.
	 * @see #setId(String)
	 * @see com.dradalia.treeagepro.stdx.model.StdxPackage#getStateNode_Id()
	 * @model
	 * @generated
	 */
	String getId();

	/**
	 * Sets the value of the '{@link com.dradalia.treeagepro.stdx.model.StateNode#getId <em>Id</em>}'
	 * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value the new value of the '<em>Id</em>' attribute.
	 * @see #getId()
	 * @generated
	 */
	void setId(String value);

} // StateNode
