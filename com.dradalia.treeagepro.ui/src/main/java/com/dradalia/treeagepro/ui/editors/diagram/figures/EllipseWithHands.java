/*
 * Draws an ellipse with two line segments from its centre, one toward the top and one toward the
 * bottom-right, drawn white when the ellipse is filled. validate recomputes the three points from
 * the bounds and primTranslate moves them with the figure.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Ellipse;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class EllipseWithHands extends Ellipse
{
	private final PointList handsPoints = new PointList(3);
	private boolean fill;

	@Override
	public void setFill(boolean value)
	{
		super.setFill(value);
        fill = value;
    }

	@Override
	public void validate()
	{
		super.validate();
		final double poking = 1 - Math.sqrt(2) / 2;

		handsPoints.removeAllPoints();
		// The upward segment ends 15% of the way from top to centre, so top y 0 and centre y 50
		// put its end at about y 7.5.
		Point temp = getBounds().getCenter().getTranslated(getBounds().getTop().getNegated()).getScaled(0.15);
		handsPoints.addPoint(getBounds().getTop().getTranslated(temp));
		handsPoints.addPoint(getBounds().getCenter());
		// poking, about 0.29, is how far along a circle's diagonal the bounds corner lies outside
		// the curve; adding 0.2 ends the segment about 49% of the way from corner to centre.
		temp = getBounds().getCenter().getTranslated(getBounds().getBottomRight().getNegated()).getScaled(poking + 0.2);
		handsPoints.addPoint(getBounds().getBottomRight().getTranslated(temp));
	}

	@Override
	protected void primTranslate(int x, int y)
	{
		super.primTranslate(x, y);
		handsPoints.translate(x, y);
	}

	@Override
	public void paintFigure(Graphics graphics)
	{
		super.paintFigure(graphics);
		graphics.pushState();
		try
		{
			if (fill)
			{
				graphics.setForegroundColor(ColorConstants.white);
			}
			graphics.drawLine(handsPoints.getPoint(1), handsPoints.getPoint(0));
			graphics.drawLine(handsPoints.getPoint(1), handsPoints.getPoint(2));
		}
		finally
		{
			graphics.popState();
		}
	}
}
