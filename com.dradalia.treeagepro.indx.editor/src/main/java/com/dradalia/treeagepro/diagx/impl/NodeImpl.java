/*
 * Typed accessor for a node's name and NodeType, each stored through reflective eGet and eSet on
 * the package's attributes.
 */
package com.dradalia.treeagepro.diagx.impl;

import com.dradalia.treeagepro.diagx.DiagxPackage;
import com.dradalia.treeagepro.diagx.Node;
import com.dradalia.treeagepro.diagx.NodeType;

import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Values live in the reflective settings of the package's features.
 */
public class NodeImpl extends DynamicEObjectImpl implements Node {

	/**
	 * Protected, so nodes are created through DiagxFactoryImpl.createNode.
	 */
	protected NodeImpl() {
		super(DiagxPackage.eINSTANCE.getNode());
	}

	@Override
	public String getName() {
		return (String) eGet(DiagxPackage.eINSTANCE.getNode_Name());
	}

	@Override
	public void setName(String value) {
		eSet(DiagxPackage.eINSTANCE.getNode_Name(), value);
	}

	@Override
	public NodeType getType() {
		// The cast holds because the type attribute's enum literals carry NodeType constants as
		// their instances.
		return (NodeType) eGet(DiagxPackage.eINSTANCE.getNode_Type());
	}

	@Override
	public void setType(NodeType value) {
		eSet(DiagxPackage.eINSTANCE.getNode_Type(), value);
	}
}
