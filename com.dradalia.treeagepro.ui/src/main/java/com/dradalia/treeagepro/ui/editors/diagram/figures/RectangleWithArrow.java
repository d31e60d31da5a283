/*
 * Draws an up or down arrow, made of a shaft and a three-point head, inside a rectangle's outline.
 * validate rebuilds both point lists from the current width and moves them to the bounds centre.
 * primTranslate shifts them whenever the figure moves. outlineShape draws them after the rectangle
 * outline, so the lists reflect the last validate plus any later moves.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.swt.SWT;

/**
 * RectangleFigure that draws an arrow inside it.
 */
public class RectangleWithArrow extends RectangleFigure {

	/**
	 * Arrowhead points in absolute coordinates, rebuilt by validate and shifted by primTranslate.
	 */
	private final PointList corner;
	private final PointList line;
	// whether the arrow should point down instead of up
	private final boolean drawDown;
	/**
	 * Mirrors the superclass fill flag so outlineShape can choose the arrow colour.
	 */
	private boolean fill;

	/**
	 * Constructor
	 */
	public RectangleWithArrow(boolean drawDown)
	{
		this.drawDown = drawDown;
		this.corner = new PointList(3);
		this.line = new PointList(2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.draw2d.RectangleFigure#setFill(boolean)
	 */
	@Override
	public void setFill(boolean value)
	{
		super.setFill(value);
		fill = value;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.draw2d.Figure#validate()
	 */
	@Override
	public void validate()
	{
		super.validate();
		int size = this.bounds.width;
		// Sign applied to the head's y offsets. Since y grows downward, +1 puts the tip below the
		// centre and -1 puts it above.
		int direction = this.drawDown ? 1 : -1;

		this.line.removeAllPoints();
		// The shaft runs 0.3 of the width either side of the centre; width 20 gives offsets of +6
		// and -6 before translation.
		this.line.addPoint(0, (int) (size * 0.3));
		this.line.addPoint(0, -(int) (size * 0.3));
		this.line.translate(getBounds().getCenter());

		this.corner.removeAllPoints();
		// The wings sit 0.2 of the width to each side and 0.1 toward the tip, and the tip meets
		// the shaft end. For width 20 drawn down, the points are (-4,2), (0,6) and (4,2).
		this.corner.addPoint(-(int) (size * 0.2), (int) (size * 0.1) * direction);
		this.corner.addPoint(0, (int) (size * 0.3) * direction);
		this.corner.addPoint((int) (size * 0.2), (int) (size * 0.1) * direction);
		this.corner.translate(getBounds().getCenter());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.draw2d.RectangleFigure#primTranslate(int, int)
	 */
	@Override
	protected void primTranslate(int x, int y)
	{
		// The points are absolute, so moving the figure must move them too, or the arrow would
		// stay at its old position until the next validate.
		super.primTranslate(x, y);
		this.corner.translate(x, y);
		this.line.translate(x, y);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.draw2d.RectangleFigure#outlineShape(org.eclipse.draw2d.Graphics)
	 */
	@Override
	protected void outlineShape(Graphics graphics)
	{
		super.outlineShape(graphics);
		graphics.pushState();

		// white arrow on a filled rectangle
		if (this.fill) {
			graphics.setForegroundColor(ColorConstants.white);
		}
		graphics.setLineCap(SWT.CAP_ROUND);
		graphics.setLineJoin(SWT.JOIN_ROUND);
		// Narrows the stroke to three quarters of the current width, rounded. Width 2 gives 2 (1.5
		// rounds up) and width 1 gives 1.
		graphics.setLineWidth(Math.round(graphics.getLineWidth() * 0.75f));

		graphics.drawPolyline(this.corner);
		graphics.drawPolyline(this.line);

		graphics.popState();
	}
}
