package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.Area;
import com.dradalia.treeagepro.ui.editors.util.DiagramUtil;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class CreationMarker extends MarkerLine {

	/** indicates whether the creation marker is drawn as an arc
	 * (true on Markov trees) or as a plain polyline (false) */
	private boolean arc;

	public void setArea( Area area) {
		arc = DiagramUtil.isOnMarkovTree( area.getParent());
		Point firstPoint = area.getFirstPoint();
		Point mdr = area.getCreationMarkerPoints().getFirstPoint(); // mdr - middle point
		Point mps = area.getCreationMarkerPoints().getLastPoint(); // mps - most point to the right among others

		// Point order is relied on by outlineShape: start, middle, right end, then a 6-unit
		// vertical tick at the right end.
		PointList pl = new PointList(5);
		pl.addPoint(firstPoint);
		pl.addPoint(mdr);
		pl.addPoint(mps);
		pl.addPoint(mps.x, mps.y-3);
		pl.addPoint(mps.x, mps.y+3);

		// Points from the area are converted to this figure's relative coordinates before being
		// set.
		translateToRelative( pl);
		setPoints( pl);
	}

	@Override
	protected void outlineShape( Graphics graphics) {
		// Pairs are (z0,z1) start, (z2,z3) middle, (z4,z5) right end, (z6..z9) tick. dy is the
		// middle's height offset from the start.
		int z[] = getPoints().toIntArray();
		int dy = z[3] - z[1];
		// Level points (dy 0) always fall back to the plain polyline, even on Markov trees.
		if( arc && dy != 0) {
			if( dy < 0) // arc upwards
				graphics.drawArc( z[0], z[3], (z[2]-z[0])*2, -2*dy, 90, 90);
			else // arc downwards
				graphics.drawArc(z[0], z[1]-dy, (z[2]-z[0])*2, 2*dy, 180, 90);
			// draw the remaining segment and the end tick
			graphics.drawLine( z[2], z[3], z[4], z[5]);
			graphics.drawLine( z[6], z[7], z[8], z[9]);
		} else {
			super.outlineShape( graphics);
		}
	}

}
