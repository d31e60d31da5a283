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
		org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode mm = getMapMode();
		NoteFigure f = new NoteFigure(mm.DPtoLP(100), mm.DPtoLP(56), new org.eclipse.draw2d.geometry.Insets(mm.DPtoLP(5), mm.DPtoLP(5), mm.DPtoLP(5), mm.DPtoLP(14)));
		f.setLayoutManager(new StackLayout());
		return f;
	}
}
