package com.dradalia.treeagepro.diagram.viewmodel.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * This class helps to calculate vertex positions for a given regular polygon
 * given its center, its radius, and a number of vertexes
 */
public class RegularPolygonCalculator {
	
	private Point center;
	private final List<Point> vertices;
	
	/**
	 * A calculator for the vertex positions of a regular polygon 
	 * with <code>vertexCount</code> number of vertexes
	 * @param center the polygon's center
	 * @param radius the polygon's radius (distance from the center to a vertex)
	 * @param vertexCount the number of vertexes of the polygon
	 */
	public RegularPolygonCalculator(Point center, double radius, int vertexCount) {
		this.center = center;
		
		vertices = new ArrayList<Point>();
		// get the angle between each two neighbor vertexes
		final double angle = (2 * Math.PI) / vertexCount;
		// the position of the first vertex depends on the vertex count
		final int index = (int) Math.floor(vertexCount / 2);
		
		// compute each vertex position
		for (int ix = 0; ix < vertexCount; ++ix) {
			// The sine is negated because y grows downward on screen. The unit offset is scaled by
			// the radius, then moved to the center.
			Point p = new Point(center.x + Math.cos(angle * (index + ix)) * radius, center.y - Math.sin(angle * (index + ix)) * radius);
			vertices.add(p);
		}
	}
	
	public Point getVertex(int index) {
		// This returns the stored point itself, which translateToCenter may move later.
		return vertices.get(index);
	}
	
	/**
	 * Translates all the vertexes position to the desired center
	 * @param c the new polygon center
	 */
	public void translateToCenter(Point c) {
		// Every vertex moves by the same offset, so the polygon keeps its shape and size.
		Dimension d =c.getDifference(center);
		center = c;
		for (Point p : vertices) {
			p.translate(d);
		}
	}

}
