/*
 * Draws a diamond whose four corners are the midpoints of the left, top, right and bottom edges of
 * the figure's bounds, recomputed on every validate and shifted with the figure when it is
 * translated.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.PointList;

public class Diamond extends Shape
{
	private PointList corners = new PointList(4);

	public Diamond()
	{
	}

	protected void fillShape(Graphics graphics)
	{
		graphics.fillPolygon(corners);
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
		corners.addPoint(getBounds().getTop());
		corners.addPoint(getBounds().getRight());
		corners.addPoint(getBounds().getBottom());
    }
}
