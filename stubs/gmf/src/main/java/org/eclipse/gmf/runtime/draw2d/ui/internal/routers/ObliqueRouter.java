// Stand-in for GMF's ObliqueRouter: straight segments through the connection's bendpoints, ends cut at the anchors
package org.eclipse.gmf.runtime.draw2d.ui.internal.routers;

import java.util.List;

import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.PointList;

public class ObliqueRouter extends BendpointConnectionRouter {

	@Override
	public void route(Connection conn) {
		super.route(conn);
		PointList points = conn.getPoints().getCopy();
		resetEndPointsToEdge(conn, points);
		conn.setPoints(points);
	}

	/** Puts the first and last points where the anchors place them as seen from their neighbours. */
	protected void resetEndPointsToEdge(Connection conn, PointList newLine) {
		if (newLine.size() < 2 || conn.getSourceAnchor() == null || conn.getTargetAnchor() == null) {
			return;
		}
		org.eclipse.draw2d.geometry.Point ref = newLine.getPoint(1).getCopy();
		conn.translateToAbsolute(ref);
		org.eclipse.draw2d.geometry.Point start = conn.getSourceAnchor().getLocation(ref).getCopy();
		conn.translateToRelative(start);
		newLine.setPoint(start, 0);
		ref = newLine.getPoint(newLine.size() - 2).getCopy();
		conn.translateToAbsolute(ref);
		org.eclipse.draw2d.geometry.Point end = conn.getTargetAnchor().getLocation(ref).getCopy();
		conn.translateToRelative(end);
		newLine.setPoint(end, newLine.size() - 1);
	}

	@Override
	public void setConstraint(Connection connection, Object constraint) {
		super.setConstraint(connection, constraint instanceof List ? constraint : null);
	}
}
