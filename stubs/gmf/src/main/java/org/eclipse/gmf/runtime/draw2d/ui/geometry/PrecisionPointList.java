// Stand-in for GMF's PrecisionPointList: a point list made from (x, y) pairs given as doubles (rounded)
package org.eclipse.gmf.runtime.draw2d.ui.geometry;

import org.eclipse.draw2d.geometry.PointList;

public class PrecisionPointList extends PointList {

	public PrecisionPointList(double[] points) {
		for (int i = 0; i + 1 < points.length; i += 2) {
			addPoint((int) Math.round(points[i]), (int) Math.round(points[i + 1]));
		}
	}
}
