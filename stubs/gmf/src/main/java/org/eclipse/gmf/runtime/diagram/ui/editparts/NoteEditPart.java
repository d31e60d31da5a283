// Stand-in for GMF's NoteEditPart: a note shape (folded-corner figure) holding its description text
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.draw2d.StackLayout;
import org.eclipse.gmf.runtime.diagram.ui.figures.NoteFigure;
import org.eclipse.gmf.runtime.gef.ui.figures.NodeFigure;
import org.eclipse.gmf.runtime.notation.View;

public class NoteEditPart extends ShapeNodeEditPart {

	public NoteEditPart(View view) {
		super(view);
	}

	@Override
	protected NodeFigure createNodeFigure() {
		NoteFigure f = new NoteFigure(getMapMode().DPtoLP(100), getMapMode().DPtoLP(56), new org.eclipse.draw2d.geometry.Insets(5, 5, 5, 14));
		f.setLayoutManager(new StackLayout());
		return f;
	}
}
