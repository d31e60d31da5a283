/*
 * Builds a three-point chevron from an area's first insertion point: the tip 5 above the point and
 * the arms 6 to each side and 17 above, converted to relative coordinates before being set.
 */
package com.dradalia.treeagepro.ui.editors.diagram.figures;

import com.dradalia.treeagepro.ui.editors.diagram.editpolicies.Area;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

/**
 * Insertion marker for drawing below nodes.
 */
public class InsertionMarkerBelow extends MarkerLine
{
	public void setArea(Area area)
	{
		Point location = area.getInsertionMarkerPoints().getFirstPoint();
		PointList ptList = new PointList(3);
		ptList.addPoint(location.x - 6, location.y - 17);
		ptList.addPoint(location.x, location.y - 5);
		ptList.addPoint(location.x + 6, location.y - 17);
		// translate to relative coordinates for drawing
		translateToRelative(ptList);
		setPoints(ptList);
	}
}
