// Stand-in for GMF's NoteFigure: a rectangle with a folded top-right corner (12 pixels, in the figure's map mode)
package org.eclipse.gmf.runtime.diagram.ui.figures;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.gmf.runtime.gef.ui.figures.DefaultSizeNodeFigure;

public class NoteFigure extends DefaultSizeNodeFigure {
	private static final int CORNER_PIXELS = 12;

	public NoteFigure(int width, int height, Insets insets) {
		super(width, height);
		setBorder(new MarginBorder(insets));
		setOpaque(true);
	}

	@Override
	protected void paintFigure(Graphics g) {
		IMapMode mm = MapModeUtil.getMapMode(this);
		int onePixel = mm.DPtoLP(1);
		int corner = mm.DPtoLP(CORNER_PIXELS);
		Rectangle r = getBounds().getCopy().resize(-onePixel, -onePixel);
		PointList outline = new PointList();
		outline.addPoint(r.x, r.y);
		outline.addPoint(r.right() - corner, r.y);
		outline.addPoint(r.right(), r.y + corner);
		outline.addPoint(r.right(), r.bottom());
		outline.addPoint(r.x, r.bottom());
		g.fillPolygon(outline);
		g.drawPolygon(outline);
		g.drawLine(r.right() - corner, r.y, r.right() - corner, r.y + corner);
		g.drawLine(r.right() - corner, r.y + corner, r.right(), r.y + corner);
	}
}
