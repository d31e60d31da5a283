/*
 * Places a chevron from MarkerLine around the insertion point that an Area reports, with above
 * choosing which way it opens.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.Area;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class InsertionMarker extends MarkerLine {
	private final boolean above;

	public InsertionMarker( boolean above) {
		this.above = above;
	}

	public void setArea(Area area) {

		Point m = area.getInsertionMarkerPoints().getFirstPoint();
		PointList pl = new PointList(3);
		// When above is true, the tip is 5 below m and the ends are 17 below, 12 apart. When it is
		// false, the shape is mirrored above m.
		pl.addPoint(m.x-6, m.y+ (above ? 17 : -17)); // left end of the marker
		pl.addPoint(m.x, m.y + (above ? 5 : -5));
		pl.addPoint(m.x+6, m.y + (above ? 17 : -17));
		// Points are built in absolute coordinates and are converted to this figure's coordinates
		// here.
		translateToRelative(pl);
		setPoints(pl);
	}
}
