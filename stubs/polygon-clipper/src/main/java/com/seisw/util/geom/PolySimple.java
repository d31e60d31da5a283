// Stand-in for the GPC polygon clipper (com.seisw.util.geom): one contour of points
package com.seisw.util.geom;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * One contour; the closing edge from the last point back to the first is implied.
 */
public class PolySimple implements Poly {

	private final List<double[]> points = new ArrayList<>();

	@Override
	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	@Override
	public void add(Point2D p) {
		add(p.getX(), p.getY());
	}

	/** A contour holds points only. */
	@Override
	public void add(Poly p) {
		throw new IllegalStateException("Cannot add a polygon to a simple polygon");
	}

	@Override
	public int getNumInnerPoly() {
		return 1;
	}

	@Override
	public Poly getInnerPoly(int index) {
		if (index != 0)
			throw new IndexOutOfBoundsException(index);
		return this;
	}

	@Override
	public int getNumPoints() {
		return points.size();
	}

	@Override
	public double getX(int index) {
		return points.get(index)[0];
	}

	@Override
	public double getY(int index) {
		return points.get(index)[1];
	}
}
