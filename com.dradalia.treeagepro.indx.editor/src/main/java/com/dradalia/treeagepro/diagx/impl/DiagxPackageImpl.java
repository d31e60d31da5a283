/*
 * Assembles the .diagx meta-model in memory and hands out one shared package object. init first
 * checks the global package registry and returns any DiagxPackage found there; otherwise it builds
 * the NodeType enum from NodeType's constants, then the Node, Arc and Container classes with their
 * features, freezes the package and registers it. The index-based feature getters depend on the
 * order in which init adds features, so the attribute and containment calls must keep their
 * current order.
 */
package com.dradalia.treeagepro.diagx.impl;

import com.dradalia.treeagepro.diagx.Arc;
import com.dradalia.treeagepro.diagx.Container;
import com.dradalia.treeagepro.diagx.DiagxFactory;
import com.dradalia.treeagepro.diagx.DiagxPackage;
import com.dradalia.treeagepro.diagx.Node;
import com.dradalia.treeagepro.diagx.NodeType;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Builds the .diagx meta-model in code and registers it under its namespace URI.
 */
public class DiagxPackageImpl extends EPackageImpl implements DiagxPackage {

	/**
	 * Set only inside init; before that the class and enum getters return null.
	 */
	private EClass containerEClass;
	private EClass nodeEClass;
	private EClass arcEClass;
	private EEnum nodeTypeEEnum;

	/**
	 * Private, so init is the only way to build the package.
	 */
	private DiagxPackageImpl() {
		super(eNS_URI, DiagxFactory.eINSTANCE);
	}

	public static DiagxPackage init() {
		// A repeated call returns the registered instance instead of building a second, separate
		// model.
		Object registered = EPackage.Registry.INSTANCE.get(eNS_URI);
		if (registered instanceof DiagxPackage) {
			return (DiagxPackage) registered;
		}
		DiagxPackageImpl thePackage = new DiagxPackageImpl();
		thePackage.setName(eNAME);
		thePackage.setNsPrefix(eNS_PREFIX);
		thePackage.setNsURI(eNS_URI);
		EcoreFactory f = EcoreFactory.eINSTANCE;

		thePackage.nodeTypeEEnum = f.createEEnum();
		thePackage.nodeTypeEEnum.setName("NodeType"); //$NON-NLS-1$
		thePackage.nodeTypeEEnum.setInstanceClass(NodeType.class);
		// One literal per constant, carrying the enumerator's name, its ordinal value and the
		// constant itself as instance, so reflective reads yield NodeType values; DECISION, for
		// example, gets value 1.
		for (NodeType type : NodeType.values()) {
			EEnumLiteral literal = f.createEEnumLiteral();
			literal.setName(type.getName());
			literal.setValue(type.getValue());
			literal.setInstance(type);
			thePackage.nodeTypeEEnum.getELiterals().add(literal);
		}

		// Attributes are indexed in the order added here: name is 0 for getNode_Name and type is 1
		// for getNode_Type.
		thePackage.nodeEClass = eClass(thePackage, "Node", Node.class); //$NON-NLS-1$
		attribute(thePackage.nodeEClass, "name", EcorePackage.Literals.ESTRING); //$NON-NLS-1$
		attribute(thePackage.nodeEClass, "type", thePackage.nodeTypeEEnum); //$NON-NLS-1$

		thePackage.arcEClass = eClass(thePackage, "Arc", Arc.class); //$NON-NLS-1$
		// Arc's only feature, so getArc_Comment reads index 0.
		attribute(thePackage.arcEClass, "comment", EcorePackage.Literals.ESTRING); //$NON-NLS-1$

		thePackage.containerEClass = eClass(thePackage, "Container", Container.class); //$NON-NLS-1$
		// nodes is added before arcs, giving them indexes 0 and 1 for getContainer_Nodes and
		// getContainer_Arcs.
		containment(thePackage.containerEClass, "nodes", thePackage.nodeEClass); //$NON-NLS-1$
		containment(thePackage.containerEClass, "arcs", thePackage.arcEClass); //$NON-NLS-1$

		// The classes are already in the package through eClass, so the enum ends up as the last
		// classifier.
		thePackage.getEClassifiers().add(thePackage.nodeTypeEEnum);
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(eNS_URI, thePackage);
		return thePackage;
	}

	/**
	 * Creates a named EClass bound to its Java interface and adds it to the package right away.
	 */
	private static EClass eClass(DiagxPackageImpl thePackage, String name, Class<?> instanceClass) {
		EClass eClass = EcoreFactory.eINSTANCE.createEClass();
		eClass.setName(name);
		eClass.setInstanceClass(instanceClass);
		thePackage.getEClassifiers().add(eClass);
		return eClass;
	}

	private static void attribute(EClass owner, String name, org.eclipse.emf.ecore.EDataType type) {
		EAttribute attribute = EcoreFactory.eINSTANCE.createEAttribute();
		attribute.setName(name);
		attribute.setEType(type);
		owner.getEStructuralFeatures().add(attribute);
	}

	/**
	 * Containment makes the owning container hold each element, and an upper bound of -1 makes the
	 * list unbounded.
	 */
	private static void containment(EClass owner, String name, EClass type) {
		EReference reference = EcoreFactory.eINSTANCE.createEReference();
		reference.setName(name);
		reference.setEType(type);
		reference.setContainment(true);
		reference.setUpperBound(-1);
		owner.getEStructuralFeatures().add(reference);
	}

	@Override
	public EClass getContainer() {
		return containerEClass;
	}

	@Override
	public EReference getContainer_Nodes() {
		// Index 0 holds for as long as init adds nodes before arcs; swapping those calls would
		// make this cast return the arcs reference.
		return (EReference) containerEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EReference getContainer_Arcs() {
		return (EReference) containerEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getNode() {
		return nodeEClass;
	}

	@Override
	public EAttribute getNode_Name() {
		return (EAttribute) nodeEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EAttribute getNode_Type() {
		return (EAttribute) nodeEClass.getEStructuralFeatures().get(1);
	}

	@Override
	public EClass getArc() {
		return arcEClass;
	}

	@Override
	public EAttribute getArc_Comment() {
		return (EAttribute) arcEClass.getEStructuralFeatures().get(0);
	}

	@Override
	public EEnum getNodeType() {
		return nodeTypeEEnum;
	}

	@Override
	public DiagxFactory getDiagxFactory() {
		// Returns the factory passed to the constructor, which is DiagxFactory.eINSTANCE.
		return (DiagxFactory) getEFactoryInstance();
	}
}
