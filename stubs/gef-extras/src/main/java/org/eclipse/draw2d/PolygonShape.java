/*
 * Stand-in for draw2d's PolygonShape (draw2d 3.5 and later; the served draw2d is 3.2.100): a shape
 * whose outline is a closed polygon. Its points are relative to the top-left corner of the figure's
 * bounds, so the shape moves with the figure.
 */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * A closed polygon drawn inside the figure's bounds.
 */
public class PolygonShape extends Shape {

	private final PointList points = new PointList();

	public PolygonShape() {
	}

	/**
	 * @return the corner points, relative to the bounds' top-left corner
	 */
	public PointList getPoints() {
		return points;
	}

	public void addPoint(Point point) {
		points.addPoint(point);
		repaint();
	}

	public void removeAllPoints() {
		points.removeAllPoints();
		repaint();
	}

	@Override
	protected void fillShape(Graphics graphics) {
		graphics.fillPolygon(getAbsolutePoints());
	}

	@Override
	protected void outlineShape(Graphics graphics) {
		graphics.drawPolygon(getAbsolutePoints());
	}

	private PointList getAbsolutePoints() {
		PointList absolute = getPoints().getCopy();
		absolute.translate(getBounds().x, getBounds().y);
		return absolute;
	}
}
