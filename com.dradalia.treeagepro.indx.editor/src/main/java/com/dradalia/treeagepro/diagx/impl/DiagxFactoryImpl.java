/*
 * Creates .diagx objects either by EClass, through reflective create, or through the typed create
 * methods, and turns strings into NodeType values; each typed method builds a fresh implementation
 * object.
 */
package com.dradalia.treeagepro.diagx.impl;

import com.dradalia.treeagepro.diagx.Arc;
import com.dradalia.treeagepro.diagx.DiagxFactory;
import com.dradalia.treeagepro.diagx.DiagxPackage;
import com.dradalia.treeagepro.diagx.Node;
import com.dradalia.treeagepro.diagx.NodeType;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

public class DiagxFactoryImpl extends EFactoryImpl implements DiagxFactory {

	public static DiagxFactory init() {
		return new DiagxFactoryImpl();
	}

	@Override
	public EObject create(EClass eClass) {
		DiagxPackage p = DiagxPackage.eINSTANCE;
		// Classes are matched by identity with the registered package's classes; any other EClass
		// raises IllegalArgumentException naming it, and a null one fails with
		// NullPointerException on getName.
		if (eClass == p.getContainer()) {
			return createContainer();
		}
		if (eClass == p.getNode()) {
			return createNode();
		}
		if (eClass == p.getArc()) {
			return createArc();
		}
		throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Object createFromString(EDataType eDataType, String initialValue) {
		if (eDataType == DiagxPackage.eINSTANCE.getNodeType()) {
			// Parses by exact constant name: "DECISION" gives DECISION, while "decision" makes
			// valueOf throw IllegalArgumentException; null stays null.
			return initialValue == null ? null : NodeType.valueOf(initialValue);
		}
		// Other data types, such as EString, use EFactoryImpl's default conversion.
		return super.createFromString(eDataType, initialValue);
	}

	@Override
	public com.dradalia.treeagepro.diagx.Container createContainer() {
		return new ContainerImpl();
	}

	@Override
	public Node createNode() {
		return new NodeImpl();
	}

	@Override
	public Arc createArc() {
		return new ArcImpl();
	}
}
