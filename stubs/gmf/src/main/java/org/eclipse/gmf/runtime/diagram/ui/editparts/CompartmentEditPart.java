// Stand-in for GMF's CompartmentEditPart: a part of a shape (a compartment or label view) inside its top edit part
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ToolbarLayout;

public abstract class CompartmentEditPart extends GraphicalEditPart {

	public CompartmentEditPart(EObject model) {
		super(model);
	}

	@Override
	protected IFigure createFigure() {
		Figure f = new Figure();
		f.setLayoutManager(new ToolbarLayout());
		return f;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}
}
