package com.dradalia.treeagepro.indx.model;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramElement;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Branch</b></em>'.
 * 
 * <!-- end-user-doc -->
 *
 * 
 * @see com.dradalia.treeagepro.indx.model.IndxPackage#getBranch()
 * @model
 * @generated
 */
public interface Branch extends DiagramElement {
} // Branch
