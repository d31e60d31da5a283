// Stand-in for GMF's ZoomableEditPart: zoom commands of a diagram
package org.eclipse.gmf.runtime.diagram.ui.internal.editparts;

import org.eclipse.draw2d.geometry.Point;

public interface ZoomableEditPart {

	void zoomIn();

	void zoomIn(Point center);

	void zoomOut();

	void zoomOut(Point center);

	void zoomTo(double zoom, Point center);
}
