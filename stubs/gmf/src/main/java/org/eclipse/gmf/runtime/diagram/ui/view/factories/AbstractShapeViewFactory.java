// Stand-in for GMF's AbstractShapeViewFactory: a shape view (node with shape styles) placed by bounds
package org.eclipse.gmf.runtime.diagram.ui.view.factories;

import org.eclipse.gmf.runtime.notation.LayoutConstraint;
import org.eclipse.gmf.runtime.notation.NotationFactory;
import org.eclipse.gmf.runtime.notation.View;

public abstract class AbstractShapeViewFactory extends AbstractViewFactory {

	@Override
	protected View createViewObject() {
		return NotationFactory.eINSTANCE.createShape();
	}

	@Override
	protected LayoutConstraint createLayoutConstraint() {
		return NotationFactory.eINSTANCE.createBounds();
	}
}
