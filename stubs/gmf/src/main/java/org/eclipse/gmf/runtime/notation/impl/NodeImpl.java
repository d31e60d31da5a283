// Stand-in for the GMF notation model: Node implementation
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.LayoutConstraint;
import org.eclipse.gmf.runtime.notation.Node;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.NotationPackage;

public class NodeImpl extends NodeImplBase implements Node {

	protected NodeImpl(EClass eClass) {
		super(eClass);
	}

	public NodeImpl() {
		super(NotationPackage.Literals.NODE);
	}

	public LayoutConstraint createLayoutConstraint(EClass eClass) {
		LayoutConstraint constraint = (LayoutConstraint) NotationFactory.eINSTANCE.create(eClass);
		setLayoutConstraint(constraint);
		return constraint;
	}
}
