/*
 * Draws two crossing lines centred in the rectangle after its normal outline, with the arm length
 * taken from the current bounds width.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.Point;

/**
 * A simple non-scaled plus.
 */
public class Plus extends RectangleFigure {
	@Override
	protected void outlineShape(Graphics graphics)
	{
		super.outlineShape(graphics);
		graphics.pushState();
		try {
			Point center = getBounds().getCenter();
			// Each arm extends a quarter of the width from the centre, so the cross spans half the
			// width; width 40 gives arms of 10.
			int length = getBounds().width / 4;
			// The push and pop around this keep XOR mode from affecting later painting.
			graphics.setXORMode(true);
			graphics.drawLine(center.x, center.y - length, center.x, center.y + length);	// vertical
			graphics.drawLine(center.x - length, center.y, center.x + length, center.y);	// horizontal
		} finally {
			graphics.popState();
		}
	}
}
