// Stand-in for the GPC polygon clipper (com.seisw.util.geom): polygon interface
package com.seisw.util.geom;

import java.awt.geom.Point2D;

/**
 * A polygon: either one contour of points (PolySimple) or a set of inner polygons (PolyDefault).
 */
public interface Poly {

	void add(double x, double y);

	void add(Point2D p);

	void add(Poly p);

	int getNumInnerPoly();

	Poly getInnerPoly(int index);

	int getNumPoints();

	double getX(int index);

	double getY(int index);
}
