// Stand-in for the GPC polygon clipper (com.seisw.util.geom): boolean operations on polygons,
// handed on to java.awt.geom.Area
package com.seisw.util.geom;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;

/**
 * Intersection, union and difference of polygons. Contours are read with the even-odd rule, so a
 * contour inside another is a hole. Each contour of a result is one PolySimple inner polygon.
 */
public final class Clip {

	private Clip() {
	}

	public static Poly intersection(Poly p1, Poly p2) {
		return intersection(p1, p2, PolyDefault.class);
	}

	public static Poly intersection(Poly p1, Poly p2, Class<? extends Poly> polyClass) {
		Area a = toArea(p1);
		a.intersect(toArea(p2));
		return toPoly(a, polyClass);
	}

	public static Poly union(Poly p1, Poly p2) {
		return union(p1, p2, PolyDefault.class);
	}

	public static Poly union(Poly p1, Poly p2, Class<? extends Poly> polyClass) {
		Area a = toArea(p1);
		a.add(toArea(p2));
		return toPoly(a, polyClass);
	}

	public static Poly difference(Poly p1, Poly p2, Class<? extends Poly> polyClass) {
		Area a = toArea(p1);
		a.subtract(toArea(p2));
		return toPoly(a, polyClass);
	}

	private static Area toArea(Poly poly) {
		Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
		addContours(path, poly);
		return new Area(path);
	}

	private static void addContours(Path2D.Double path, Poly poly) {
		if (poly instanceof PolySimple) {
			if (poly.getNumPoints() < 3)
				return;
			path.moveTo(poly.getX(0), poly.getY(0));
			for (int i = 1; i < poly.getNumPoints(); i++)
				path.lineTo(poly.getX(i), poly.getY(i));
			path.closePath();
			return;
		}
		for (int i = 0; i < poly.getNumInnerPoly(); i++)
			addContours(path, poly.getInnerPoly(i));
	}

	private static Poly toPoly(Area area, Class<? extends Poly> polyClass) {
		Poly result;
		try {
			result = polyClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create " + polyClass.getName(), e);
		}
		double[] c = new double[6];
		PolySimple contour = null;
		for (PathIterator it = area.getPathIterator(null); !it.isDone(); it.next()) {
			switch (it.currentSegment(c)) {
			case PathIterator.SEG_MOVETO:
				contour = new PolySimple();
				contour.add(c[0], c[1]);
				break;
			case PathIterator.SEG_LINETO:
				contour.add(c[0], c[1]);
				break;
			case PathIterator.SEG_CLOSE:
				if (contour != null && contour.getNumPoints() >= 3)
					result.add(contour);
				contour = null;
				break;
			default:
				// Areas built from polygons hold straight segments only.
				throw new IllegalStateException("Curved segment in a polygon");
			}
		}
		return result;
	}
}
