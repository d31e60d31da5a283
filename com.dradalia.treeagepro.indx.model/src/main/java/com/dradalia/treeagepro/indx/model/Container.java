package com.dradalia.treeagepro.indx.model;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramContainer;

import org.eclipse.emf.common.util.EList;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Container</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are supported:
 * <ul>
 * <li>{@link com.dradalia.treeagepro.indx.model.Container#getVariables <em>Variables</em>}</li>
 * </ul>
 *
 * 
 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getContainer()
 * @model
 * @generated
 */
public interface Container extends DiagramContainer {
	/**
	 * Returns the value of the '<em><b>Variables</b></em>' containment reference list. The list
	 * contents are of type {@link com.dradalia.treeagepro.indx.model.Variable}. <!-- begin-user-doc
	 * --> <!-- end-user-doc -->
	 * 
	 * @return the value of the '<em>Variables</em>' containment reference list.
	 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getContainer_Variables()
	 * @model containment="true"
	 * @generated
	 */
	EList<Variable> getVariables();

} // Container
