// Stand-in for GMF's RenderedDiagramRootEditPart: the diagram root whose figures may paint rendered (SVG/bitmap) images; here the same
// layers as DiagramRootEditPart
package org.eclipse.gmf.runtime.diagram.ui.render.editparts;

import org.eclipse.gmf.runtime.diagram.ui.editparts.DiagramRootEditPart;
import org.eclipse.gmf.runtime.notation.MeasurementUnit;

public class RenderedDiagramRootEditPart extends DiagramRootEditPart {

	public RenderedDiagramRootEditPart() {
		super();
	}

	public RenderedDiagramRootEditPart(MeasurementUnit unit) {
		super(unit);
	}
}
