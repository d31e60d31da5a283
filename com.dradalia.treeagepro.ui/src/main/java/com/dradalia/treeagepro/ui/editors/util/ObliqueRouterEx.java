package com.dradalia.treeagepro.ui.editors.util;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.gmf.runtime.draw2d.ui.internal.routers.ObliqueRouter;

// For straight two-point connections, the end points are taken from the
// source and target anchor locations instead of the default edge reset.
public class ObliqueRouterEx extends ObliqueRouter {

	@Override
	protected void resetEndPointsToEdge(Connection connection, PointList points) {
		// Only straight two-point connections take this path; bent ones keep the inherited
		// behavior.
		if (points.size() == 2) {
			Point referencePoint = connection.getTargetAnchor().getReferencePoint();
			Point startPoint = connection.getSourceAnchor().getLocation(referencePoint);
			Point endPoint = connection.getTargetAnchor().getLocation(startPoint);
			// The start point is translated only after the end point has been computed from it, so
			// both anchor lookups use absolute coordinates.
			connection.translateToRelative(startPoint);
			points.setPoint(startPoint, 0);
			connection.translateToRelative(endPoint);
			points.setPoint(endPoint, 1);
		} else {
			super.resetEndPointsToEdge(connection, points);
		}
	}
}
