/*
 * Draws a straight line across the middle of the figure's bounds, from the left-edge midpoint to
 * the right-edge midpoint, recomputed on validate and moved on translate; fillShape draws nothing.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.PointList;

public class Line extends Shape
{
	private PointList corners = new PointList(2);

	public Line()
	{
	}

	protected void fillShape(Graphics graphics)
	{
    }

	protected void outlineShape(Graphics graphics)
	{
		graphics.drawPolygon(corners);
	}

	@Override
	public void primTranslate(int dx, int dy)
	{
		super.primTranslate(dx, dy);
		corners.translate(dx, dy);
	}

	@Override
	public void validate()
	{
		corners.removeAllPoints();
		corners.addPoint(getBounds().getLeft());
		corners.addPoint(getBounds().getRight());
	}
}
