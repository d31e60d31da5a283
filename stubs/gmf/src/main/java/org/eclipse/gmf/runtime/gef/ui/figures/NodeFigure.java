// Stand-in for GMF's NodeFigure: the figure of a node edit part; connections anchor on its box
package org.eclipse.gmf.runtime.gef.ui.figures;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.handles.HandleBounds;

public class NodeFigure extends Figure implements HandleBounds {
	private ConnectionAnchor anchor;
	private int lineStyle = org.eclipse.draw2d.Graphics.LINE_SOLID;

	public ConnectionAnchor getConnectionAnchor() {
		if (anchor == null) {
			anchor = new ChopboxAnchor(this);
		}
		return anchor;
	}

	public java.util.List getConnectionAnchors() {
		return java.util.List.of(getConnectionAnchor());
	}

	@Override
	public Rectangle getHandleBounds() {
		return getBounds();
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int lineStyle) {
		this.lineStyle = lineStyle;
	}
}
