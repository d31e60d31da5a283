/*
 * Integer point geometry: interpolation along a segment, an offset perpendicular to a segment, and
 * rotation about an origin. Each result is rounded to whole pixels.
 */
package com.dradalia.treeagepro.stdx.editor.util;

import org.eclipse.draw2d.geometry.Point;

public class CalcHelper {
	/**
	 * With d=0 the result is p1, with d=1 it is p2. For example, (0,0), (10,5) and d=0.5 give
	 * (5,3), because 2.5 rounds up.
	 */
	public static Point between(Point p1, Point p2, double d) {
		int x = (int)Math.round(p1.x + d * (p2.x - p1.x));
		int y = (int)Math.round(p1.y + d * (p2.y - p1.y));
		return new Point(x, y);
	}

	/**
	 * Finds the point at ratio along p1→p2, offsets it by distance/2 on both sides of the segment,
	 * and returns the candidate farther from p. The halving is integer division, so a distance of
	 * 5 offsets by 2. If p1 equals p2, the length is zero, the coordinates become NaN and both
	 * candidates round to (0,0).
	 */
	public static Point distant(Point p, Point p1, Point p2, int distance, double ratio) {
		double sx = (p1.x - p2.x);
		double sy = (p1.y - p2.y);
		double tan = Math.sqrt(sx * sx + sy * sy);
		double ux = sx / tan;
		double uy = sy / tan;
		Point between = between(p1, p2, ratio);
		// get the two points
		double x1 = between.x + (distance / 2) * uy;
		double y1 = between.y - (distance / 2) * ux;
		double x2 = between.x - (distance / 2) * uy;
		double y2 = between.y + (distance / 2) * ux;
		Point cp = new Point((int)Math.round(x1), (int)Math.round(y1));
		Point cp2 = new Point((int)Math.round(x2), (int)Math.round(y2));
		if (p.getDistance(cp) > p.getDistance(cp2)) {
			return cp;
		}
		return cp2;
	}

	/**
	 * Rotates p about o by angle radians using the standard rotation matrix. With y pointing down,
	 * a positive angle turns clockwise on screen, so (10,0) about (0,0) by π/2 gives (0,10).
	 */
	public static Point rotate(Point p, Point o, double angle) {
		int x = (int)Math.round(Math.cos(angle) * (p.x - o.x) - Math.sin(angle) * (p.y - o.y) + o.x);
		int y = (int)Math.round(Math.sin(angle) * (p.x - o.x) + Math.cos(angle) * (p.y - o.y) + o.y);
		return new Point(x, y);
	}

}
