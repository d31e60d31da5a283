/*
 * Typed view of the .diagx root, whose node and arc lists come from reflective eGet on the
 * package's two containment references.
 */
package com.dradalia.treeagepro.diagx.impl;

import com.dradalia.treeagepro.diagx.Arc;
import com.dradalia.treeagepro.diagx.Container;
import com.dradalia.treeagepro.diagx.DiagxPackage;
import com.dradalia.treeagepro.diagx.Node;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Values live in the reflective settings of the package's features.
 */
public class ContainerImpl extends DynamicEObjectImpl implements Container {

	protected ContainerImpl() {
		super(DiagxPackage.eINSTANCE.getContainer());
	}

	@Override
	@SuppressWarnings("unchecked")
	public EList<Node> getNodes() {
		// The returned list is the stored, live containment list, so adding a node to it attaches
		// that node to this container.
		return (EList<Node>) eGet(DiagxPackage.eINSTANCE.getContainer_Nodes());
	}

	@Override
	@SuppressWarnings("unchecked")
	public EList<Arc> getArcs() {
		return (EList<Arc>) eGet(DiagxPackage.eINSTANCE.getContainer_Arcs());
	}
}
