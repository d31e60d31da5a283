/*
 * Typed accessor for an arc's comment, read and written through reflective eGet and eSet on the
 * package's comment attribute.
 */
package com.dradalia.treeagepro.diagx.impl;

import com.dradalia.treeagepro.diagx.Arc;
import com.dradalia.treeagepro.diagx.DiagxPackage;

import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;

/**
 * Values live in the reflective settings of the package's features.
 */
public class ArcImpl extends DynamicEObjectImpl implements Arc {

	/**
	 * Protected, so arcs come from DiagxFactoryImpl.createArc.
	 */
	protected ArcImpl() {
		super(DiagxPackage.eINSTANCE.getArc());
	}

	@Override
	public String getComment() {
		return (String) eGet(DiagxPackage.eINSTANCE.getArc_Comment());
	}

	@Override
	public void setComment(String value) {
		eSet(DiagxPackage.eINSTANCE.getArc_Comment(), value);
	}
}
