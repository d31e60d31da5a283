// Stand-in for GMF's NoteFigure: a rectangle with a folded top-right corner
package org.eclipse.gmf.runtime.diagram.ui.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.gef.ui.figures.DefaultSizeNodeFigure;

public class NoteFigure extends DefaultSizeNodeFigure {
	private static final int CORNER = 12;

	public NoteFigure(int width, int height, Insets insets) {
		super(width, height);
		setBorder(new MarginBorder(insets));
		setOpaque(true);
	}

	@Override
	protected void paintFigure(Graphics g) {
		Rectangle r = getBounds().getCopy().resize(-1, -1);
		PointList outline = new PointList();
		outline.addPoint(r.x, r.y);
		outline.addPoint(r.right() - CORNER, r.y);
		outline.addPoint(r.right(), r.y + CORNER);
		outline.addPoint(r.right(), r.bottom());
		outline.addPoint(r.x, r.bottom());
		g.fillPolygon(outline);
		g.drawPolygon(outline);
		g.drawLine(r.right() - CORNER, r.y, r.right() - CORNER, r.y + CORNER);
		g.drawLine(r.right() - CORNER, r.y + CORNER, r.right(), r.y + CORNER);
	}
}
