// Stand-in for GMF's BasicNodeViewFactory: a plain node with bounds
package org.eclipse.gmf.runtime.diagram.ui.view.factories;

import org.eclipse.gmf.runtime.notation.LayoutConstraint;
import org.eclipse.gmf.runtime.notation.NotationFactory;

public class BasicNodeViewFactory extends AbstractViewFactory {

	@Override
	protected LayoutConstraint createLayoutConstraint() {
		return NotationFactory.eINSTANCE.createBounds();
	}
}
