/*
 * Publishes the .diagx meta-model as constants and accessors: the name, prefix and namespace URI
 * it is registered under, and the classes, features and enum that the implementation classes hand
 * to eGet and eSet.
 */
package com.dradalia.treeagepro.diagx;

import com.dradalia.treeagepro.diagx.impl.DiagxPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The .diagx semantic model: Container (nodes, arcs), Node (name, type), Arc (comment), NodeType.
 */
public interface DiagxPackage extends EPackage {

	String eNAME = "diagx"; //$NON-NLS-1$

	String eNS_URI = "http://www.dradalia.com/modeldefs/diagx"; //$NON-NLS-1$

	String eNS_PREFIX = "diagx"; //$NON-NLS-1$

	/**
	 * Comes from DiagxPackageImpl.init, which reuses any DiagxPackage already registered under
	 * eNS_URI.
	 */
	DiagxPackage eINSTANCE = DiagxPackageImpl.init();

	EClass getContainer();

	EReference getContainer_Nodes();

	EReference getContainer_Arcs();

	EClass getNode();

	EAttribute getNode_Name();

	EAttribute getNode_Type();

	EClass getArc();

	EAttribute getArc_Comment();

	EEnum getNodeType();

	DiagxFactory getDiagxFactory();
}
