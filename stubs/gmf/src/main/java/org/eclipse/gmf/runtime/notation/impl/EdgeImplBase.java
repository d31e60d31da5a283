// Stand-in for the GMF notation model (org.eclipse.gmf.runtime.notation): generated feature accessors of Edge
package org.eclipse.gmf.runtime.notation.impl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.gmf.runtime.notation.Anchor;
import org.eclipse.gmf.runtime.notation.Bendpoints;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;

abstract class EdgeImplBase extends ViewImpl {

	protected EdgeImplBase(EClass eClass) {
		super(eClass);
	}

	public View getSource() {
		return (View) eGet(NotationPackage.Literals.EDGE__SOURCE);
	}

	public void setSource(View value) {
		eSet(NotationPackage.Literals.EDGE__SOURCE, value);
	}

	public View getTarget() {
		return (View) eGet(NotationPackage.Literals.EDGE__TARGET);
	}

	public void setTarget(View value) {
		eSet(NotationPackage.Literals.EDGE__TARGET, value);
	}

	public Bendpoints getBendpoints() {
		return (Bendpoints) eGet(NotationPackage.Literals.EDGE__BENDPOINTS);
	}

	public void setBendpoints(Bendpoints value) {
		eSet(NotationPackage.Literals.EDGE__BENDPOINTS, value);
	}

	public Anchor getSourceAnchor() {
		return (Anchor) eGet(NotationPackage.Literals.EDGE__SOURCE_ANCHOR);
	}

	public void setSourceAnchor(Anchor value) {
		eSet(NotationPackage.Literals.EDGE__SOURCE_ANCHOR, value);
	}

	public Anchor getTargetAnchor() {
		return (Anchor) eGet(NotationPackage.Literals.EDGE__TARGET_ANCHOR);
	}

	public void setTargetAnchor(Anchor value) {
		eSet(NotationPackage.Literals.EDGE__TARGET_ANCHOR, value);
	}
}
