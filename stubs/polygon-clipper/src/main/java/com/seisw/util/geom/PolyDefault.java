// Stand-in for the GPC polygon clipper (com.seisw.util.geom): polygon made of inner polygons
package com.seisw.util.geom;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A polygon of any number of contours. Points added directly go to its first contour, so a
 * PolyDefault built point by point is one simple polygon; the point accessors read that contour.
 */
public class PolyDefault implements Poly {

	private final List<Poly> inner = new ArrayList<>();

	public PolyDefault() {
	}

	@Override
	public void add(double x, double y) {
		if (inner.isEmpty())
			inner.add(new PolySimple());
		inner.get(0).add(x, y);
	}

	@Override
	public void add(Point2D p) {
		add(p.getX(), p.getY());
	}

	@Override
	public void add(Poly p) {
		inner.add(p);
	}

	@Override
	public int getNumInnerPoly() {
		return inner.size();
	}

	@Override
	public Poly getInnerPoly(int index) {
		return inner.get(index);
	}

	@Override
	public int getNumPoints() {
		return inner.isEmpty() ? 0 : inner.get(0).getNumPoints();
	}

	@Override
	public double getX(int index) {
		return inner.get(0).getX(index);
	}

	@Override
	public double getY(int index) {
		return inner.get(0).getY(index);
	}
}
