// Stand-in for the GMF notation model: Edge implementation
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.Anchor;
import org.eclipse.gmf.runtime.notation.Bendpoints;
import org.eclipse.gmf.runtime.notation.Edge;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.NotationPackage;

public class EdgeImpl extends EdgeImplBase implements Edge {

	protected EdgeImpl(EClass eClass) {
		super(eClass);
	}

	public EdgeImpl() {
		super(NotationPackage.Literals.EDGE);
	}

	public Bendpoints createBendpoints(EClass eClass) {
		Bendpoints result = (Bendpoints) NotationFactory.eINSTANCE.create(eClass);
		setBendpoints(result);
		return result;
	}

	public Anchor createSourceAnchor(EClass eClass) {
		Anchor result = (Anchor) NotationFactory.eINSTANCE.create(eClass);
		setSourceAnchor(result);
		return result;
	}

	public Anchor createTargetAnchor(EClass eClass) {
		Anchor result = (Anchor) NotationFactory.eINSTANCE.create(eClass);
		setTargetAnchor(result);
		return result;
	}
}
