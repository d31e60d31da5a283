// Stand-in for GMF's NodeFigure: the figure of a node edit part; its connection anchors are kept by terminal name (the default one anchors
// on its box)
package org.eclipse.gmf.runtime.gef.ui.figures;

import java.util.Hashtable;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.handles.HandleBounds;

public class NodeFigure extends Figure implements HandleBounds {
	private static final String DEFAULT = "";

	private Hashtable connectionAnchors;
	private int lineStyle = org.eclipse.draw2d.Graphics.LINE_SOLID;

	/** The anchors by terminal name. */
	@SuppressWarnings("unchecked")
	protected Hashtable getConnectionAnchors() {
		if (connectionAnchors == null) {
			connectionAnchors = new Hashtable();
			connectionAnchors.put(DEFAULT, new ChopboxAnchor(this));
		}
		return connectionAnchors;
	}

	public ConnectionAnchor getConnectionAnchor() {
		return getConnectionAnchor(DEFAULT);
	}

	public ConnectionAnchor getConnectionAnchor(String terminal) {
		Object anchor = getConnectionAnchors().get(terminal == null ? DEFAULT : terminal);
		return anchor != null ? (ConnectionAnchor) anchor : (ConnectionAnchor) getConnectionAnchors().get(DEFAULT);
	}

	/** The anchor for a connection leaving from near a point (null: no point). */
	public ConnectionAnchor getSourceConnectionAnchorAt(Point p) {
		return getConnectionAnchor();
	}

	/** The anchor for a connection arriving near a point (null: no point). */
	public ConnectionAnchor getTargetConnectionAnchorAt(Point p) {
		return getConnectionAnchor();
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
