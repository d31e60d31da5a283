package com.dradalia.treeagepro.diagram.editor.fugure;

import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;

/**
 * The figure of a diagram arc: a polyline ending in an arrow head at its target.
 */
public class ConnectionFigure extends PolylineConnection {

	public ConnectionFigure() {
		PolygonDecoration arrow = new PolygonDecoration();
		arrow.setTemplate(PolygonDecoration.TRIANGLE_TIP);
		setTargetDecoration(arrow);
	}
}
