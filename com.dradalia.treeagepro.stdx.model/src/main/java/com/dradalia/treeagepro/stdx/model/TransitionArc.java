package com.dradalia.treeagepro.stdx.model;

import com.dradalia.treeagepro.diagram.sourcemodel.DiagramConnection;

/**
 * <!-- begin-user-doc --> A representation of the model object '<em><b>Transition Arc</b></em>'
 * between two states. Its name is the arc's label. <!-- end-user-doc -->
 * 
 * @see com.dradalia.treeagepro.stdx.model.StdxPackage#getTransitionArc()
 * @model
 * @generated
 */
public interface TransitionArc extends DiagramConnection {
} // TransitionArc
