/*
 * Base for polygon markers of terminal nodes. Each nested subclass clears and refills the shared
 * corners list in validate from the current bounds, and getPoints returns that list instead of the
 * inherited point list.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import org.eclipse.draw2d.PolygonShape;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Terminal Node Marker Figure.
 */
class TerminalNodeMarker extends PolygonShape {

	/**
	 * Capacity 4 fits the largest set built here, the diamond's four vertices.
	 */
	protected PointList corners;

	TerminalNodeMarker()
	{
		super();
		this.corners = new PointList(4);
	}

	/**
	 * @return the corners
	 */
	public PointList getPoints()
	{
		return this.corners;
	}

	static class Line extends TerminalNodeMarker {
		@Override
		public void validate()
		{
			this.corners.removeAllPoints();
			this.corners.addPoint(0, 0);
			// A vertical segment at the local origin as long as the width; the bounds x and y are
			// not added.
			this.corners.addPoint(0, this.getBounds().width);
		}
	}

	static class Triangle extends TerminalNodeMarker {
		@Override
		public void validate()
		{
			// Half the line width insets each vertex so the stroke stays within the bounds; line
			// width 3 gives an inset of 1.
			int lineW = getLineWidth() / 2;
			this.corners.removeAllPoints();
			// The apex sits at mid-height on the left and the base along the right edge. For 20x20
			// bounds with inset 1, the points are (1,10), (19,19) and (19,1).
			this.corners.addPoint(lineW, getBounds().height / 2);
			this.corners.addPoint(getBounds().width - lineW, getBounds().height - lineW);
			this.corners.addPoint(getBounds().width - lineW, lineW);
		}
	}

	static class Diamond extends TerminalNodeMarker {
		@Override
		public void validate()
		{
			int lineW = getLineWidth() / 2;
			this.corners.removeAllPoints();
			// The vertices are the midpoints of the left, bottom, right and top sides, in that
			// order. Each is inset from the edge it touches.
			this.corners.addPoint(lineW, getBounds().height / 2);
			this.corners.addPoint(getBounds().width / 2, getBounds().height - lineW);
			this.corners.addPoint(getBounds().width - lineW, getBounds().height / 2);
			this.corners.addPoint(getBounds().width / 2, lineW);
		}
	}
}
