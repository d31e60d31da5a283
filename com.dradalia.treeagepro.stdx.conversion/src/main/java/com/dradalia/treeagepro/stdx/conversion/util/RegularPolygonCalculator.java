/*
 * Computes the vertices of a regular polygon around a center in screen coordinates, where y grows
 * downward, and moves all of them together to a new center.
 */
package com.dradalia.treeagepro.stdx.conversion.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public class RegularPolygonCalculator {

	private Point center;
	private final List<Point> vertices;

	public RegularPolygonCalculator(Point center, double radius, int sides) {
		this.center = center;
		vertices = new ArrayList<Point>();
		double angle = 2 * Math.PI / sides;
		// The first vertex sits k steps around the circle; with 4 sides, k is 2, so vertex 0 lies
		// at angle pi, directly left of the center.
		int k = (int)Math.floor(sides/2);
		for (int i = 0; i < sides; i++) {
			Point vert = new Point(center.x + Math.cos(angle * (k + i)) * radius, center.y - Math.sin(angle * (k + i)) * radius);
			vertices.add(vert);
		}
	}
	
	public Point getVertex(int i) {
		return vertices.get(i);
	}
	
	/**
	 * Vertices are shifted in place by newCenter minus the old center, so points already returned
	 * by getVertex move too.
	 */
	public void translateToCenter(Point newCenter) {
		Dimension d = newCenter.getDifference(center);
		center = newCenter;
		for (Point p : vertices) {
			p.translate(d);
		}
	}
	
}
