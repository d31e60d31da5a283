package com.dradalia.treeagepro.indx.model;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramNode;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Influence Node</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.indx.model.InfluenceNode#getType <em>Type</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.InfluenceNode#getVariable <em>Variable</em>}</li>
 * <li>{@link com.dradalia.treeagepro.indx.model.InfluenceNode#getBranches <em>Branches</em>}</li>
 * </ul>
 *
 * 
 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getInfluenceNode()
 * @model
 * @generated
 */
public interface InfluenceNode extends DiagramNode {
	/**
	 * Returns the value of the '<em><b>Type</b></em>' attribute. <!-- begin-user-doc --> <!--
	 * end-user-doc --> <!-- begin-model-doc --> the type of this node in [chance, decision,
	 * deterministic, value] <!-- end-model-doc -->
	 * 
	 * @return the value of the '<em>Type</em>' attribute.
	 * @see com.dradalia.treeagepro.indx.model.InfluenceNodeType
	 * @see #setType(InfluenceNodeType)
	 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getInfluenceNode_Type()
	 * @model
	 * @generated
	 */
	InfluenceNodeType getType();

	/**
	 * Sets the value of the '{@link com.dradalia.treeagepro.indx.model.InfluenceNode#getType
	 * <em>Type</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Type</em>' attribute.
	 * @see com.dradalia.treeagepro.indx.model.InfluenceNodeType
	 * @see #getType()
	 * @generated
	 */
	void setType(InfluenceNodeType value);

	/**
	 * Returns the value of the '<em><b>Variable</b></em>' containment reference. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Variable</em>' containment reference.
	 * @see #setVariable(Variable)
	 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getInfluenceNode_Variable()
	 * @model containment="true"
	 * @generated
	 */
	Variable getVariable();

	/**
	 * Sets the value of the '{@link com.dradalia.treeagepro.indx.model.InfluenceNode#getVariable
	 * <em>Variable</em>}' containment reference. <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @param value
	 *            the new value of the '<em>Variable</em>' containment reference.
	 * @see #getVariable()
	 * @generated
	 */
	void setVariable(Variable value);

	/**
	 * Returns the value of the '<em><b>Branches</b></em>' containment reference list. The list
	 * contents are of type {@link com.dradalia.treeagepro.indx.model.Branch}. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Branches</em>' containment reference list.
	 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getInfluenceNode_Branches()
	 * @model containment="true"
	 * @generated
	 */
	EList<Branch> getBranches();

} // InfluenceNode
