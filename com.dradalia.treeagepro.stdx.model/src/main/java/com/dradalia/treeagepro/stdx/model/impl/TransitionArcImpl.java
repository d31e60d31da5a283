package com.dradalia.treeagepro.stdx.model.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramConnectionImpl;
import com.dradalia.treeagepro.stdx.model.StdxPackage;
import com.dradalia.treeagepro.stdx.model.TransitionArc;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Transition Arc</b></em>'.
 * The constructor is public because converters create arcs with {@code new TransitionArcImpl()}.
 * <!-- end-user-doc -->
 * 
 * @generated
 */
public class TransitionArcImpl extends DiagramConnectionImpl implements TransitionArc {
	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated NOT
	 */
	public TransitionArcImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return StdxPackage.Literals.TRANSITION_ARC;
	}

} // TransitionArcImpl
