// Stand-in for GMF's PointListUtilities: point-in-polygon test of a point list
package org.eclipse.gmf.runtime.draw2d.ui.geometry;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public final class PointListUtilities {
	private PointListUtilities() {
	}

	/** Whether the point lies inside the closed polygon of the points (even-odd rule). */
	public static boolean containsPoint(PointList points, Point p) {
		boolean inside = false;
		int n = points.size();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			Point a = points.getPoint(i);
			Point b = points.getPoint(j);
			if ((a.y > p.y) != (b.y > p.y) && p.x < (long) (b.x - a.x) * (p.y - a.y) / (double) (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}
}
