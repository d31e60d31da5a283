// Stand-in for GMF's DiagramImageUtils: the area an image of some edit parts covers, and their painting order
package org.eclipse.gmf.runtime.diagram.ui.render.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;

public final class DiagramImageUtils {
	private DiagramImageUtils() {
	}

	/** The union of the parts' figure bounds grown by the margin; the empty size at the origin when there are none. */
	public static Rectangle calculateImageRectangle(List editParts, double frameMargin, Dimension emptyImageSize) {
		Rectangle r = null;
		for (Object o : editParts) {
			if (o instanceof GraphicalEditPart part && part.getFigure().isVisible()) {
				Rectangle b = part.getFigure().getBounds().getCopy();
				r = r == null ? b : r.union(b);
			}
		}
		if (r == null) {
			return new Rectangle(0, 0, emptyImageSize.width, emptyImageSize.height);
		}
		int m = (int) Math.round(frameMargin);
		return r.expand(m, m);
	}

	/** Orders the parts as their figures are painted in the layer (back to front). */
	public static void zOrderSort(List editParts, IFigure layer) {
		List<IFigure> order = new ArrayList<>();
		collect(layer, order);
		editParts.sort((a, b) -> Integer.compare(order.indexOf(((GraphicalEditPart) a).getFigure()), order.indexOf(((GraphicalEditPart) b).getFigure())));
	}

	private static void collect(IFigure figure, List<IFigure> order) {
		order.add(figure);
		for (Object child : figure.getChildren()) {
			collect((IFigure) child, order);
		}
	}
}
