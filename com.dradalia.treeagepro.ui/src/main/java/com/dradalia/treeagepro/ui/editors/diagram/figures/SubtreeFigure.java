/*
 * Paints a subtree icon: a small square at the left, a line to the figure centre, a half-arc
 * opening rightward from there, and two squares at the top and bottom right. layoutShape
 * recomputes the four rectangles from the current bounds at the start of both the fill and the
 * outline pass. fillShape only lays out and sets a colour. outlineShape draws the line and arc,
 * fills the three squares with the graphics' current background, then borders them in a darker
 * line colour.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.Shape;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.graphics.Color;

/**
 * Figure for a subtree.
 */
public class SubtreeFigure extends Shape {

	// 209, 152, 53
	private static final Color SUBTREE_FILL_COLOR = new Color(null, 209, 152, 53);
	// 235, 202, 145
	private static final Color SUBTREE_OUTLINE_COLOR = new Color(null, 235, 202, 145);
	// 78, 48, 39
	private static final Color SUBTREE_LINE_COLOR = new Color(null, 78, 48, 39);

	/**
	 * Reused rectangles recomputed before every paint pass, so they always follow the latest
	 * bounds.
	 */
	private final Rectangle R_LEFT, R_TOPRIGHT, R_BOTTOMRIGHT, R_ARC;

	/**
	 * Constructor.
	 */
	public SubtreeFigure()
	{
		R_LEFT = new Rectangle();
		R_TOPRIGHT = new Rectangle();
		R_BOTTOMRIGHT = new Rectangle();
		R_ARC = new Rectangle();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.draw2d.Shape#paintFigure(org.eclipse.draw2d.Graphics)
	 */
	@Override
	public void paintFigure(Graphics g)
	{
		g.setBackgroundColor(SUBTREE_OUTLINE_COLOR);
		super.paintFigure(g);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.draw2d.Shape#fillShape(org.eclipse.draw2d.Graphics)
	 */
	@Override
	protected void fillShape(Graphics graphics)
	{
		layoutShape();
		graphics.setBackgroundColor(SUBTREE_FILL_COLOR);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.draw2d.Shape#outlineShape(org.eclipse.draw2d.Graphics)
	 */
	@Override
	protected void outlineShape(Graphics graphics)
	{
		layoutShape();
		graphics.setLineWidth(1);

		graphics.drawLine(new Point(R_LEFT.getRight().x, getBounds().getCenter().y), getBounds().getCenter());
		// Starts at the top (90 degrees) and sweeps 180 degrees counterclockwise, giving the
		// ellipse's left half. Its leftmost point lies on the figure centre, where the line above
		// ends.
		graphics.drawArc(R_ARC, 90, 180);
		graphics.fillRectangle(R_LEFT);
		graphics.fillRectangle(R_TOPRIGHT);
		graphics.fillRectangle(R_BOTTOMRIGHT);

		graphics.setForegroundColor(SUBTREE_LINE_COLOR);
		graphics.drawRectangle(R_LEFT);
		graphics.drawRectangle(R_TOPRIGHT);
		graphics.drawRectangle(R_BOTTOMRIGHT);
	}

	/**
	 * Layout the minor shapes.
	 */
	private void layoutShape()
	{
		// All squares are a third of the height. For bounds 60x30 at (x,y), size is 10: the left
		// square is at (x, y+9), the right ones at (x+49, y) and (x+49, y+19), and the arc box is
		// at (x+30, y+5) with size 25x20.
		int size = getBounds().height / 3;

		R_LEFT.setBounds(getBounds()).setSize(size, size);
		// The -1 offsets keep each square's drawn border, which reaches one pixel past width and
		// height, inside the bounds.
		R_LEFT.translate(0, (getBounds().height / 2) - (size / 2) - 1);

		R_TOPRIGHT.setBounds(getBounds()).setSize(size, size);
		R_TOPRIGHT.translate(getBounds().width - size - 1, 0);

		R_BOTTOMRIGHT.setBounds(getBounds()).setSize(size, size);
		R_BOTTOMRIGHT.translate(getBounds().width - size - 1, getBounds().height - size - 1);

		// Shrinking by half a square vertically makes the arc's top and bottom line up with the
		// middles of the right-hand squares.
		R_ARC.setBounds(getBounds()).shrink(0, size / 2);
		R_ARC.translate(getBounds().width / 2, 0);
		R_ARC.width = (getBounds().width / 2) - (size / 2);
	}
}
