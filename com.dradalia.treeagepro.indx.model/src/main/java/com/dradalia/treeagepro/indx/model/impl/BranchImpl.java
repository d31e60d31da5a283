package com.dradalia.treeagepro.indx.model.impl;

import com.dradalia.treeagepro.diagram.sourcemodel.impl.DiagramElementImpl;
import com.dradalia.treeagepro.indx.model.Branch;
import com.dradalia.treeagepro.indx.model.IndxPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Branch</b></em>'. <!--
 * end-user-doc -->
 *
 * 
 * @generated
 */
public class BranchImpl extends DiagramElementImpl implements Branch {
	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return IndxPackage.eINSTANCE.getBranch();
	}

} //BranchImpl
