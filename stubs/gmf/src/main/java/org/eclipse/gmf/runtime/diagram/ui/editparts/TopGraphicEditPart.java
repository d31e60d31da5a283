// Stand-in for GMF's TopGraphicEditPart: an edit part for a top view (shape) that holds its compartments and labels
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.gmf.runtime.notation.View;

public abstract class TopGraphicEditPart extends GraphicalEditPart {

	public TopGraphicEditPart(View view) {
		super(view);
	}

	@Override
	public View getPrimaryView() {
		return getNotationView();
	}
}
